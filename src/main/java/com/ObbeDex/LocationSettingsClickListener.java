/*
 * Opens the system location-source settings. It then sets the "Use GPS speed" preference to true
 * and applies it asynchronously through the activity's editor.
 */
package com.ObbeDex;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class LocationSettingsClickListener implements DialogInterface.OnClickListener {
  final MainActivity activity;

  LocationSettingsClickListener(MainActivity activity) {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which) {
    Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    activity.startActivity(viewIntent);
    activity.prefsEditor.putBoolean("Use GPS speed", true);
    activity.prefsEditor.apply();
  }
}
