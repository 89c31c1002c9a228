package com.ObbeDex;

import com.google.android.gms.maps.model.PolylineOptions;

class PolylineDrawer implements Runnable {

    final MapFragment2 host;

    @Override
    public void run() {
        // Reads point i + 1, so trackPoints must hold at least segmentCount + 1 points. Each
        // segment takes the color stored in its starting point's gasEfficiencyColor field.
        for (int i = 0; i < host.segmentCount; i++)
            host.googleMap.addPolyline(
                    new PolylineOptions()
                            .add(
                                    host.trackPoints.get(i).getLatLng(),
                                    host.trackPoints.get(i + 1).getLatLng())
                            .color(host.trackPoints.get(i).gasEfficiencyColor));
    }

    PolylineDrawer(MapFragment2 fragment) {
        host = fragment;
    }
}
