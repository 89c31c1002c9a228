/*
 * Turns numbered Handler messages from the Bluetooth link into changes on a BluetoothFragment:
 * status line and text, pending device switch, retry timer and raw log. Code 5 either initializes
 * the adapter or, when arg1 is not 1, reports "Cannot connect" or opens the pending device. Code 2
 * disconnects and may open the pending device; code 6 disconnects and schedules a reconnect unless
 * a stop was requested. Code 7 advances retryStep, and code 4 feeds a line of text to the vehicle
 * parser. handleMessage returns true for every message; unlisted codes are ignored.
 */
package com.ObbeDex;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONException;

// Handles messages posted by the Bluetooth connection
class BluetoothMessageHandler implements Handler.Callback {
    public boolean handleMessage(Message msg) {
      switch (msg.what) {
        case 5:
          // Cancels any toast still showing before a new one replaces it.
          if (BluetoothFragment.toast != null) {
            BluetoothFragment.toast.cancel();
          }
          // arg1 == 1 only initializes the adapter; any other arg1 goes to the failure or
          // pending-switch branch.
          if (msg.arg1 == 1) {
            service.initializeAdapter();
            break;
          } else {
            // With no switch pending: show the failure, disconnect and, if allowRetry is set,
            // restart the retry timer.
            if (!service.pendingSwitch) {
              BluetoothFragment.toast = Toast.makeText(service.activity, "Cannot connect", Toast.LENGTH_SHORT);
              BluetoothFragment.toast.show();
              if (service.statusView != null) {
                service.statusView.setText("Status: Disconnected");
              }
              service.statusText = "Disconnected";
              service.disconnect(false);

              if (service.allowRetry) {
                if (service.statusView != null) {
                  service.statusView.setText("Status: Retrying");
                }
                service.statusText = "Retrying";
                BluetoothFragment.toast = Toast.makeText(service.activity, "Retrying", Toast.LENGTH_SHORT);
                BluetoothFragment.toast.show();
                // Drops queued uiRunnable posts, so only the new delayed post remains.
                service.uiHandler.removeCallbacks(service.uiRunnable);
                service.uiHandler.postDelayed(service.uiRunnable, service.reconnectDelayMillis);
              }
              break;
            }
            // With a switch pending, the flag is cleared and the pending device is opened below.
            service.pendingSwitch = false;
            Log.i("BluetoothFragment", "MESSAGE_BT_CONNECTED. Opening " + service.pendingDeviceName);
          }
          service.connectToDevice(
            service.pendingDeviceAddress,
            service.pendingDeviceName,
            service.pendingConnectionType,
            SecurityLevel.DONTCARE);
                    
          service.pendingDeviceAddress = "";
          service.pendingDeviceName = "";
          break;

        case 2:
          if (service.statusView != null) {
            service.statusView.setText("Status: Disconnected");
          }
          service.statusText = "Disconnected";
          // Every code 2 message disconnects; only a pending switch goes on to the connect.
          service.disconnect(false);
          
          if (!service.pendingSwitch) {
						break;
          }
          service.pendingSwitch = false;
          service.connectToDevice(service.pendingDeviceAddress, 
            service.pendingDeviceName, 
            service.pendingConnectionType,
            SecurityLevel.DONTCARE);
          
            service.pendingDeviceAddress = "";
            service.pendingDeviceName = "";
            break;

          case 6:
            // stopRequested suppresses one reconnect and is reset either way.
            if (!BluetoothFragment.stopRequested) {
              if (service.statusView != null) {
                service.statusView.setText("Status: Disconnected");
              }
              service.statusText = "Disconnected";
              service.disconnect(false);
              service.uiHandler.postDelayed(service.uiRunnable, service.reconnectDelayMillis);
            }
            BluetoothFragment.stopRequested = false;
            break;

          case 7: {
            if (BluetoothFragment.toast != null) {
              BluetoothFragment.toast.cancel();
            }
            // Counts code 7 messages; ReconnectTimerTask sets it back to 0 after its last try.
            service.retryStep++;
            }
            break;

          case 4:
            String strFromBluetooth = (String) msg.obj;
          // In connectState 2 the message payload is ignored. Sample query data is parsed
          // instead, and nothing is added to the raw log.
          if (BluetoothFragment.connectState == 2) {
              String strFromQueryData = BluetoothFragment.mainHost.getSampleReader().readNextLine();
              try {
                BluetoothFragment.mainHost.getVehicle().parseResponse(strFromQueryData);
                return true;
              } catch (JSONException e) {
                e.printStackTrace();
              }
              break;
            }
            
            try {
              // appendRawLog runs only after parseResponse succeeds; a JSONException skips logging
              // that line.
              BluetoothFragment.mainHost.getVehicle().parseResponse(strFromBluetooth);
              service.appendRawLog(strFromBluetooth);
            } catch (JSONException e) {
              e.printStackTrace();
            }
            break;
          }
          return true;
        }
      /**
       * Keeps the fragment that the cases read and update.
       */
      BluetoothMessageHandler(BluetoothFragment fragment) {
        service = fragment;
      }

      final BluetoothFragment service;

  }
