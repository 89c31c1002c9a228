// Stand-in for the bar-chart library's bar entry (hidden name c.b.a.a.d.c_2).
package c.b.a.a.d;

public class c_2 extends j {
    public c_2(float x, float y) {
        super(x, y);
    }
}
