// Stand-in for the bar-chart library's bar data set interface
// (com.github.mikephil.charting.interfaces.datasets.IBarDataSet).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet {
    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    boolean removeEntry(int index);

    void addEntryOrdered(BarEntry entry);
}
