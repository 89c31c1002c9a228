/*
 * Builds and styles an MPAndroidChart bar chart of up to 97 bars on a black background, and keeps
 * its left axis fitted to the data. The constructor fills a green color gradient and random sample
 * values, then populateChart creates the dataset. After that, updateValue replaces one bar at a
 * time. Both paths reset the extreme fields and call updateExtremes, which rescans every bar and
 * rewrites the left axis range and label count. So minValue, maxValue and their indexes are shared
 * state that only that scan sets.
 */
package com.ObbeDex;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.Random;

import net.ObbeDex.R;

public class BarChartSetup {

	/**
	 * The reset values are the start of each scan, so only a value above 3.0 can raise maxValue,
	 * and only a value below 5.0 and above 3.0 can lower minValue.
	 */
	double 		minValue = 0, maxValue = 0, minResetValue = 0, maxResetValue = 0;
	int 		minIndex = 0, maxIndex = 0;

	BarChart 	chart;
	/**
	 * The dataset built by populateChart, which updateValue uses to reapply the bar colors.
	 */
	BarDataSet dataSet;

	Context 	context;

	int			barColors[]; 	// colors of the bars

	public BarChartSetup(BarChart barChart, String[] dataLabels, Context parentActivity) {
		chart = barChart;
		context = parentActivity;

		minIndex = 0;
		maxIndex = 0;
		maxValue = -40.0;
		minValue = 40.0;
		maxResetValue = 3.0;
		minResetValue = 5.0;

		// initialize the bar color array with a gradient of dark to bright green
		int numColors = 97;

        barColors = new int[numColors];
		// The green channel is i * 2 + 50, rising from 50 at bar 0 to 242 at bar 96, so it stays
		// within 0-255.
		for (int i = 0; i <= 96; i++) {
			barColors[i] = Color.rgb(0, i * 0x02 + 0x32, 0);
		}

		// create sample data values
		double [] values = new double[numColors];
		Random rnd = new Random();
		for (int i = 0; i <= 96; i++) {
			// Sample values fall in [3.0, 3.03), inside the band the axis scaling expects.
			values[i] = 3.0 + rnd.nextDouble() * 0.03;
		}
		// Bar 0 is zero, below the 3.0 floor of the minimum search, so it never sets the axis
		// minimum.
		values[0] = 0;

		populateChart(dataLabels, values);
	}

	/**
	 * Builds one BarEntry per label with x equal to its index, so yVals1 needs at least
	 * dataLabels.length entries or the indexing throws.
	 */
	void populateChart(String[] dataLabels, double[] yVals1) {
		BarEntry entry;

		// create a custom marker view with its layout
		ChartMarkerView mv = new ChartMarkerView(context, R.layout.bart_chart_marker_view);
		
		// set the marker to the chart
		chart.setMarker(mv);

		ArrayList<BarEntry> yValues = new ArrayList<BarEntry>();

		for (int i = 0; i < dataLabels.length; i++) {
			entry = new BarEntry(i, (float) (yVals1[i]));
			yValues.add(entry);
		}

		chart.getDescription().setText("");

		chart.animate();

		chart.setTouchEnabled(false);

		chart.setDragEnabled(false);

		chart.setScaleEnabled(false);

		chart.getXAxis().setEnabled(true);
		chart.getAxisLeft().setDrawLabels(true);

		chart.setBackgroundColor(Color.BLACK);

		// These direct field writes are replaced when updateExtremes below calls setAxisMinimum
		// and setAxisMaximum.
		chart.getAxisLeft().mAxisMinimum = 3f;
		chart.getAxisLeft().mAxisMaximum = 4f;
		chart.getAxisLeft().setAxisLineColor(Color.GREEN);
		chart.getAxisLeft().setGridColor(Color.GREEN); 
		chart.getAxisLeft().setTextColor(Color.RED);

		chart.getAxisLeft().setDrawGridLines(false);

		chart.getAxisRight().setEnabled(false);

		chart.getXAxis().setDrawAxisLine(true);

		chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

		chart.getXAxis().setTextColor(Color.RED);
		chart.getXAxis().setGridColor(Color.GREEN);
		chart.getXAxis().setAxisLineColor(Color.GREEN);

		chart.getXAxis().setDrawGridLines(true);
		chart.getXAxis().setGranularity(1.0f);

		chart.setDrawGridBackground(false);
		
        chart.getXAxis().setAxisMinimum(0.0f);	
        chart.getXAxis().setAxisMaximum(100.0f);
        chart.getXAxis().setLabelCount(10);	

		chart.setPinchZoom(true);

		BarDataSet set1;

		// create a dataset labelled "Cell"
		set1 = new BarDataSet(yValues, "Cell");

		set1.setColors(barColors);

		// Resetting before the full scan makes the axis reflect only this dataset.
		maxValue = maxResetValue;
		minValue = minResetValue;
		maxIndex = 0;
		minIndex = 0;
		updateExtremes(set1, 0);

		dataSet = set1;

		set1.setDrawValues(false);
		// An alpha of 1 out of 255 leaves the highlight almost invisible.
		set1.setHighLightColor(Color.argb(1, 255, 255, 0));

		BarData data = new BarData(set1);

		chart.setData(data);

	}

	/**
	 * Replaces the bar at index i (0 to 96). A negative index is ignored silently, and a larger
	 * one is logged and ignored.
	 */
	void updateValue(float value, int i) {
		if (i < 0) {
			return;
		}

		// invalid index test
		if (i > 96) {
			Log.e("", "invalid index");
			return;
		}

		IBarDataSet set = chart.getData().getDataSetByIndex(0); // get current dataset
		if (set == null) {
			Log.e("", "nul pointer");
			return;
		} 

		// The new entry is inserted in x order, and populateChart gave each entry an x equal to
		// its position, so the new bar takes the same slot.
		set.removeEntry(i);
		set.addEntryOrdered(new BarEntry(i, value));

		// Every update restarts the extremes and scans all bars, so they match the bars as they stand.
		maxValue = maxResetValue;
		minValue = minResetValue;
		maxIndex = 0;
		minIndex = 0;

		updateExtremes(set, 0);

		dataSet.setColors(barColors);

		// required after every change in the dataset
		chart.notifyDataSetChanged();

		chart.invalidate();
	}

	/**
	 * Scans entries from start to the end, raising maxValue and lowering minValue (only for values
	 * strictly above 3.0), then pads the left axis by 0.01 on each side.
	 */
	void updateExtremes(IBarDataSet set, int start) {
    	BarEntry entry;
    	double value;

        for (int i = start; i < set.getEntryCount(); i++) {
        	entry = set.getEntryForIndex(i); 
        	value = entry.getY();
    		if (value > maxValue) {
    			maxValue = value;
    			maxIndex = i;
    		}
    		if (value < minValue && value > 3.0) {
				minValue = value;
				minIndex = i;
    		}
    	}
        
    	chart.getAxisLeft().setAxisMaximum((float) (maxValue + 0.01));
    	chart.getAxisLeft().setAxisMinimum((float) (minValue - 0.01));

        // Aims for one label per 0.005 of range, truncated, then clamped to 4..8. For example, max
        // 3.05 and min 3.005 give about 9, clamped to 8.
        chart.getAxisLeft().setLabelCount((int) ((maxValue - minValue) * 200.0));
        if (chart.getAxisLeft().getLabelCount() > 8) {
            chart.getAxisLeft().setLabelCount(8);
        } else if (chart.getAxisLeft().getLabelCount() < 4) {
        	chart.getAxisLeft().setLabelCount(4);
        }
	}
}
