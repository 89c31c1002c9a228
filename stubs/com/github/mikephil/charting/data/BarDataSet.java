// Stand-in for the bar-chart library's bar data set (com.github.mikephil.charting.data.BarDataSet):
// entries, bar colours, value labels on/off and the highlight colour.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    public int[] colors = {0xFF00FF00};
    public boolean drawValues = true;
    public int highlightColor = 0xFFFFFF00;

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    public void setColors(int... colors) {
        this.colors = colors;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public void setHighLightColor(int color) {
        highlightColor = color;
    }
}
