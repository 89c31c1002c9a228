package com.ObbeDex;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

// thread to read stuff from a bluetooth socket and submit it to the
// main UI thread
class BluetoothReaderThread extends Thread {
  final BluetoothFragment fragment;

  private final BluetoothSocket socket;
  private final InputStream inputStream;

  public BluetoothReaderThread(BluetoothFragment fragment, BluetoothSocket socket) {
    this.fragment = fragment;
    this.socket = socket;

    // Under Wi-Fi the stream comes from the session socket and the passed socket is unused. If
    // getInputStream fails, inputStream stays null and run() stops at once.
    InputStream tmpIn = null;
    try {

      if(BluetoothFragment.mainHost.getCurrentState().wifiAdapter)
      {
        tmpIn =  fragment.socketConnection.socket.getInputStream();
      }
      else {
        tmpIn = socket.getInputStream();
      }
    }
    catch (IOException e) {}
    inputStream = tmpIn;
  }

  public void run() {
    fragment.debugLog("Entering IncomingBTThread\n");
    // At most 1024 bytes per read.
    byte[] buffer = new byte[1024];  // buffer store for the stream
    int bytes = 0;
    int phase = 0;
    StringBuilder firstResponse = new StringBuilder();
    StringBuilder secondResponse = new StringBuilder();

      // keep listening to the InputStream until a stop request or an exception occurs
      BluetoothFragment.readerRunning = true;
      while (true) {
        if (BluetoothFragment.stopRequested || inputStream == null) {
          break;
        }

        // read from the InputStream
        try {
          // At end of stream read returns -1. new String then throws IndexOutOfBoundsException,
          // which ends the loop.
          bytes = inputStream.read(buffer);
          String incomingMessage = new String(buffer, 0, bytes);
          // Responses alternate between two builders. A response ends when a read holds '>' or
          // exceeds 32 characters.
          if (phase == 0) {  // phase 0: collect the first response
            firstResponse.append(incomingMessage);
            if ((incomingMessage.indexOf(">") >= 0) || (incomingMessage.length() > 32)) {
              String response = firstResponse.toString();
              if(!BluetoothFragment.mainHost.getCurrentState().canMonitoring)
              {
                // Without monitoring, CR, '>' and spaces are removed, e.g. "41 0D\r>" becomes
                // "410D".
                response = response.replaceAll("\\r|>| " ,"");
              }
              // arg1 is the length of the last read only, not of the whole response.
              fragment.messageHandler.obtainMessage(4, bytes, -1, response)
                  .sendToTarget();
              firstResponse.setLength(0);
              phase = 1;
            }
          }
          else {  // phase 1: collect the second response, then start over
            secondResponse.append(incomingMessage);
            if ((incomingMessage.indexOf(">") >= 0) || (incomingMessage.length() > 32)) {
              String response = secondResponse.toString();
              if(!BluetoothFragment.mainHost.getCurrentState().canMonitoring)
              {
                response = response.replaceAll("\\r|>| " ,"");
              }
                fragment.messageHandler.obtainMessage(4, bytes, -1, response)
                  .sendToTarget();
              secondResponse.setLength(0);
              phase = 0;
            }
          }
        }
        catch (IOException | IndexOutOfBoundsException e) {
          break;
        }
      }
      // Message 6 reports that the reader stopped, and is sent before the streams are closed.
      fragment.messageHandler.obtainMessage(6, 1, -1, 0)
             .sendToTarget();
    BluetoothFragment.readerRunning = false;
    if (inputStream != null) {
      try {
        inputStream.close();
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }
    // Otherwise, including Bluetooth with a null socket, the socket connection is closed instead.
    if (!BluetoothFragment.mainHost.getCurrentState().wifiAdapter && socket != null) {
      try {
        socket.close();
      }
      catch (IOException e) {
        Log.e("BluetoothFragment", "Run() thread - close() of socket failed", e);
      }
    }else
    {
      fragment.socketConnection.close();
    }
    fragment.debugLog("Leaving IncomingBTThread\n");
  }
};
