// Stand-in for the bar-chart library's data set (com.github.mikephil.charting.data.DataSet): entries kept in x order.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class DataSet<T extends Entry> {
    final List<T> entries;
    final String label;

    public DataSet(List<T> entries, String label) {
        this.entries = new ArrayList<>(entries);
        this.label = label;
    }

    /** Number of entries. */
    public int getEntryCount() {
        return entries.size();
    }

    /** The entry at the given index. */
    public T getEntryForIndex(int index) {
        return entries.get(index);
    }

    /** Removes the entry at the given index. */
    public boolean removeEntry(int index) {
        if (index < 0 || index >= entries.size())
            return false;
        entries.remove(index);
        return true;
    }

    /** Adds an entry at its place in x order. */
    public void addEntryOrdered(T entry) {
        int i = entries.size();
        while (i > 0 && entries.get(i - 1).getX() > entry.getX())
            i--;
        entries.add(i, entry);
    }
}
