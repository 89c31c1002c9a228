/*
 * Starts a purchase of "google_map" through the fragment's billing manager. The button is
 * recolored and reads "Processing ", a screen view is logged, and after 200 ms ResetColorRunnable
 * restores the color.
 */
package com.ObbeDex;

import android.os.Handler;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;

import net.ObbeDex.R;

class PurchaseClickListener implements android.view.View.OnClickListener {
	final MapFragment2 screen;

	PurchaseClickListener(MapFragment2 fragment) {
		screen = fragment;
	}

	@Override
	public void onClick(View view) {
		// Without a billing manager the click does nothing.
		if (screen.billingManager != null) {
			int color = screen.getResources().getColor(R.color.PURCHASE_BUTTON_CLICKED_COLOR);
			screen.purchaseButton.setBackgroundColor(color);
			screen.purchaseButton.setText("Processing ");
			screen.billingManager.purchaseRequest("google_map");
			screen.analyticsTracker.setScreenName("BattCell-Purchase-Clicked");
			screen.analyticsTracker.send((new HitBuilders.ScreenViewBuilder()).build());
			(new Handler()).postDelayed(new ResetColorRunnable(this), 200L);
		}
	}
}
