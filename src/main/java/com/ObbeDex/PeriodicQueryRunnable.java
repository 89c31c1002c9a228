/*
 * Each run passes the next line from the activity's sampleReader to the controller's onReceive. It
 * then reposts the activity's periodicRunnable on pollHandler after exitDelayMs, so the loop
 * repeats until removed.
 */
package com.ObbeDex;

import org.json.JSONException;

final class PeriodicQueryRunnable implements Runnable {
    final MainActivity activity;

    PeriodicQueryRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final String line = activity.sampleReader.readNextLine();
        // A JSONException is only printed, so a bad line does not stop the reposting.
        try {
            activity.obdController.onReceive(line);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        activity.pollHandler.postDelayed(activity.periodicRunnable,
                activity.exitDelayMs);
    }
}
