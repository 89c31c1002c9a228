// Stand-in for the bar-chart library's x-axis (com.github.mikephil.charting.components.XAxis) and
// its position.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public XAxisPosition position;

    public void setPosition(XAxisPosition position) { this.position = position; }

    public enum XAxisPosition {
        BOTTOM
    }
}
