/*
 * Opens and closes one TCP socket and logs failures instead of throwing them: connect returns
 * false on any IOException, and close logs one.
 */
package com.ObbeDex;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

public class SocketConnection {
    public Socket socket = null;

    public void close() {
        try {
            this.socket.close();
        } catch (IOException e) {
            Log.v("smswifi", "Unable to close connection: " + e.toString());
        }
    }

    /**
     * The connect blocks, so on Android it must run off the main thread. setSoTimeout(0) lets
     * reads wait with no time limit.
     */
    public boolean connect(String host, int port) {
        try {
            this.socket = new Socket(host, port);
            this.socket.setSoTimeout(0);
            new BufferedReader(new InputStreamReader(this.socket.getInputStream()));
            new DataOutputStream(this.socket.getOutputStream());
            return true;
        } catch (IOException e) {
            Log.v("smswifi", "cannot open connection: " + e.toString());
        }
        return false;
    }
}
