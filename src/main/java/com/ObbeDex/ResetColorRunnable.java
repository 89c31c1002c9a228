/*
 * Restores the purchase button's normal background, 200 ms after a click; its "Processing " text
 * stays.
 */
package com.ObbeDex;

import net.ObbeDex.R;

class ResetColorRunnable implements Runnable {
	final PurchaseClickListener listener;

	ResetColorRunnable(PurchaseClickListener purchaseClickListener) {
		listener = purchaseClickListener;
	}

	@Override
	public void run() {
		int color = listener.screen.getResources().getColor(R.color.PURCHASE_BUTTON_COLOR);
		listener.screen.purchaseButton.setBackgroundColor(color);
	}
}
