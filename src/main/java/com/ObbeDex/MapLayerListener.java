package com.ObbeDex;

import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

class MapLayerListener implements android.widget.RadioGroup.OnCheckedChangeListener {

    final MapsFragment host;
    final RadioGroup group;
    final SeekBar firstSeekBar;
    final SeekBar secondSeekBar;

    MapLayerListener(MapsFragment mf, RadioGroup rg, SeekBar s1, SeekBar s2) {
        host = mf;
        group = rg;
        firstSeekBar = s1;
        secondSeekBar = s2;
    }

    @Override
    public void onCheckedChanged(RadioGroup arg0, int arg1) {
        // Reads the checked id from the stored group rather than the arguments passed in.
        int id = group.getCheckedRadioButtonId();
        RadioButton radioBtn = (RadioButton) host.layerDialog.findViewById(id);

        host.selectedLayer = id;
        // Stores the raw view id, which OverlayDismissListener later compares against R.id values.
        host.prefsEditor.putInt("MapsLayer", id);
        host.prefsEditor.apply();

        host.updateSeekBars(id, firstSeekBar, secondSeekBar);
    }
}
