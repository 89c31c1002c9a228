/*
 * Sets the purchase button of the listener's fragment back to the normal purchase color.
 * PurchaseClickListener2 posts it 200 ms after a click.
 */
package com.ObbeDex;

import net.ObbeDex.R;

class ColorResetRunnable implements Runnable {
    final PurchaseClickListener2 owner;

    ColorResetRunnable(PurchaseClickListener2 purchaseClickListener) {
        owner = purchaseClickListener;
    }

    @Override
    public void run() {

        int purColor = owner.owner.getResources().getColor(R.color.PURCHASE_BUTTON_COLOR);

        owner.owner.purchaseButton.setBackgroundColor(purColor);
    }
}
