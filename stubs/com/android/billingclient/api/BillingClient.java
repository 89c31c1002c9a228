// Stand-in for the Play Billing client: a store without a buyer. No item has a price and nothing
// is owned until a test's own call adds them (addProduct, own); a purchase flow started from the
// app ends cancelled. Answers come on the main thread, as the real client's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingClient {

    public interface Listener {
        void onSetupFinished(int responseCode);

        void onPurchasesUpdated(int responseCode, List<Q> purchases);
    }

    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ITEM_ALREADY_OWNED = 7;

    static final Map<String, String> prices = new HashMap<>();
    static final Set<String> owned = new LinkedHashSet<>();
    static final List<BillingClient> clients = new ArrayList<>();

    final Listener listener;
    final Handler handler = new Handler(Looper.getMainLooper());

    public BillingClient(Context context, Listener listener) {
        this.listener = listener;
    }

    public void startConnection() {
        synchronized (clients) {
            clients.add(this);
        }
        handler.post(() -> listener.onSetupFinished(OK));
    }

    public List<Q> queryPurchases() {
        List<Q> list = new ArrayList<>();
        synchronized (clients) {
            for (String sku : owned)
                list.add(new Q(sku));
        }
        return list;
    }

    /** The item's price text, or null when the store does not sell it. */
    public String getPrice(String sku) {
        synchronized (clients) {
            return prices.get(sku);
        }
    }

    /** Nobody pays here: the flow ends cancelled, or "already owned" for an owned item. */
    public int launchBillingFlow(Activity activity, String sku) {
        final int code;
        synchronized (clients) {
            code = owned.contains(sku) ? ITEM_ALREADY_OWNED : USER_CANCELED;
        }
        handler.post(() -> listener.onPurchasesUpdated(code, null));
        return OK;
    }

    /** Store side (a test's call): puts an item on sale at the given price text. */
    public static void addProduct(String sku, String price) {
        synchronized (clients) {
            prices.put(sku, price);
        }
    }

    /** Store side (a test's call): the item is bought; every connected client is told. */
    public static void own(String sku) {
        synchronized (clients) {
            owned.add(sku);
            for (BillingClient client : clients) {
                final Q purchase = new Q(sku);
                client.handler.post(() -> client.listener.onPurchasesUpdated(OK, Collections.singletonList(purchase)));
            }
        }
    }

    /** Store side (a test's call): empties the store and forgets the connected clients. */
    public static void reset() {
        synchronized (clients) {
            prices.clear();
            owned.clear();
            clients.clear();
        }
    }
}
