// Stand-in for the bar-chart library's chart description (com.github.mikephil.charting.components.Description).
package com.github.mikephil.charting.components;

/** The description text drawn in the lower right corner. */
public class Description {
    public String text = "";

    public void setText(String text) { this.text = text; }
}
