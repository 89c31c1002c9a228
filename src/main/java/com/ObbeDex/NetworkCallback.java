package com.ObbeDex;

/**
 * Connection contract used by DashboardFragment; a connect request names the device and address.
 */
public interface NetworkCallback {
    void       attach(DashboardFragment fragment);
    boolean    isConnected();
    void       requestConnect(String name, String address, short connectionType);
    String     getDeviceAddress();
    String     getDeviceName();
    AppSettings getCurrentState();
    void       disconnect();
}
