/*
 * Shows per-cell battery voltages as a bar chart with a min/avg/max summary, gated on the
 * "bat_cell_mon" purchase. On attach, the host activity is cast to BillingHost and this fragment
 * registers through attachView. onCreateView builds the chart setup, summary text and purchase
 * button. onResume fetches the billing manager and, if the item is bought, reads the cell values
 * from the data store, redraws and hides the button. addSample changes one bar, and both paths
 * rebuild the summary from the chart setup's min, max and their indices.
 */
package com.ObbeDex;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.billing.BillingManager;
import com.github.mikephil.charting.charts.BarChart;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.ObbeDex.R;

public class BatteryCellFragment extends Fragment {

    /**
     * Host seen as BillingHost; set in onAttach and cleared in onDetach, which is why onPause and
     * onResume check it for null.
     */
    private BillingHost listener;
    BarChart chart;
    BarChartSetup cellChart;
    ObdController dataStore;

    Tracker tracker;

    /**
     * Index 0 plus one label per cell 1 to 96, hence 97 slots.
     */
    String[] labels = new String[97];

    Button purchaseButton;
    View rootView;

    TextView detBatt;
    BillingManager billingManager;

    /**
     * Hides the purchase button, asks the host for an inventory query, then redraws the cells;
     * needs onCreateView to have run, since purchaseButton is set there.
     */
    public void hideRequestButton() {
        purchaseButton.setVisibility(View.GONE);
        listener.queryInventory();
        updateBatteryDet();
    }

    public void setButtonText(String text)
    {
        purchaseButton.setText(text);
    }

    /**
     * Rebuilds all 97 bars and the summary; does nothing while dataStore is null.
     */
    private void updateBatteryDet() {
    if (dataStore != null) {

      // Fresh arrays on each call; slot 0 is a fixed zero bar labelled "0".
      labels = new String[97];
      double[] cellData = new double[97];
      cellData[0] = 0;
      labels[0] = String.valueOf(0);
      for (int cell=1;cell<=96;cell++) {
        // Cell n reads pids[42 + n], so cells 1 to 96 come from pids[43] through pids[138].
        cellData[cell] = dataStore.pids[42+cell].value;
        labels[cell] = String.valueOf(cell);
      }
      if (cellChart!=null) {
        cellChart.populateChart(labels, cellData);
        // notifyDataSetChanged makes the chart take the new data before invalidate redraws it.
        cellChart.chart.notifyDataSetChanged();
        cellChart.chart.invalidate();  // refresh viewport
      }
      // Min and max and their bar indices are read from the chart setup after populateChart; each
      // index is printed after "#".
      double[] minMaxVals = {cellChart.minValue, cellChart.maxValue};
      float cv_min = (float)minMaxVals[0];
      float cv_max = (float)minMaxVals[1];
      int[] minMaxPos = {cellChart.minIndex, cellChart.maxIndex};
      String cv_det_min = String.format("%.3f", cv_min) + "(#"+
        Integer.toString(minMaxPos[0])+") ";
      // The avg field is the midpoint of min and max, not a mean over all cells: min 3.500 and max
      // 4.000 give 3.750.
      String cv_det_avg = String.format("%.3f", (cv_min+cv_max)/2) + " ";
      String cv_det_max = String.format("%.3f", cv_max) + "(#"+
        Integer.toString(minMaxPos[1])+") ";
      // Spread in millivolts, truncated toward zero: 4.000 − 3.500 gives 500 mV.
      String cv_det_delt = String.format(" (%d mV)", (int) ((cv_max - cv_min) * 1000.0F));
      detBatt.setText("min/avg/max="+cv_det_min+cv_det_avg+cv_det_max+cv_det_delt);

    }
  }

    /**
     * Passes value and sample to updateValue, then rebuilds the summary in the same format as
     * updateBatteryDet.
     */
    public void addSample(int sample, float value) {
      if (cellChart!=null)
        cellChart.updateValue(value,sample);

      double[] minMaxVals = {cellChart.minValue, cellChart.maxValue};
      float cv_min = (float)minMaxVals[0];
      float cv_max = (float)minMaxVals[1];
      int[] minMaxPos = {cellChart.minIndex, cellChart.maxIndex};
      String cv_det_min = String.format("%.3f", cv_min) + "(#"+
        Integer.toString(minMaxPos[0])+") ";
      String cv_det_avg = String.format("%.3f", (cv_min+cv_max)/2) + " ";
      String cv_det_max = String.format("%.3f", cv_max) + "(#"+
        Integer.toString(minMaxPos[1])+") ";
      String cv_det_delt = String.format(" (%d mV)", (int) ((cv_max - cv_min) * 1000.0F));
      detBatt.setText("min/avg/max="+cv_det_min+cv_det_avg+cv_det_max+cv_det_delt);
    }

    /**
     * Fills every label with an empty string, so labels holds no null entries when onCreateView
     * passes it to BarChartSetup.
     */
    public BatteryCellFragment() {
        for (int cell=0;cell<=96;cell++)
            labels[cell] = "";
    }


  /**
   * Casts the host to BillingHost and registers this fragment with it. If "bat_cell_mon" is
   * bought, it asks for an inventory query. A host of any other type gets an exception.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    try {
      listener = (BillingHost) activity;
      listener.attachView(this);
      if ((null != listener )
          && ( (BillingHost) listener).isPurchased ("bat_cell_mon"))
      {
        listener.queryInventory();
      }
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
      + " must implement OnHeadlineSelectedListener");
    }

    if (activity instanceof BillingHost) {
      listener = (BillingHost) activity;
    } else {
      throw new RuntimeException(activity.toString()
      + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Cleared so that onPause and onResume skip host calls once the fragment is detached.
    listener = null;
  }

  /**
   * Same steps as onAttach(Activity), for the Context form of the callback.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      listener = (BillingHost) context;
      listener.attachView(this);
      if ((null != listener )
          && ( (BillingHost) listener).isPurchased ("bat_cell_mon"))
      {
        listener.queryInventory();
      }
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString()
      + " must implement OnHeadlineSelectedListener");
    }

    if (context instanceof BillingHost) {
      listener = (BillingHost) context;
    } else {
      throw new RuntimeException(context.toString()
      + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.batt_cell, container, false);
    chart = rootView.findViewById (R.id.BattCellBarChart1);
    detBatt = rootView.findViewById(R.id.BattDetails);
    detBatt.setText("Cell Voltage min/avg/max");
    purchaseButton = rootView.findViewById(R.id.purchaseRequest);

    purchaseButton.setOnClickListener(new PurchaseClickListener2(this));
    Context mcontext = getActivity().getApplicationContext();
    // cellChart exists only from here on, so updateBatteryDet and addSample find a chart only
    // after the view is created.
    cellChart = new BarChartSetup(chart, labels, mcontext);

    // Expects the application object to be Analytics; one "BattCell" screen view is sent each time
    // the view is created.
    Analytics application = (Analytics) getActivity().getApplication();
    tracker = application.getTracker(TrackerId.APP_TRACKER);

    tracker.setScreenName("BattCell");
    tracker.send(new HitBuilders.ScreenViewBuilder().build());

    return rootView;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Asks the host to refresh purchases on every pause.
    if (null != listener){
      listener.refreshPurchases();
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    if (null != listener)
    {
      billingManager=listener.getBillingManager();
      // Only a bought "bat_cell_mon" loads cell data and hides the button; otherwise the button is
      // left as it is.
      if (listener.isPurchased( "bat_cell_mon")) {
        listener.queryInventory();
        updateBatteryDet();
        purchaseButton.setVisibility(View.GONE);
      }
    }
  }
}
