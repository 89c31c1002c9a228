package com.ObbeDex;

import android.view.View;
import android.widget.ToggleButton;

class MyLocationToggleListener implements android.view.View.OnClickListener {

    final MapFragment2 host;

    MyLocationToggleListener(MapFragment2 fragment) {
        host = fragment;
    }

    @Override
    public void onClick(View v) {
        // Checked shows the metrics overlay with zeroed values; unchecked hides it. In both
        // branches the my-location layer, when on, is switched off and on again.
        if (((ToggleButton) v).isChecked()) {
            host.metricsEnabled = true;
            host.metricsOverlay.show();
            host.updateMetrics(0.0, 0.0, 0.0);

            // googleMap can still be null here, or its my-location layer off for want of location
            // permission, and then only the overlay changes.
            if (host.googleMap != null && host.googleMap.isMyLocationEnabled())
            {
                // toggle to refresh the my-location layer
                host.googleMap.setMyLocationEnabled(false);
                host.googleMap.setMyLocationEnabled(true);
            }
        } else {
            host.metricsEnabled = false;
            host.metricsOverlay.hide();

            if (host.googleMap != null && host.googleMap.isMyLocationEnabled())
            {
                host.googleMap.setMyLocationEnabled(false);
                host.googleMap.setMyLocationEnabled(true);
            }
        }
    }
}
