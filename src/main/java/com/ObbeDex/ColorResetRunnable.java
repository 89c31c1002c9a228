package com.ObbeDex;

import net.ObbeDex.R;

class ColorResetRunnable implements Runnable {
    final PurchaseClickListener2 owner;

    ColorResetRunnable(PurchaseClickListener2 purchaseClickListener2) {
        owner = purchaseClickListener2;
    }

    @Override
    public void run() {

        int purColor = owner.owner.getResources().getColor(R.color.PURCHASE_BUTTON_COLOR);

        owner.owner.purchaseButton.setBackgroundColor(purColor);
    }
}
