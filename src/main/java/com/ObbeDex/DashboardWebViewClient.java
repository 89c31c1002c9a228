/*
 * Reports dashboard page loads. When the WebView finishes a page, it tells the host state the page
 * is loaded, then sends an analytics timing from the fragment's startTime to now under category
 * "DashBoard". Scale changes use only the default handling.
 */
package com.ObbeDex;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

class DashboardWebViewClient extends WebViewClient {
    final DashboardFragment fragment;

    DashboardWebViewClient(DashboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        fragment.listener.getCurrentState().onPageLoaded();
        Tracker tracker = null;
        // The timing is skipped when the fragment has no activity, for example after it is
        // detached.
        if (fragment.getActivity() != null && fragment.getActivity().getApplication() != null)
            tracker = ((Analytics) fragment.getActivity().getApplication())
                    .getTracker(TrackerId.APP_TRACKER);

        if (tracker != null)
            tracker.send(new HitBuilders.TimingBuilder().setCategory("DashBoard")
                    .setValue(System.currentTimeMillis() - fragment.startTime)
                    .setVariable("Load").setLabel("Page").build());
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
    }
}
