package com.ObbeDex;

import android.view.View;
import android.widget.AdapterView;

// The on-click listener for all devices in the list
class DeviceItemClickListener implements AdapterView.OnItemClickListener {
  final BluetoothFragment fragment;
  DeviceItemClickListener(BluetoothFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onItemClick(AdapterView av, View v, int position, long id) {
    // Wifi entries hold an SSID; Bluetooth entries hold name and address on separate lines
    if (BluetoothFragment.mainHost.getCurrentState().wifiAdapter) {
      // A Wi-Fi entry is sent as the command once its newlines are removed.
      String ssid = (String) fragment.wifiConnection.adapter.getItem(position);
      ssid = ssid.replaceAll("\\n", "");
      fragment.wifiConnection.connectTo(ssid);
    }
    else // bluetooth adapter
    {
      String info = ((String) fragment.deviceAdapter.getItem(position));
      String[] tokens = info.split("\n");
      // Each entry must hold a name line, then an address line, or tokens[1] throws.
      fragment.requestConnect(tokens[0], tokens[1], BluetoothFragment.defaultConnectionType);
    }
  }
}
