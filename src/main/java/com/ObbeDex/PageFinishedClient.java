/*
 * WebView client for the statistics page that tells the fragment's listener the page is ready each
 * time a page finishes loading.
 */
package com.ObbeDex;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class PageFinishedClient extends WebViewClient {
    final StatisticsFragment fragment;

    PageFinishedClient(StatisticsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        fragment.listener.onPageReady();
    }
}
