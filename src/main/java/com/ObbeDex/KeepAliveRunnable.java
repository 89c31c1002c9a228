/*
 * Runnable that sends "ATLP\r" through the Bluetooth fragment when a controller exists and is not
 * a scan tool; writeToSocket flushes ATLP at once.
 */
package com.ObbeDex;

final class KeepAliveRunnable implements Runnable {
    final MainActivity activity;

    @Override
    public void run() {
        if(activity.obdController != null && activity.obdController.isScanTool() == false)
            activity.obdController.bluetoothFragment.sendCommand("ATLP\r");
    }

    KeepAliveRunnable(MainActivity activity) {
        this.activity = activity;
    }
}
