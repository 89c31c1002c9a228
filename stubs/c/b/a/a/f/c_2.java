// Stand-in for the bar-chart library's highlight (hidden name c.b.a.a.f.c_2): the touched x/y.
package c.b.a.a.f;

public class c_2 {
    public final float x;
    public final float y;

    public c_2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
