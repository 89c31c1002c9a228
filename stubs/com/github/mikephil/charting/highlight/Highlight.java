// Stand-in for the bar-chart library's highlight (com.github.mikephil.charting.highlight.Highlight): the touched x/y.
package com.github.mikephil.charting.highlight;

public class Highlight {
    public final float x;
    public final float y;

    public Highlight(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
