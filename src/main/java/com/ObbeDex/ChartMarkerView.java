/*
 * Chart marker that shows the highlighted entry's x value as a zero-padded whole number and its y
 * value in volts with three decimals.
 */
package com.ObbeDex;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import net.ObbeDex.R;

public class ChartMarkerView extends MarkerView {

    private TextView markerText;


    public ChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        markerText = this.findViewById(R.id.tvContent);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)


    @Override
    public void refreshContent(Entry e, Highlight highlight)

    {
        // For x 7 and y 3.4567 the text is "#07 \n 3.457V". String.format uses the default locale,
        // so the decimal separator can be a comma.
        markerText.setText("#" + String.format("%02.0f", e.getX()) +
                " \n " + String.format("%.3f", e.getY()) + "V");
    }
}
