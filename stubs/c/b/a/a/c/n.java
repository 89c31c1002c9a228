// Stand-in for the bar-chart library's marker view (hidden name c.b.a.a.c.n): a layout shown over
// the bar the user touched; subclasses fill it in a(entry, highlight).
package c.b.a.a.c;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public abstract class n extends RelativeLayout {

    public n(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** Called with the touched entry before the marker is drawn. */
    public abstract void a(c.b.a.a.d.j e, c.b.a.a.f.c_2 highlight);
}
