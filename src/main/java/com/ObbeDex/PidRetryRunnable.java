/*
 * Each run while the controller's pollCounter is below 3 raises that counter, schedules pollTask
 * again after pollDelay, logs and resends lastCommand. Starting from 0 this allows three resends,
 * and after that each run does nothing.
 */
package com.ObbeDex;

/**
 * Re-send the last PID if this times out
 */
class PidRetryRunnable implements Runnable {
    final ObdController owner;

    @Override
    public void run() {
        if (owner.pollCounter < 3) {
            owner.pollCounter += 1;
            owner.handler.postDelayed(owner.pollTask, owner.pollDelay);
            owner.logLine("No Answer from last PID. Resending" + '\n');
            owner.bluetoothFragment.sendCommand(owner.lastCommand);
        }
    }

    PidRetryRunnable(ObdController controller) {
        owner = controller;
    }

}
