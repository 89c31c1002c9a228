package com.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Q;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects to the billing client and passes its answers to the app: the end of setup, owned items,
 * the in-app items' prices and the end of each purchase flow.
 */
public class BillingManager implements BillingClient.Listener {

    private static final String TAG = "BillingManager";

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, int result);

        void onPurchasesUpdated(List purchases);

        void purchaseRequestResult(String purchasePrice, String sku);
    }

    private final Activity activity;
    private final BillingUpdatesListener listener;
    private final BillingClient billingClient;
    private final List<Q> purchases = new ArrayList<>();

    public BillingManager(Activity activity, BillingUpdatesListener listener) {
        this.activity = activity;
        this.listener = listener;
        billingClient = new BillingClient(activity, this);
        billingClient.startConnection();
    }

    @Override
    public void onSetupFinished(int responseCode) {
        Log.d(TAG, "Setup finished. Response code: " + responseCode);
        if (responseCode != BillingClient.OK)
            return;
        listener.onBillingClientSetupFinished();
    }

    /** Reports every owned item to the listener. */
    public void queryPurchases() {
        purchases.clear();
        purchases.addAll(billingClient.queryPurchases());
        listener.onPurchasesUpdated(purchases);
    }

    /** Reports the price of each in-app item the store sells. */
    public void queryPrices() {
        for (Object sku : BillingConstants.getSkuList("inapp")) {
            String price = billingClient.getPrice((String) sku);
            if (price != null)
                listener.purchaseRequestResult(price, (String) sku);
        }
    }

    public void purchaseRequest(String sku) {
        billingClient.launchBillingFlow(activity, sku);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Q> updated) {
        if (responseCode == BillingClient.OK && updated != null) {
            purchases.addAll(updated);
            listener.onPurchasesUpdated(updated);
        } else {
            // The flow ended without a purchase: the buttons show their prices again.
            Log.d(TAG, "Purchase flow ended, response code: " + responseCode);
            queryPrices();
        }
    }
}
