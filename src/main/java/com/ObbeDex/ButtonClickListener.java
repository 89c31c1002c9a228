package com.ObbeDex;

import android.view.View;

/**
 * Opens the map fragment's layer dialog on click.
 */
class ButtonClickListener implements View.OnClickListener{
	final MapFragment2 fragment;
	
	@Override
	public void onClick(View v) {
		fragment.showLayerDialog();

	}
    ButtonClickListener(MapFragment2 mapFragment2) {
        super();
        this.fragment = mapFragment2;
    }
}
