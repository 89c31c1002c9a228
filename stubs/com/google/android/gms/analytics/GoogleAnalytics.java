// Stand-in for Google Analytics (Play services): hands out Trackers that keep their hits in the app's
// memory and send nothing anywhere.
package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Logger logger = new Logger();
    boolean autoActivityReports;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    /** The tracker's configuration (an XML resource id) is kept as its name only. */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }

    public void enableAutoActivityReports(Application application) {
        autoActivityReports = true;
    }

    public static class Logger {
        int logLevel;

        public void setLogLevel(int level) {
            logLevel = level;
        }
    }
}
