// Stand-in for the bar-chart library's bar data set interface
// (com.github.mikephil.charting.interfaces.datasets.IBarDataSet).
package com.github.mikephil.charting.interfaces.datasets;

public interface IBarDataSet {
}
