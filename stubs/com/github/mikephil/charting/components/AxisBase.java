// Stand-in for the bar-chart library's axis base (com.github.mikephil.charting.components.AxisBase),
// shared by its x-axis and y-axes.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** An axis: on/off, colours, range and label count. */
public class AxisBase {
    public boolean enabled = true, drawLabels = true, drawGridLines = true, drawAxisLine = true;
    public int axisLineColor = Color.GRAY, gridColor = Color.GRAY, textColor = Color.WHITE;
    /**
     * Granularity is only stored here, whereas the library uses it to space the axis labels.
     */
    public float granularity = 1f, min = Float.NaN, max = Float.NaN;
    public int labelCount = 6;
    public float mAxisMinimum, mAxisMaximum;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setDrawLabels(boolean drawLabels) { this.drawLabels = drawLabels; }
    public void setDrawAxisLine(boolean drawAxisLine) { this.drawAxisLine = drawAxisLine; }
    public void setDrawGridLines(boolean drawGridLines) { this.drawGridLines = drawGridLines; }
    public void setAxisLineColor(int color) { axisLineColor = color; }
    public void setGridColor(int color) { gridColor = color; }
    public void setTextColor(int color) { textColor = color; }
    /**
     * Any count is kept as given, whereas the library clamps it to between 2 and 25.
     */
    public void setLabelCount(int count) { labelCount = count; }
    public int getLabelCount() { return labelCount; }
    public void setAxisMaximum(float max) { this.max = max; }
    public void setAxisMinimum(float min) { this.min = min; }
    public void setGranularity(float granularity) { this.granularity = granularity; }
}
