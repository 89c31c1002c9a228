/*
 * Records the layer chosen in the dialog's radio group, saves it to preferences and updates the
 * two seek bars for it.
 */
package com.ObbeDex;

import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

class MapLayerListener implements android.widget.RadioGroup.OnCheckedChangeListener {

    final MapFragment2 host;
    final RadioGroup group;
    final SeekBar firstSeekBar;
    final SeekBar secondSeekBar;

    MapLayerListener(MapFragment2 fragment, RadioGroup radioGroup, SeekBar lowerSeekBar, SeekBar upperSeekBar) {
        host = fragment;
        group = radioGroup;
        firstSeekBar = lowerSeekBar;
        secondSeekBar = upperSeekBar;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Reads the id from the stored group rather than from checkedId. The id is saved under
        // "MapsLayer", and apply writes it asynchronously.
        int id = group.getCheckedRadioButtonId();
        RadioButton radioBtn = host.layerDialog.findViewById(id);

        host.selectedLayer = id;
        host.prefsEditor.putInt("MapsLayer", id);
        host.prefsEditor.apply();

        host.updateSeekBars(id, firstSeekBar, secondSeekBar);
    }
}
