/*
 * Reacts to Bluetooth broadcasts for the fragment it was built with. Discovery results and ACL
 * connects are matched but change nothing. An ACL disconnect writes a debug log line. The end of
 * discovery shows a toast.
 */
package com.ObbeDex;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

class BluetoothEventReceiver extends BroadcastReceiver {
  /**
   * Fragment whose connection flag, device name, device address and debug log the receiver reads.
   */
  final BluetoothFragment fragment;
  // The BroadcastReceiver that listens for Bluetooth connection and discovery events
  BluetoothEventReceiver(BluetoothFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    // When discovery finds a device (no action taken)
    if (fragment.connected == false) {
      if (BluetoothDevice.ACTION_FOUND.equals(action)) {
      }
    }

    if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
    }
    else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
      BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
      // This line is logged for every ACL disconnect, before the device's address is compared with
      // the fragment's.
      fragment.debugLog("BT disconnected. Reconnecting to " + fragment.deviceName + '\n');
      if (device.getAddress().equals(fragment.deviceAddress)) {
      }
    }
    else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) { // discovery finished
      // The toast uses the fragment's activity as its context, not the context passed to
      // onReceive.
      Toast.makeText(fragment.activity,
                     "Discovery done ", Toast.LENGTH_LONG)
          .show();
    }
  }
};
