/*
 * Shows the help screen. It inflates the tab_dashboard layout and reports a "Help" screen view to
 * Google Analytics through the application's tracker. It then loads the help page into the
 * layout's WebView with JavaScript enabled.
 */
package com.ObbeDex;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.ObbeDex.R;

public class HelpFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LinearLayout rootView
                = (LinearLayout)inflater.inflate(R.layout.tab_dashboard, container, false);

        // Google Analytics
        Tracker tracker = ((Analytics) getActivity().getApplication()).getTracker(TrackerId.APP_TRACKER);
        tracker.setScreenName("Help");
        tracker.send(new HitBuilders.AppViewBuilder().build());

		WebView webview = rootView.findViewById(R.id.webview);
		// The bridge is registered before the page loads, so scripts on the page find it as
		// jsinterface from the first load.
		webview.addJavascriptInterface(new JsBridge(this), "jsinterface");
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new SslAcceptingWebViewClient(this, null));
		webview.loadUrl("https://app-help.example/");
        return rootView;
    }
}
