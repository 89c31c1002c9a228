/*
 * Saves each edit of a numeric field as the lower bound for whichever overlay is selected in the
 * owning map fragment. The value goes into both the fragment's field and its preferences editor.
 */
package com.ObbeDex;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import net.ObbeDex.R;

class OverlayValueWatcher implements TextWatcher {
    final MapFragment2 fragment;
    OverlayValueWatcher(MapFragment2 fragment){
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        Log.i("MapsFrag", "TextWatcher1:" + s);
        // Text that isn't an integer, an empty field included, is stored as 0.
        int editValue = 0;
        try {
            editValue = Integer.parseInt(s.toString());
        } catch (NumberFormatException ex) {
        }
        // Only the selected one of the five overlays is updated; with any other selection nothing
        // is stored, though apply still runs.
        if (fragment.selectedLayer == R.id.radioButtonInstantEfficiencyOverlay) {
            fragment.prefsEditor.putInt(fragment.instEfficiencyLowerKey, editValue);
            fragment.instEfficiencyLower = editValue;
        }
        else if (fragment.selectedLayer == R.id.radioButtonAverageEfficiencyOverlay) {
            fragment.prefsEditor.putInt(fragment.avgEfficiencyLowerKey, editValue);
            fragment.avgEfficiencyLower = editValue;
        }
        else if (fragment.selectedLayer == R.id.radioButtonSpeedOverlay) {
            fragment.prefsEditor.putInt(fragment.speedLowerKey, editValue);
            fragment.speedLower = editValue;
        }
        else if (fragment.selectedLayer == R.id.radioButtonAccelerationOverlay) {
            fragment.prefsEditor.putInt(fragment.accelerationLowerKey, editValue);
            fragment.accelerationLower = editValue;
        }
        else if (fragment.selectedLayer == R.id.radioButtonAltitudeOverlay) {
            fragment.prefsEditor.putInt(fragment.altitudeLowerKey, editValue);
            fragment.altitudeLower = editValue;
        }
        // apply writes the pending edit to storage in the background without blocking the UI
        // thread.
        fragment.prefsEditor.apply();
    }
}
