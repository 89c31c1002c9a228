/*
 * Shows statistics charts in a WebView loaded from a bundled HTML page and feeds it histogram
 * data. onAttach stores the host activity as a WebPageHost and registers the fragment with it.
 * onCreateView logs a screen view, wires two JavaScript bridges into the WebView and loads the
 * page. The post methods flatten count and bin arrays into a JSON array and pass it, with a
 * variable name, to the page's onmessage function through a javascript: URL, so they need webView
 * from onCreateView, which in turn needs listener from onAttach.
 */
package com.ObbeDex;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.ObbeDex.R;

import org.json.JSONArray;

public class StatisticsFragment extends Fragment {
    WebView webView;
    SharedPreferences prefs;
    WebPageHost listener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        RelativeLayout rootLayout = (RelativeLayout) inflater.inflate(R.layout.tab_statistics, container, false);
        final Context context = this.getActivity();

        // listener must already be set by onAttach, otherwise this throws NullPointerException.
        listener.getDatabase();
        prefs = context.getSharedPreferences("ObbeDexPrefs", Activity.MODE_MULTI_PROCESS);
        final SharedPreferences.Editor ed = prefs.edit();
        // The application object must be an Analytics instance, or this cast throws
        // ClassCastException.
        Tracker tracker = ((Analytics) this.getActivity().getApplication()).getTracker(
                TrackerId.APP_TRACKER);
        tracker.setScreenName("Statistics");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        // Get a reference to the web view and tell it to interpret web page instructions written in JavaScript
        // then associate it with the StatWebViewClient
        webView = rootLayout.findViewById(R.id.webview);
        // expose the JavaScript interfaces used by the statistics page
        webView.addJavascriptInterface(
                new WebBridgeStub(this), "jsInterfaceStat");
        webView.addJavascriptInterface(new ConnectorStub(this),
                "jsInterfaceStat1");
        // Needed both for the page's own scripts and for the javascript: URLs the post methods
        // load.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // keep the local page from reaching resources outside its own origin
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setBackgroundColor(0xff040440);
        // which html file to load
        webView.loadUrl("file:///android_asset/highcharts-statistics.html");
        webView.setWebViewClient(new PageFinishedClient(this));
        return rootLayout;

    }

    /**
     * Trims leading and trailing zero bins and sends [min, max, counts min..max]: [0,3,0,5,0]
     * gives min 1, max 3 and [1,3,3,0,5]. With all bins zero the defaults stay and the whole array
     * goes out, so [0,0] gives [0,1,0,0]. An empty array gives [0,-1].
     */
    public void postIntHistogram(int[] iArrayHistogram, String variableName) {
        int min = 0;
        int max = iArrayHistogram.length - 1;
        for (int index = 0; index < iArrayHistogram.length; index++) {
            int value = iArrayHistogram[index];
            if (value != 0) {
                min = index;
                break;
            }
        }
        for (int index = iArrayHistogram.length - 1; index >= 0; index--) {
            int value = iArrayHistogram[index];
            if (value != 0) {
                max = index;
                break;
            }
        }
        JSONArray arr = new JSONArray();
        arr.put(min);
        arr.put(max);
        for (int index = min; index <= max; index++) {
            arr.put(iArrayHistogram[index]);
        }
        // The JSON text sits inside single quotes, so the page receives it as a string, and
        // variableName tells it which chart the data is for.
        String url = "javascript:onmessage('" + arr + "','" + variableName + "');";
        webView.loadUrl(url);
    }

    public void postHistogram(int[] iArrayHistogram, long iArrayBinLimits[], String variableName) {
        JSONArray histogram = new JSONArray();
        // These two zeros fill the leading slots that postIntHistogram uses for min and max.
        histogram.put(0);
        histogram.put(0);
        // These variables carry two counts per bin, written as triples (limit, count[2i],
        // count[2i+1]): limits [10,20] with counts [1,2,3,4] give [0,0,10,1,2,20,3,4]. The counts
        // array needs at least twice as many entries as the limits.
        if (variableName.equals("BatteryTempHistogram")|| variableName.equals("SocUsableHistogram")) {
            for (int index = 0; index < iArrayBinLimits.length; index++) {
                histogram.put(iArrayBinLimits[index]);
                histogram.put(iArrayHistogram[index * 2]);
                histogram.put(iArrayHistogram[index * 2 + 1]);
            }
        } else {
            // One (limit, count) pair is written per count, so the limits array must be at least
            // as long as the counts array.
            for (int index = 0; index < iArrayHistogram.length; index++) {
                histogram.put(iArrayBinLimits[index]);
                histogram.put(iArrayHistogram[index]);
            }
        }
        String url = "javascript:onmessage('" + histogram + "','" + variableName + "');";
        webView.loadUrl(url);
    }

    public void postDualHistogram(int[] iArrayHistogramHigh, long iArrayBinLimitsHigh[], int[] iArrayHistogramLow, long iArrayBinLimitsLow[], String variableName) {
        JSONArray histogram = new JSONArray();
        histogram.put(0);
        histogram.put(0);

        // Each high bin adds four values: its limit and count, then the low bin at the same index
        // or two zeros. With high length 3 and low length 2 the array ends h2,H2,0,0, and low
        // entries past the high length are never sent.
        for (int index = 0; index < iArrayHistogramHigh.length; index++) {
            histogram.put(iArrayBinLimitsHigh[index]);
            histogram.put(iArrayHistogramHigh[index]);
            //iArrayHistogramLow is shorter
            if (index < iArrayHistogramLow.length) {
                histogram.put(iArrayBinLimitsLow[index]);
                histogram.put(iArrayHistogramLow[index]);
            } else {
                // pad the missing low entries with zeros
                histogram.put(0);
                histogram.put(0);
            }
        }

        String url = "javascript:onmessage('" + histogram + "','" + variableName + "');";
        webView.loadUrl(url);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {

            // The host must implement WebPageHost; attachFragment hands it a reference to this
            // fragment.
            listener = (WebPageHost) activity;
            listener.attachFragment(this);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }
}
