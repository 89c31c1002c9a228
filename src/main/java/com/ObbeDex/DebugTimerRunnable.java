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
				// The timer is reposted first, so it keeps running even when flush throws.
				// removeCallbacks below cancels this post once the limit passes.
				activity.debugHandler.postDelayed(activity.debugTimer, activity.debugIntervalMs);
				// Force the file writing
				activity.logger.writer.flush();
				
				// Check if timer timed out
				activity.debugElapsedMs = activity.debugElapsedMs + activity.debugIntervalMs;
				// Elapsed time grows by one interval per tick. With a 1000 ms interval and a 60000
				// ms limit, the log closes on the tick where elapsed reaches 61000.
				if (activity.debugElapsedMs > activity.debugLimitMs) {
					try {
						activity.logger.writer.write("End of Debug timer.Closing file\n");
					} catch (java.io.IOException e) {
						// Last effort to write to the file
					}
					activity.logger.close();
					// Stop timer
					activity.debugHandler.removeCallbacks(activity.debugTimer);
					activity.debugActive = false;
					activity.debugElapsedMs = 0;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
}
