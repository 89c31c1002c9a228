/*
 * When a marker's info window is tapped, removes every equal entry from the map fragment's marker
 * list through the iterator, then removes the marker from the map.
 */
package com.ObbeDex;

import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.model.Marker;

import java.util.Iterator;

class MarkerRemoveListener implements OnInfoWindowClickListener {
	final MapFragment2 mapFragment;

	MarkerRemoveListener(MapFragment2 mapsFragment) {
		mapFragment = mapsFragment;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		for (Iterator<Marker> iter = mapFragment.markers.iterator(); iter.hasNext();) {
				Marker listed = iter.next();
				if(listed.equals(marker))
					iter.remove();
       }
		marker.remove();
	}
}
