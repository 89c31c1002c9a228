package com.ObbeDex;

import com.billing.BillingManager;

import java.util.List;

/**
 * Calls made on the host; getPreferences returns a LocationService.
 */
public interface ActivityBridge {
	boolean isPurchased(String product_id);
	public void refresh();
    public boolean isPremium();
    public BillingManager getBillingManager();
	public LocationService getPreferences();

	List getItems();

}
