// Stand-in for the bar-chart library's entry (hidden name c.b.a.a.d.j): one x/y value.
package c.b.a.a.d;

public class j {
    final float x;
    final float y;

    public j(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** The x value. */
    public float d() {
        return x;
    }

    /** The y value. */
    public float c() {
        return y;
    }
}
