/*
 * Runs one reconnect-timer tick, doing nothing while the host is paused. Under 10 ticks, it
 * reposts uiRunnable and, unless connected or switching, reconnects using the saved connection
 * type. At 10 ticks, it disconnects, cancels queued posts, resets the counters and clears
 * allowRetry. With allowRetry cleared, BluetoothMessageHandler no longer restarts the timer.
 */
package com.ObbeDex;

import android.content.SharedPreferences;

class ReconnectTimerTask implements Runnable {
    final BluetoothFragment service;

    public void run() {
      if (BluetoothFragment.mainHost.getCurrentState().paused) return;

      if (this.service.reconnectCount < 10)
        {
          this.service.reconnectCount++;
          this.service.uiHandler.postDelayed(this.service.uiRunnable, this.service.reconnectDelayMillis);

          if (this.service.connected || BluetoothFragment.switchPending) {
            this.service.debugLog(" Timer reconnect expired. No action\n");
          } else {
            this.service.debugLog(" Timer reconnect expired. Opening connection\n");
            this.service.appendTimestampedLog("T.Recon.Exp.-");

            SharedPreferences prefs = BluetoothFragment.mainHost.getCurrentState().prefs;
            // Saved type, or 1 when none is stored; security is left as DONTCARE.
            short protocol = (short) prefs.getInt("Previous_BT_Connection_Type", 1);

            String address = this.service.deviceAddress;
            String name = this.service.deviceName;
            this.service.connectToDevice(address, name, protocol, SecurityLevel.DONTCARE);
          }
        }
      else
        {
          this.service.disconnect(false);
          this.service.uiHandler.removeCallbacks(this.service.uiRunnable);
          this.service.reconnectCount = 0;
          this.service.retryStep = 0;
          this.service.allowRetry = false;
          this.service.appendTimestampedLog("T.Max Recon.-");
        }
    }

    ReconnectTimerTask(BluetoothFragment fragment) {
      this.service = fragment;
    }
  }
