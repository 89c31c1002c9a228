/*
 * Turns a map click into a marker on the nearest recorded track point, with that point's speed,
 * power, efficiency and elevation in the info window. Clicks do nothing when there are no track
 * points or the no-overlay layer is selected. No second marker is placed on a point that already
 * has one. New markers are draggable, shown at once and added to the fragment's marker list, which
 * MarkerRemoveListener also edits.
 */
package com.ObbeDex;

import android.util.Log;

import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import net.ObbeDex.R;

class MapClickListener implements OnMapClickListener {
	final MapFragment2 mapFragment;

	MapClickListener(MapFragment2 mapsFragment) {
		mapFragment = mapsFragment;
	}

	@Override
	public void onMapClick(LatLng position) {
		Log.d("arg0", position.latitude + "-" + position.longitude);
		if (mapFragment.trackPoints.size() < 1)
			return;
		if ( mapFragment.selectedLayer == R.id.radioButtonNoOverlay)
			return;
		int markerIndexFound = 0;
		double distance = Double.MAX_VALUE;
		double dd;
		double dlon;
		double dlat;

		// find the track point nearest to the clicked position
		for(int i = 0; i < mapFragment.trackPoints.size(); i++)
		{
			 dlat = mapFragment.trackPoints.get(i).latitude - position.latitude;
			 dlon = mapFragment.trackPoints.get(i).longitude - position.longitude;
			 // Squared difference in degrees, with no square root and no scaling of longitude,
			 // since only the order matters. For example, a click at (52.0, 4.0) against points
			 // (52.001, 4.0) and (52.0, 4.002) gives 1e-6 and 4e-6, so the first point wins. The
			 // strict < keeps the earlier index on a tie.
			 dd	= dlon *dlon + dlat * dlat;
			 if(dd < distance) {
				 distance = dd;
				 markerIndexFound = i;
			 }

		}
		Log.d("Marker", "index found:" + markerIndexFound + "max list size:" + mapFragment.trackPoints.size());
		boolean markerAtPos = false;

		for (Marker omarker : mapFragment.markers) {
			// Matches by exact LatLng equality with the chosen track point's position.
			if (omarker.getPosition().equals(mapFragment.trackPoints.get(markerIndexFound).getLatLng())) {
				markerAtPos = true;
				break;
			}
		}
		// No marker at that location
		if (!markerAtPos) {
			// The title number is the current marker count plus one, so two markers give "Marker
			// #3". useKilometers picks only the unit labels; the values are shown as stored.
			Marker mymarker = mapFragment.googleMap.addMarker(
					new MarkerOptions()
					.position(mapFragment.trackPoints.get(markerIndexFound).getLatLng())
					.title("Marker #" + (mapFragment.markers.size() + 1) + " ")
					.snippet("Speed:" + mapFragment.trackPoints.get(markerIndexFound).speed
							+ (mapFragment.useKilometers ? "kph": "mph")
							+ "\nPower:" +	String.format("%.1f", mapFragment.trackPoints.get(markerIndexFound).power) + "kW"
							+ "\nGPS speed:" + String.format("%.1f", mapFragment.trackPoints.get(markerIndexFound).gpsSpeed)
							+ (mapFragment.useKilometers ? "kph": "mph")
							+ "\nAcc/Dec.:"	+ String.format("%.1f", mapFragment.trackPoints.get(markerIndexFound).acceleration)
							+ (mapFragment.useKilometers ? "km/h/s": "mph/s")
							+ "\nAvgEff.:"	+ String.format("%.1f", mapFragment.trackPoints.get(markerIndexFound).avgEfficiency)
							+ (mapFragment.useKilometers ? "km/kWh": "ml/kWh")
							+ "\nInstEff.:"	+ String.format("%.1f", mapFragment.trackPoints.get(markerIndexFound).instEfficiency)
							+ (mapFragment.useKilometers ? "km/kWh": "ml/kWh")
							+ "\nElevation.:"	+ String.format("%.1f", mapFragment.trackPoints.get(markerIndexFound).altitude)
							+ (mapFragment.useKilometers ? "m": "ft")));
			mymarker.setDraggable(true);
			mymarker.showInfoWindow();

			mapFragment.markers.add(mymarker);
		}

	}
}
