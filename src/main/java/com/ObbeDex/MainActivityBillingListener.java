/*
 * Relays billing-client callbacks into MainActivity, sharing its purchases map, batCellMonitored
 * flag and the battery and map fragment references. Setup completion hands control back to
 * activity.initBilling(). Owned purchases are recorded in the map and, where the fragment exists,
 * shown in its UI. Price lookups become purchase-button text, and consumption results are only
 * logged. The gold subscription SKUs have no case in either switch, so their updates and prices
 * are ignored.
 */
package com.ObbeDex;

import android.util.Log;

import com.android.billingclient.api.Q;
import com.billing.BillingConstants;
import com.billing.BillingManager.BillingUpdatesListener;

import java.util.List;

class MainActivityBillingListener implements BillingUpdatesListener {

    private static final String TAG = "MainActivity";

    final MainActivity activity;

    MainActivityBillingListener(MainActivity activity, AgreementAcceptListener agreementAcceptListener) {
        this.activity = activity;
    }

    @Override
    public void onBillingClientSetupFinished() {
        activity.initBilling();
    }

    @Override
    public void onConsumeFinished(String token, int result) {
        // Nothing is provisioned here; the result code only decides which log lines are written.
        Log.d(TAG, "Consumption finished. Purchase token: " + token + ", result: " + result);

        // 0 is the billing OK response code
        if (result == 0) {
            Log.d(TAG, "Consumption successful. Provisioning.");
        }
        Log.d(TAG, "End consumption flow.");
    }

    @Override
    public void onPurchasesUpdated(List purchases) {
        Log.w(TAG, "onPurchasesUpdated #" + purchases.size());
        // Each element is cast to Q, so a list holding any other type throws ClassCastException;
        // the switch dispatches on the string from e(), and values matching no SKU constant are
        // skipped.
        for (Object item : purchases) {
            final Q purchase = (Q) item;
            switch (purchase.e()) {
                case BillingConstants.SKU_BAT_CELL_MON:
                    Log.d(TAG, "You got BattCell monitoring");
                    activity.batCellMonitored = true;
                    // The purchase is recorded in the map whether or not the fragment has been
                    // created yet, so the ownership record does not depend on the null check
                    // below.
                    activity.purchases.put(BillingConstants.SKU_BAT_CELL_MON, true);
                    if (activity.batteryFragment != null) {
                        activity.batteryFragment.hideRequestButton();
                    } else {
                        Log.d(TAG, "batCellfrag null ptr");
                    }
                    break;
                case BillingConstants.SKU_GOOGLE_MAP:
                    Log.d(TAG, "You got SKU_GOOGLE_MAP ");
                    if (activity.mapFragment != null) {
                        activity.mapFragment.showMetricsButtons();
                    }
                    activity.purchases.put(BillingConstants.SKU_GOOGLE_MAP, true);
                    break;
                case BillingConstants.SKU_WIFI:
                    Log.d(TAG, "You got SKU_WIFI ");
                    activity.purchases.put(BillingConstants.SKU_WIFI, true);
                    break;
                case BillingConstants.SKU_HOLD_MODE:
                    Log.d(TAG, "You got SKU_HOLD_MODE ");
                    activity.purchases.put(BillingConstants.SKU_HOLD_MODE, true);
                    break;
                case BillingConstants.SKU_ANDROID_AUTO:
                    Log.d(TAG, "You got SKU_ANDROID_AUTO ");
                    activity.purchases.put(BillingConstants.SKU_ANDROID_AUTO, true);
                    break;
            }
        }
    }

    @Override
    public void purchaseRequestResult(String purchasePrice, String sku) {
        // Routes a looked-up price to the fragment that shows that SKU's purchase button; only the
        // battery and map SKUs have a button to update, the other three are just logged, and a
        // null sku throws NullPointerException in this string switch.
        switch (sku) {
            case BillingConstants.SKU_BAT_CELL_MON:
                if (activity.batteryFragment != null) {
                    // set the text of the fragment using price
                    activity.batteryFragment.setButtonText(purchasePrice);
                } else {
                    Log.d(TAG, "batCellfrag null");
                }
                break;
            case BillingConstants.SKU_GOOGLE_MAP:
                if (activity.mapFragment != null) {
                    activity.mapFragment.setPurchaseText(purchasePrice);
                } else {
                    Log.d(TAG, "batCellfrag null");
                }
                break;
            case BillingConstants.SKU_WIFI:
                Log.d(TAG, "You got SKU_WIFI ");
                break;
            case BillingConstants.SKU_HOLD_MODE:
                Log.d(TAG, "You got SKU_HOLD_MODE ");
                break;
            case BillingConstants.SKU_ANDROID_AUTO:
                Log.d(TAG, "You got SKU_ANDROID_AUTO ");
                break;
        }
    }


}
