package com.ObbeDex;

/**
 * Connection contract used by DashboardFragment; every command is sent together with a password.
 */
public interface NetworkCallback {
    void       attach(DashboardFragment fragment);
    boolean    isConnected();
    void       sendCommand(String password, String command, short id);
    String     getPassword();
    String     getHost();
    AppSettings getCurrentState();
    void       disconnect();
}
