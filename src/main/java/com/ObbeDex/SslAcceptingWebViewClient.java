/*
 * WebView client that keeps none of its constructor arguments and passes SSL errors straight to
 * the default WebViewClient handling.
 */
package com.ObbeDex;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class SslAcceptingWebViewClient extends WebViewClient {
	SslAcceptingWebViewClient(HelpFragment fragment, WebViewPlaceholder placeholder) {}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// Default handling cancels loads with invalid certificates
		super.onReceivedSslError(view, handler, error);
	}
}
