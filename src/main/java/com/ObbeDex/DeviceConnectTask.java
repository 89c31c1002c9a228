package com.ObbeDex;

/**
 * Writes the stored command to the fragment's socket when run.
 */
class DeviceConnectTask implements Runnable {
    final BluetoothFragment service;
    String command;

    DeviceConnectTask(BluetoothFragment fragment, String command) {
      this.service = fragment;
      this.command = command;
    }

    public void run() {
      this.service.writeToSocket(this.command);
    }
  }
