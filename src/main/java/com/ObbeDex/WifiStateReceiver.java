/*
 * Reacts to Wi-Fi supplicant state broadcasts for WifiConnector. When the supplicant completes
 * while a target SSID is set and no poll is running, it swaps the alert dialog for the progress
 * dialog and starts the worker. When the supplicant disconnects, it ignores one disconnect the
 * connector caused itself. Otherwise it clears running and reconnects to the current SSID.
 */
package com.ObbeDex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

class WifiStateReceiver extends BroadcastReceiver {

    final WifiConnector wifiConnection;

    WifiStateReceiver(WifiConnector connector) {
        super();
        wifiConnection = connector;

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

        if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
            SupplicantState supl_state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
            if (supl_state == SupplicantState.COMPLETED) {
                WifiInfo info = wifiConnection.wifiManager.getConnectionInfo();
                Log.i("WifiManager", "onReceive:Network connected to :" + info.getSSID() + " ip:" + wifiConnection.ipToString(wifiConnection.getIpAddress()));
                wifiConnection.logMessage("onReceive:Network connected to :" + info.getSSID() + " ip:" + wifiConnection.ipToString(wifiConnection.getIpAddress()) + "\n");
                // A nonempty target SSID is required, and the running check keeps repeated
                // COMPLETED broadcasts from starting a second worker.
                if (!wifiConnection.currentSsid.isEmpty() && !wifiConnection.running) {
                    wifiConnection.alertDialog.dismiss();
                    wifiConnection.progressDialog.show();
                    Log.i("onReceive:WifiManager", "calling startPollThread ");
                    wifiConnection.logMessage("onReceive:WifiManager" + "calling startPollThread " + "\n");

                    // running is set before startWorker because the WifiPollThread loop keeps
                    // polling only while it is true.
                    wifiConnection.running = true;
                    wifiConnection.startWorker();
                }
            } else if (supl_state == SupplicantState.DISCONNECTED) {
                Log.i("onReceive:WifiManager", "Network connection lost");
                wifiConnection.logMessage("onReceive:WifiManager" + "Network connection lost" + "\n");

                // disconnectedByUs swallows exactly one DISCONNECTED broadcast and is then
                // cleared, so the next loss triggers a reconnect.
                if (wifiConnection.disconnectedByUs) {
                    wifiConnection.disconnectedByUs = false;
                    return;
                }

                // Clearing running ends a pending poll loop at its next check.
                if (wifiConnection.running) {
                    wifiConnection.running = false;
                }
                wifiConnection.connectTo(wifiConnection.currentSsid);
            }
        }
    }
}
