/*
 * Toggle-button listener that copies the button's checked state into the map fragment's
 * followLatest flag. When switched on, it animates the camera to the newest track point if a map
 * and at least one point exist.
 */
package com.ObbeDex;

import android.view.View;
import android.widget.ToggleButton;

import com.google.android.gms.maps.CameraUpdateFactory;

class FollowToggleListener implements View.OnClickListener{
	final MapFragment2 fragment;
	
	@Override
	public void onClick(View v) {
		if (((ToggleButton) v).isChecked()){
			fragment.followLatest = true;
			if (fragment.googleMap != null && fragment.trackPoints != null && fragment.trackPoints.size() > 0)
				fragment.googleMap.animateCamera(CameraUpdateFactory.newLatLng(fragment.trackPoints.get(fragment.trackPoints.size()- 1).getLatLng()));
		}else
			fragment.followLatest = false;
	}

	FollowToggleListener(MapFragment2 fragment) {
        super();
        this.fragment = fragment;
    }
}
