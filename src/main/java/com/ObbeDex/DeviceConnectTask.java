package com.ObbeDex;

/**
 * Writes the stored address to the fragment's socket when run.
 */
class DeviceConnectTask implements Runnable {
    final BluetoothFragment service;
    String address;

    DeviceConnectTask(BluetoothFragment fragment, String deviceAddress) {
      this.service = fragment;
      this.address = deviceAddress;
    }

    public void run() {
      this.service.writeToSocket(this.address);
    }
  }
