/*
 * Runs one Bluetooth retry. While retryCount is under 10, it logs the timeout and, unless a switch
 * is pending, disconnects and reconnects to the stored device; retryCount rises on every such run.
 * At 10 or more, it disconnects and resets retryCount to 0.
 */
package com.ObbeDex;

import android.content.SharedPreferences;

class ReconnectTask implements Runnable {
    final BluetoothFragment service;

    public void run() {
      if (this.service.retryCount < 10) {
        this.service.debugLog(" No answer from ATZ. Closing re-opening connection\n");
        this.service.appendTimestampedLog("T.ATZ.Exp.-");

        if (!BluetoothFragment.switchPending) {
          this.service.disconnect(false);

          SharedPreferences prefs = BluetoothFragment.mainHost.getCurrentState().prefs;
          prefs.getString("Previous_BT_Device_Addr", "");

          short connectProto = 2;
          // Ordinal 0 gives insecure with type 1, 1 gives secure/2, 2 gives insecure/2, and 3
          // gives secure/1. Any other ordinal keeps connectPolicy and uses NOPREFERENCE.
          switch (this.service.protocolMode.ordinal()) {
            case 0:
              this.service.connectPolicy = SecurityLevel.INSECURE;
              connectProto = 1;
              break;

            case 1:
              this.service.connectPolicy = SecurityLevel.SECURE;
              connectProto = 2;
              break;

            case 2:
              this.service.connectPolicy = SecurityLevel.INSECURE;
              connectProto = 2;
              break;

            case 3:
              this.service.connectPolicy = SecurityLevel.SECURE;
              connectProto = 1;
              break;

            default:
              connectProto = BluetoothFragment.NOPREFERENCE;
              break;
          }

          this.service.connectToDevice(
            this.service.deviceAddress,
            this.service.deviceName,
            connectProto,
            this.service.connectPolicy);
        }

        this.service.retryCount++;
      } else {
        this.service.disconnect(false);
        this.service.retryCount = 0;
      }
    }

    ReconnectTask(BluetoothFragment fragment) {
      this.service = fragment;
    }

  }
