package com.billing;

import java.util.Arrays;
import java.util.List;

public final class BillingConstants {

    // Item SKUs (product id):
    // SKU for our subscription (monthly gold)
    public static final String SKU_GOLD_MONTHLY = "gold_monthly";
    // SKU for our subscription (yearly gold)
    public static final String SKU_GOLD_YEARLY = "gold_yearly";

    // SKU for our android auto
    public static final String SKU_ANDROID_AUTO = "android_auto";
    // SKU for our hold mode
    public static final String SKU_HOLD_MODE = "hold_mode";
    // SKU for our google maps
    public static final String SKU_GOOGLE_MAP = "google_map";
    // SKU for our battery cell monitor
    public static final String SKU_BAT_CELL_MON = "bat_cell_mon";
    // SKU for our WiFi
    public static final String SKU_WIFI = "wifi";

    private static final String IN_APP_SKUS[] = {SKU_ANDROID_AUTO, SKU_HOLD_MODE, SKU_GOOGLE_MAP, SKU_BAT_CELL_MON, SKU_WIFI};
    private static final String SUBSCRIPTIONS_SKUS[] = {SKU_GOLD_MONTHLY, SKU_GOLD_YEARLY};

    // Do not instantiate this class
    private BillingConstants() {

    }

    public static final List getSkuList(String itemType) {

        List skuList;
        if (itemType == "inapp") {
            skuList = Arrays.asList(IN_APP_SKUS);
        } else {
            skuList = Arrays.asList(SUBSCRIPTIONS_SKUS);
        }
        return skuList;
    }

    public enum SKUS {
        SKU_BAT_CELL_MON, SKU_GOOGLE_MAP, SKU_WIFI, SKU_HOLD_MODE
    }
}
