package com.ObbeDex;

import java.io.IOException;

class SendCommandRunnable implements Runnable {
  final MainActivity activity;
  SendCommandRunnable(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    try {
      // If the log did not open, polling is not scheduled and nothing is flushed.
      activity.logger.openCsvLog(activity.obdController.pids);
      if (!activity.logger.csvOpen)
        return;
      // The first poll runs debugTimerIntervalMs after the log opens.
      activity.handler.postDelayed(activity.debugTimerRunnable, activity.debugTimerIntervalMs);
      activity.logger.csvWriter.flush();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }
};
