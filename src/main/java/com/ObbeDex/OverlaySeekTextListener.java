/*
 * Handles the upper-threshold seek bar of the map overlays, in the same way the lower-threshold
 * listener handles the lower one. The selectedLayer field picks the layer. The progress is
 * interpolated between that layer's upper bar minimum and maximum, shown in upperValueText and
 * stored under the layer's upper preference key. The value is saved on every progress event,
 * whether it came from the user or from code. When no layer button matches, nothing but the apply
 * runs.
 */
package com.ObbeDex;

import android.widget.SeekBar;

import net.ObbeDex.R;

class OverlaySeekTextListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * The map fragment whose upper-threshold fields, text view and editor are updated.
         */
        final MapFragment2 owner;

        // Parametrized constructor
        OverlaySeekTextListener(MapFragment2 owner) {
            this.owner =owner;

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Maps the 0..100 progress onto the selected layer's upper bar range
            if(owner.selectedLayer== R.id.radioButtonInstantEfficiencyOverlay) {
                // For example, with a min of 20, a max of 120 and progress = 25, this gives 20 + 100 * 25
                // / 100 = 45.
                owner.instEfficiencyUpper = Math.round(owner.instEfficiencyUpperBarMin + (owner.instEfficiencyUpperBarMax - owner.instEfficiencyUpperBarMin) * progress / 100);
                owner.upperValueText.setText(String.valueOf(owner.instEfficiencyUpper));
                owner.prefsEditor.putInt(owner.instEfficiencyUpperKey, owner.instEfficiencyUpper);
            } else if (owner.selectedLayer == R.id.radioButtonAverageEfficiencyOverlay){
                // The other branches repeat the interpolation with the matching layer's own
                // minimum, maximum and preference key.
                owner.avgEfficiencyUpper = Math.round(owner.avgEfficiencyUpperBarMin + (owner.avgEfficiencyUpperBarMax - owner.avgEfficiencyUpperBarMin) * progress / 100);
                owner.upperValueText.setText(String.valueOf(owner.avgEfficiencyUpper));
                owner.prefsEditor.putInt(owner.avgEfficiencyUpperKey, owner.avgEfficiencyUpper);
            } else if (owner.selectedLayer == R.id.radioButtonSpeedOverlay){
                owner.speedUpper = Math.round(owner.speedUpperBarMin + (owner.speedUpperBarMax - owner.speedUpperBarMin) * progress / 100);
                owner.upperValueText.setText(String.valueOf(owner.speedUpper));
                owner.prefsEditor.putInt(owner.speedUpperKey, owner.speedUpper);
            } else if (owner.selectedLayer == R.id.radioButtonAccelerationOverlay){
                owner.accelerationUpper = Math.round(owner.accelerationUpperBarMin + (owner.accelerationUpperBarMax - owner.accelerationUpperBarMin) * progress / 100);
                owner.upperValueText.setText(String.valueOf(owner.accelerationUpper));
                owner.prefsEditor.putInt(owner.accelerationUpperKey, owner.accelerationUpper);
            } else if (owner.selectedLayer == R.id.radioButtonAltitudeOverlay){
                owner.altitudeUpper = Math.round(owner.altitudeUpperBarMin + (owner.altitudeUpperBarMax - owner.altitudeUpperBarMin) * progress / 100);
                owner.upperValueText.setText(String.valueOf(owner.altitudeUpper));
                owner.prefsEditor.putInt(owner.altitudeUpperKey, owner.altitudeUpper);
            }
                    // Runs after any branch, so each progress change is saved without waiting for
                    // the drag to end.
                    owner.prefsEditor.apply();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The touch callbacks only log to standard output; all values are saved in
            // onProgressChanged.
            System.out.println("SeekBar onStartTrackingTouch ");
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            System.out.println("SeekBar onStopTrackingTouch ");
        }
    }
