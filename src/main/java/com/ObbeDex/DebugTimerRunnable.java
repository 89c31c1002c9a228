/*
 * Flushes the debug log on a repeating timer and stops itself after a time limit. Each run
 * re-posts itself on the activity's handler, flushes the writer and adds one interval to the
 * elapsed count. Once past the limit it closes the log and resets the timer state.
 */
package com.ObbeDex;

import java.io.IOException;

class DebugTimerRunnable implements Runnable {
	final MainActivity activity;
	
		DebugTimerRunnable(MainActivity mainActivity) {
			this.activity = mainActivity;
		}	
		
		@Override
		public void run() {
			try {
				activity.handler.postDelayed(activity.debugTimerRunnable, activity.debugTimerIntervalMs);
				// Force the file writing
				activity.logger.debugWriter.flush();
				
				// Check if timer timed out
				activity.debugElapsedMs = activity.debugElapsedMs + activity.debugTimerIntervalMs;
				// The test is strictly greater: with 1000 ms steps and a 5000 ms limit, the
				// elapsed count reaches 6000 on the sixth tick, so the log closes then.
				if (activity.debugElapsedMs > activity.debugTimerLimitMs) {
					try {
						activity.logger.debugWriter.write("End of Debug timer.Closing file\n");
					} catch (java.io.IOException e) {
						// Last effort to write to the file
					}
					activity.logger.closeDebugLog();
					// Stop timer
					activity.handler.removeCallbacks(activity.debugTimerRunnable);
					activity.debugTimerActive = false;
					activity.debugElapsedMs = 0;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
}
