/*
 * Waits in the background for Wi-Fi to assign an IP address, then reports it to the WifiConnector
 * handler. It polls every 500 ms while the IP is 0 and running is set, stopping after 41 polls,
 * about 20.5 seconds. It advances the progress dialog as it goes. At the end it posts message 1
 * with the IP and the running flag, then dismisses the dialog.
 */
package com.ObbeDex;

import android.util.Log;

class WifiPollThread extends Thread {

    final WifiConnector wifiConnection;

    public WifiPollThread(WifiConnector connector) {
        super();

        wifiConnection = connector;

    }

    @Override
    public void run() {

        int i = 0;

        int ipAddress = wifiConnection.getIpAddress();

        Log.i("WifiConnection", "entering poll thread. running:" + wifiConnection.running);
        // wait until getting wifi access
        while (ipAddress == 0 && wifiConnection.running && i < 41) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restoring the interrupt flag makes each later sleep throw at once. The remaining
                // polls then run without delay, and each posts another message 2.
                Thread.currentThread().interrupt();
                WifiConnector.handler.obtainMessage(2, 0, 0, 0).sendToTarget();
            }
            i++;
            ipAddress = wifiConnection.getIpAddress();
            // Progress is half the poll count, so 41 polls end at 20.
            wifiConnection.progressDialog.setProgress(i >> 1);
        }

        Log.i("WifiConnection", "exiting poll thread:" + i + " running:" + wifiConnection.running + " ip" + wifiConnection.ipToString(ipAddress));
        wifiConnection.logMessage("WifiConnectionexiting poll thread:" + i + " running:" + wifiConnection.running + " ip" + wifiConnection.ipToString(ipAddress) + "\n");

        // arg2 is 1 when running was still set at the end of the poll, and 0 when it had been
        // cleared.
        if (wifiConnection.running) {
            WifiConnector.handler.obtainMessage(1, ipAddress, 1, 0).sendToTarget();
        } else {
            WifiConnector.handler.obtainMessage(1, ipAddress, 0, 0).sendToTarget();
        }

        wifiConnection.progressDialog.dismiss();
    }
}
