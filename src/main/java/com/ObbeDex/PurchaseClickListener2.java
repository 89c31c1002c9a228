/*
 * Handles a click on the battery-cell purchase button when the fragment has a billing manager;
 * without one the click is ignored. It shows the clicked color with "Processing " text, starts the
 * purchase, sends an analytics screen view, and posts ColorResetRunnable to restore the color
 * after 200 ms.
 */
package com.ObbeDex;

import android.os.Handler;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;

import net.ObbeDex.R;

class PurchaseClickListener2 implements View.OnClickListener {
    final BatteryCellFragment owner;

    PurchaseClickListener2(BatteryCellFragment batteryCellFragment) {
        owner = batteryCellFragment;
    }

    @Override
    public void onClick(View v) {

        if (owner.billingManager != null) {
            int purcColor = owner.getResources().getColor(R.color.PURCHASE_BUTTON_CLICKED_COLOR);

            owner.purchaseButton.setBackgroundColor(purcColor);
            owner.purchaseButton.setText("Processing ");
            owner.billingManager.purchaseRequest("bat_cell_mon");
            owner.tracker.setScreenName("BattCell-Purchase-Clicked");
            owner.tracker.send(new HitBuilders.ScreenViewBuilder().build());
            // The reset restores only the color, not the text.
            new Handler().postDelayed(new ColorResetRunnable(this), 200);

        }
    }
}
