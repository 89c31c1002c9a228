package com.ObbeDex;

import android.view.View;
import android.widget.CheckBox;

/**
 * Altitude histogram checkbox of the layer dialog: the choice takes effect when the dialog is
 * dismissed, and is kept in pref "altitudeHistogram".
 */
class AltitudeHistogramClickListener implements View.OnClickListener {
	final MapFragment2 fragment;

	AltitudeHistogramClickListener(MapFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.altitudeHistogramEnabled = ((CheckBox) v).isChecked();
		fragment.prefsEditor.putBoolean("altitudeHistogram", fragment.altitudeHistogramEnabled);
		fragment.prefsEditor.apply();
	}
}
