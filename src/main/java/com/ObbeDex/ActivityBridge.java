package com.ObbeDex;

import com.billing.BillingManager;

import java.util.List;

/**
 * Calls made on the host; getLocationService returns a LocationService.
 */
public interface ActivityBridge {
	boolean isPurchased(String product_id);
	public void refresh();
    public boolean isGpsOn();
    public BillingManager getBillingManager();
	public LocationService getLocationService();

	List getItems();

}
