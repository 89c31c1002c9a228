/*
 * Handles messages that WifiPollThread posts to the WifiConnector handler, and starts the adapter
 * connection once an IP address is known.
 */
package com.ObbeDex;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class WifiHandlerCallback implements Handler.Callback {

    final WifiConnector wifiConnection;

    WifiHandlerCallback(WifiConnector connector) {
        wifiConnection = connector;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // process incoming messages here
        wifiConnection.running = false;
        // Every message clears running first. For message 1, arg1 carries the IP and arg2 the
        // poller's running flag; any other code, such as 2, only clears running.
        if (msg.what == 1) {

            Log.i("WifiConnection", "Handler: Got ip address:" + wifiConnection.ipToString(msg.arg1) + "running:" + msg.arg2);
            wifiConnection.logMessage("Got Wifi Ip address:" + wifiConnection.ipToString(msg.arg1) + "\n");

            // An IP of 0 means the poll ended without an address, so nothing connects.
            if (msg.arg1 != 0) {
                wifiConnection.activity.connectWifiAdapter();
            }
        }
        return true;
    }
}
