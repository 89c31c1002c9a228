// Stand-in for the bar-chart library's marker view (com.github.mikephil.charting.components.MarkerView):
// a layout shown over the bar the user touched; subclasses fill it in refreshContent(entry, highlight).
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** Called with the touched entry before the marker is drawn. */
    public abstract void refreshContent(Entry e, Highlight highlight);
}
