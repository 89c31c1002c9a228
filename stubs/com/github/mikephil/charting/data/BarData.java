// Stand-in for the bar-chart library's bar data (com.github.mikephil.charting.data.BarData): the chart's data sets.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.Arrays;
import java.util.List;

public class BarData {
    final List<IBarDataSet> dataSets;

    public BarData(IBarDataSet... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    /** The data set at the given index, or null. */
    public IBarDataSet getDataSetByIndex(int index) {
        return (index >= 0 && index < dataSets.size()) ? dataSets.get(index) : null;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }
}
