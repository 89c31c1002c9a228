// Stand-in for the Google Analytics Tracker: keeps the hits it is given in memory, sends nothing.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    final int configResId;
    boolean advertisingIdCollection;
    String screenName;
    public final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void setScreenName(String name) {
        screenName = name;
    }

    /**
     * Hits are only kept in the hits list here, whereas the library's tracker dispatches them to
     * Google Analytics.
     */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null)
            hit.put("&cd", screenName);
        hits.add(hit);
    }
}
