/*
 * Lists the services the settings screen needs from its activity: settings, vehicle, database,
 * analytics tracker and peak reset.
 */
package com.ObbeDex;

import com.ObbeDex.google.GoogleConnectionHandler;

public interface SettingsHost {
	SettingsStore refreshSettings();
	AppSettings getCurrentState();
	ObdController getVehicle();
	GoogleConnectionHandler getAnalyticsTracker();
	PidDatabase getDatabase();
	void hardResetPeakValues();
}
