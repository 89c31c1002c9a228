/*
 * Handles the lower-threshold seek bar of the map overlays. selectedLayer decides which layer the
 * bar edits. On each progress change the listener interpolates between that layer's lower bar
 * minimum and maximum, shows the rounded result in lowerValueText, and stores it under that
 * layer's preference key. fromUser is not checked, so changes made in code are stored as well.
 * When selectedLayer matches none of the five overlay buttons, no value or text changes, but apply
 * still runs.
 */
package com.ObbeDex;

import android.widget.SeekBar;

import net.ObbeDex.R;

class OverlaySeekListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * The map fragment that owns the layer fields, text views, keys and editor this listener
         * changes.
         */
        final MapFragment2 owner;

        // Parametrized constructor
        OverlaySeekListener(MapFragment2 owner) {
            this.owner =owner;

        }

        /**
         * Each branch writes only to the selected layer's lower value, text and pref key.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Maps the 0..100 progress onto the selected layer's lower bar range
            if(owner.selectedLayer== R.id.radioButtonInstantEfficiencyOverlay) {
                // For example, with a min of 10, a max of 60 and progress = 50, this gives 10 + 50 * 50 /
                // 100 = 35.
                owner.instEfficiencyLower = Math.round(owner.instEfficiencyLowerBarMin + (owner.instEfficiencyLowerBarMax - owner.instEfficiencyLowerBarMin) * progress / 100);
                owner.lowerValueText.setText(String.valueOf(owner.instEfficiencyLower));
                owner.prefsEditor.putInt(owner.instEfficiencyLowerKey, owner.instEfficiencyLower);
            } else if (owner.selectedLayer == R.id.radioButtonAverageEfficiencyOverlay){
                owner.avgEfficiencyLower = Math.round(owner.avgEfficiencyLowerBarMin + (owner.avgEfficiencyLowerBarMax - owner.avgEfficiencyLowerBarMin) * progress / 100);
                owner.lowerValueText.setText(String.valueOf(owner.avgEfficiencyLower));
                owner.prefsEditor.putInt(owner.avgEfficiencyLowerKey, owner.avgEfficiencyLower);
            } else if (owner.selectedLayer == R.id.radioButtonSpeedOverlay){
                owner.speedLower = Math.round(owner.speedLowerBarMin + (owner.speedLowerBarMax - owner.speedLowerBarMin) * progress / 100);
                owner.lowerValueText.setText(String.valueOf(owner.speedLower));
                owner.prefsEditor.putInt(owner.speedLowerKey, owner.speedLower);
            } else if (owner.selectedLayer == R.id.radioButtonAccelerationOverlay){
                owner.accelerationLower = Math.round(owner.accelerationLowerBarMin + (owner.accelerationLowerBarMax - owner.accelerationLowerBarMin) * progress / 100);
                owner.lowerValueText.setText(String.valueOf(owner.accelerationLower));
                owner.prefsEditor.putInt(owner.accelerationLowerKey, owner.accelerationLower);
            } else if (owner.selectedLayer == R.id.radioButtonAltitudeOverlay){
                owner.altitudeLower = Math.round(owner.altitudeLowerBarMin + (owner.altitudeLowerBarMax - owner.altitudeLowerBarMin) * progress / 100);
                owner.lowerValueText.setText(String.valueOf(owner.altitudeLower));
                owner.prefsEditor.putInt(owner.altitudeLowerKey, owner.altitudeLower);
            }
            // A single asynchronous apply covers whichever branch ran. Because it runs on every
            // progress event, each step of a drag is saved.
            owner.prefsEditor.apply();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Both tracking callbacks only print to standard output and change no state.
            System.out.println("SeekBar onStartTrackingTouch ");
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            System.out.println("SeekBar onStopTrackingTouch ");
        }
    }
