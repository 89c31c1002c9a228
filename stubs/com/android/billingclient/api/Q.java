// Stand-in for a Play Billing purchase (hidden name Q): the product id it was bought for.
package com.android.billingclient.api;

public class Q {
    final String productId;
    final long purchaseTime;

    public Q(String productId) {
        this.productId = productId;
        this.purchaseTime = System.currentTimeMillis();
    }

    /** The product id (SKU). */
    public String e() {
        return productId;
    }
}
