/*
 * Watches GPS status events for the location service. On satellite-status events it counts the
 * listed satellites and those used for the position, logs both, and calls the service's
 * resetTracking when none is used. Started, stopped and first-fix events do nothing, and any other
 * event is logged at debug level.
 */
package com.ObbeDex;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

/**
 * Listener for GPS status changes; falls back to a dummy location when no satellite is used in the fix.
 */
class GpsStatusListener implements GpsStatus.Listener {
    final LocationService owner;

    GpsStatusListener(LocationService locationService) {
        owner = locationService;
    }

    @Override
    public void onGpsStatusChanged(int event) {


        // On Android 6.0 and later, when neither fine nor coarse location is granted, a toast is
        // shown and the event is dropped. Before 6.0 the check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(owner.activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(owner.activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(owner.activity, "GPS access denied by user. Grant GPS access for this app", Toast.LENGTH_LONG).show();

            return;
        }
        GpsStatus status = owner.locationManager.getGpsStatus(null);
        switch (event) {
            case GpsStatus.GPS_EVENT_STARTED:
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                break;
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                int timetofix = status.getTimeToFirstFix();
                int cnt = 0;
                int totSat = 0;

                // For example, eight listed satellites with none in use give cnt 0 and totSat 8.
                // Tracking is then reset and the log line shows the total first, followed by the
                // used count in parentheses.
                for (GpsSatellite satel : status.getSatellites()) {
                    if (satel.usedInFix())
                        cnt++;
                    totSat++;
                }

                if (cnt == 0) {
                    owner.resetTracking();
                }

                Log.i("MGV.LocationService", String.valueOf(totSat) + " Used In Last Fix (" + cnt + ")");
                break;
            default:
                Log.d("MGV.LocationService","SOMETHING_ELSE");
            }

     }
}
