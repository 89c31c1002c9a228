// Stand-in for the bar-chart library's y-axis (com.github.mikephil.charting.components.YAxis): the
// chart's left and right axes.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
