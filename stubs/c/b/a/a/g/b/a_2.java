// Stand-in for the bar-chart library's bar data set interface (hidden name c.b.a.a.g.b.a_2).
package c.b.a.a.g.b;

public interface a_2 {
}
