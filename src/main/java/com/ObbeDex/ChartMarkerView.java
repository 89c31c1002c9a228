package com.ObbeDex;

import android.content.Context;
import android.widget.TextView;

import net.ObbeDex.R;

public class ChartMarkerView extends c.b.a.a.c.n {

    private TextView markerText;


    public ChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        markerText = (TextView) this.findViewById(R.id.tvContent);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)


    @Override
    public void a(c.b.a.a.d.j e, c.b.a.a.f.c_2 highlight)

    {
        markerText.setText("#" + String.format("%02.0f", e.d()) +
                " \n " + String.format("%.3f", e.c()) + "V");
    }
}
