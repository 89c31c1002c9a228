/*
 * Lazily builds and caches one analytics Tracker per TrackerId, so later calls with the same id
 * return the same instance. The method is synchronized so two threads cannot both miss the cache
 * and create duplicate trackers.
 */
package com.ObbeDex;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import net.ObbeDex.R;

public class Analytics extends Application {

	HashMap trackers = new HashMap();

	synchronized Tracker getTracker(TrackerId trackerId) {
		if (!trackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			analytics.getLogger().setLogLevel(0);

			Tracker tracker;
			// Any id other than the app and global ones falls through to the ecommerce
			// configuration.
			if (trackerId == TrackerId.APP_TRACKER)
				tracker = analytics.newTracker(R.xml.app_tracker);
			else if (trackerId == TrackerId.GLOBAL_TRACKER)
				tracker = analytics.newTracker(R.xml.global_tracker);
			else
				tracker = analytics.newTracker(R.xml.ecommerce_tracker);

			tracker.enableAdvertisingIdCollection(true);
			trackers.put(trackerId, tracker);
		}

		return (Tracker) trackers.get(trackerId);
	}



}
