package com.ObbeDex;

import com.billing.BillingManager;

/**
 * Host interface required for controlling billing and purchasing.
 *
 */
public interface BillingHost {

    /**
     * @return the BillingManager used to manage purchases and billing
     */
    BillingManager getBillingManager();

    /**
     * Query inventory of purchased items
     */
    void queryInventory();

    /**
     * Call to determine if an item has been purchased
     * @param billingId Identifier for the item being checked
     * @return true if the item has been purchased
     */

    boolean isPurchased(String billingId);

    /**
     * Requests a refresh of the in-app purchases that are currently available
     */
    void refreshPurchases();

    /**
     * Attaches the given fragment to the billing host
     * @param batteryCellFragment the fragment to attach
     */

    void attachView(BatteryCellFragment batteryCellFragment);
}
