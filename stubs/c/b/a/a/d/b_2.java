// Stand-in for the bar-chart library's bar data set (hidden name c.b.a.a.d.b_2): entries, bar
// colours, value labels on/off and the highlight colour.
package c.b.a.a.d;

import java.util.List;

public class b_2 extends h<c_2> implements c.b.a.a.g.b.a_2 {
    public int[] colors = {0xFF00FF00};
    public boolean drawValues = true;
    public int highlightColor = 0xFFFFFF00;

    public b_2(List<c_2> entries, String label) {
        super(entries, label);
    }

    public void a(int[] colors) {
        this.colors = colors;
    }

    public void a(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public void f(int color) {
        highlightColor = color;
    }
}
