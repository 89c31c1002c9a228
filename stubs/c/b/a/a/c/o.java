// Stand-in for the bar-chart library's x-axis position (hidden name c.b.a.a.c.o).
package c.b.a.a.c;

public enum o {
    BOTTOM
}
