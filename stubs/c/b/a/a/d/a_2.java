// Stand-in for the bar-chart library's bar data (hidden name c.b.a.a.d.a_2): the chart's data sets.
package c.b.a.a.d;

import java.util.Arrays;
import java.util.List;

public class a_2 {
    final List<c.b.a.a.g.b.a_2> dataSets;

    public a_2(c.b.a.a.g.b.a_2... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    /** The data set at the given index, or null. */
    public c.b.a.a.g.b.a_2 a(int index) {
        return (index >= 0 && index < dataSets.size()) ? dataSets.get(index) : null;
    }

    public int b() {
        return dataSets.size();
    }
}
