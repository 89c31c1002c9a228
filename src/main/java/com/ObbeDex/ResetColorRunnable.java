package com.ObbeDex;

import android.content.res.Resources;

import net.ObbeDex.R;

/**
 * Restores the purchase button's normal colour. It is posted 200 ms after a purchase click.
 */
class ResetColorRunnable implements Runnable {
	final MapPurchaseClickListener listener;

	ResetColorRunnable(MapPurchaseClickListener purchaseClickListener) {
		listener = purchaseClickListener;
	}

	@Override
	public void run() {
		Resources resources = listener.screen.getResources();
		int color = resources.getColor(R.color.PURCHASE_BUTTON_COLOR);
		listener.screen.purchaseButton.setBackgroundColor(color);
	}
}
