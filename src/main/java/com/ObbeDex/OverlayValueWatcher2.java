/*
 * Watches the upper-limit text field of the map overlay settings. After each edit it stores the
 * number both in MapFragment2's field for the selected overlay layer and in the preferences under
 * that layer's key.
 */
package com.ObbeDex;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import net.ObbeDex.R;

class OverlayValueWatcher2 implements TextWatcher{
    final MapFragment2 owner;

    OverlayValueWatcher2(MapFragment2 owner)
    {
        this.owner = owner;
    }

    @Override
    public void afterTextChanged(Editable s) {
        Log.i("MapsFrag",  "TextWatcher2:"+ s );
        // Text that is empty or not a whole int, such as "" or "12a", stores 0, while "-5" parses
        // to -5.
        int upperValue=0;
        try {
            upperValue = Integer.parseInt(s.toString());
        } catch(NumberFormatException e)
        {upperValue=0;}

        // The selected radio button picks which key and field to update. Any other layer id
        // changes neither of them, though apply still runs below.
        if(owner.selectedLayer==R.id.radioButtonInstantEfficiencyOverlay) {
            owner.prefsEditor.putInt(owner.instEfficiencyUpperKey, upperValue);
            owner.instEfficiencyUpper =upperValue;
        }else if (owner.selectedLayer==R.id.radioButtonAverageEfficiencyOverlay){
            owner.prefsEditor.putInt(owner.avgEfficiencyUpperKey, upperValue);
            owner.avgEfficiencyUpper=upperValue;
        }else if (owner.selectedLayer==R.id.radioButtonSpeedOverlay){
            owner.prefsEditor.putInt(owner.speedUpperKey, upperValue);
            owner.speedUpper=upperValue;
        }else if (owner.selectedLayer==R.id.radioButtonAccelerationOverlay){
            owner.prefsEditor.putInt(owner.accelerationUpperKey, upperValue);
            owner.accelerationUpper=upperValue;
        }else if (owner.selectedLayer==R.id.radioButtonAltitudeOverlay){
            owner.prefsEditor.putInt(owner.altitudeUpperKey, upperValue);
            owner.altitudeUpper=upperValue;
        }
        // apply queues the preference write asynchronously and does not wait for it to finish.
        owner.prefsEditor.apply();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
