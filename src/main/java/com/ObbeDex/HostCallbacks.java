/*
 * Contract for a host activity. It gives access to shared settings, the OBD controller, the
 * activity, location and the data recorders, and sets display mode, connection state and fragment.
 */
package com.ObbeDex;

import android.app.Activity;

public interface HostCallbacks {
  AppSettings getCurrentState();

  void setDisplayMode(int mode);

  void setConnection(ConnectionState state);

  void setFragment(BluetoothFragment instance);

  ObdController getVehicle();

  Activity getActivity();

  void refreshLocation();

  void connectLocation();

  SamplePidReader getSampleReader();

  DataLogger getTelemetry();

  ZipRecorder getZipRecorder();
}
