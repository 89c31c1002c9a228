/*
 * Keeps every URL navigation inside the WebView; the constructor ignores its arguments.
 */
package com.ObbeDex;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class SimpleWebViewClient extends WebViewClient {

    SimpleWebViewClient(DashboardFragment fragment, DashboardWebViewClient webViewClient) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
