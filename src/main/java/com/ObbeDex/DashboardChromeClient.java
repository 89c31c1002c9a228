package com.ObbeDex;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Once the gauge page has loaded after a paste or night-mode reload, restores the saved scroll
 * position.
 */
class DashboardChromeClient extends WebChromeClient {
    final DashboardFragment fragment;

    DashboardChromeClient(DashboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress == 100 && DashboardFragment.restoringLayout) {
            DashboardFragment.restoringLayout = false;
            view.post(new ScrollRunnable(fragment));
        }
    }
}
