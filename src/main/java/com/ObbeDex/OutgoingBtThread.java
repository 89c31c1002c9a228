/*
 * Makes a connection attempt to the adapter on a background thread and posts the outcome to the
 * fragment's static message handler. run() first honours a pending switch request. Otherwise it
 * uses the WiFi socket when the WiFi adapter setting is on, or resolves the Bluetooth device and
 * tries the regular and alternate APIs in the order set by the preferred type. On success it takes
 * the output stream from the socket that was used. The static switchPending flag is raised in the
 * constructor and cleared at the end of run(), and the Bluetooth socket lives in a static field
 * shared with the fragment.
 */
package com.ObbeDex;

import android.bluetooth.BluetoothDevice;

import java.io.IOException;

/** 
 * Connects to the selected adapter (WiFi or Bluetooth) off the UI thread and
 * reports the outcome through the fragment's message handler.
 */
class OutgoingBtThread extends Thread {
	private final String address;
	private final String name;
	/**
	 * Values 1 and NOPREFERENCE try the regular API first, and any other value tries the alternate
	 * API first.
	 */
	short preferredType;
	private boolean connected = false;
	/**
	 * DONTCARE and SECURE both try a secure socket before an insecure one, while INSECURE goes
	 * straight to insecure.
	 */
	SecurityLevel securityLevel;
    final BluetoothFragment owner;

	OutgoingBtThread(final BluetoothFragment parent,String deviceAddress, String deviceName,
                     short connectionType,SecurityLevel security) {
		owner = parent;
		address = deviceAddress;
		name = deviceName;
		preferredType = connectionType; 
		securityLevel = security;
		// The flag is set here, before the thread starts, so it is already up while the thread
		// waits to run.
		BluetoothFragment.switchPending = true;
    }
	
	@Override
	public void run() {
		owner.debugLog("Entering OutgoingBTThread\n");
		// A switch requested before this thread runs cancels the attempt: the flag is consumed and
		// message 2 is posted instead of a connection result.
		if (BluetoothFragment.switchRequested) {
			BluetoothFragment.switchRequested = false;
			BluetoothFragment.messageHandler.obtainMessage(2, 1, -1, 0).sendToTarget();
			owner.debugLog("OutgoingBTThread. Stopping\n");
			
		} else {
			// A null or empty address skips connecting, but a result with connected false is still
			// posted below.
			if ((address != null) && (!address.isEmpty())) {
				BluetoothFragment.messageHandler.obtainMessage(7, 1, 0, 0).sendToTarget();
			
				// The WiFi path ignores the address and uses the fragment's stored IP and port.
				if (BluetoothFragment.mainHost.getCurrentState().wifiAdapter) {
					connected = owner.socketConnection.connect(owner.wifiIp,owner.wifiPort);
				} else {
					connected = false;
					BluetoothDevice bluetoothDevice = null;
					try {
						// A malformed address throws IllegalArgumentException, which leaves the
						// device null, so no Bluetooth attempt is made.
						bluetoothDevice = BluetoothFragment.bluetoothAdapter.getRemoteDevice(address);
					} catch (IllegalArgumentException e) {
						// Invalid address: stay disconnected
					}
					if (bluetoothDevice != null) {
						if (preferredType==BluetoothFragment.NOPREFERENCE) {
							owner.debugLog("Preferred connection type: NOPREFERENCE\n");
						}
						if (preferredType==1) {
							owner.debugLog("Preferred connection type: REGULARAPI\n");
						}
						if (preferredType==2) {
							owner.debugLog("Preferred connection type: ALTERNATEAPI\n");
						}

						// Short-circuit || tries the second API only when the first fails; for
						// example, preferredType 2 tries the alternate API and then the regular
						// one.
						if( (preferredType!=1) && (preferredType!=BluetoothFragment.NOPREFERENCE) ) {
							connected = connectAlternateApi(bluetoothDevice) || connectRegularApi(bluetoothDevice);
						} else {
							connected = connectRegularApi(bluetoothDevice) || connectAlternateApi(bluetoothDevice);
						}
					}
				}
				// These are stored even on failure, so the fragment keeps the last device it
				// attempted.
				owner.deviceAddress =  address;
				owner.deviceName = name;

				// If a switch was requested during the attempt, no output stream is taken.
				if (connected && !BluetoothFragment.switchRequested) {
					// Connection created
					try {
						if (BluetoothFragment.mainHost.getCurrentState().wifiAdapter) {
							owner.outputStream = owner.socketConnection.socket.getOutputStream();						
						} else {
							owner.outputStream = BluetoothFragment.bluetoothSocket.getOutputStream();						
						}
						owner.deviceAddress = address;
						owner.deviceName = name;
					} catch (IOException e) {
						// If we can't get the output stream, then get nothing
					}
				}
			}

			// Report the connection result back to the UI
			BluetoothFragment.switchRequested = false;

			// arg1 carries 1 on success and 0 otherwise, and the shared Bluetooth socket is sent
			// as the message object.
			BluetoothFragment.messageHandler.obtainMessage(5, connected ? 1 : 0, -1, BluetoothFragment.bluetoothSocket).sendToTarget();
		}
		BluetoothFragment.switchPending = false;
		owner.debugLog("Exiting OutgoingBTThread\n");
	}

	
	/**
	 * This runs only when the "BT fallback connection" preference is on and rfcommChannel is below
	 * 2; otherwise it returns false without trying.
	 */
	boolean connectAlternateApi(BluetoothDevice bluetoothDevice) {
		boolean connection = false;
		// The preference defaults to true when it is unset, and a channel of 2 or more makes this
		// method return false without trying.
		if (BluetoothFragment.mainHost.getCurrentState().prefs.getBoolean("BT fallback connection", true) && (BluetoothFragment.rfcommChannel<2)) {
			if (securityLevel==SecurityLevel.DONTCARE||securityLevel==SecurityLevel.SECURE) {
				if (owner.connectSecureRfcomm(bluetoothDevice, BluetoothFragment.rfcommChannel)) {
					connection = true;
					// connectionType 2 marks the alternate API, while connectRegularApi sets 1.
					owner.connectionType = 2;
					owner.protocolMode = ApiMode.SECURE_ALTERNATE_API;
					owner.debugLog("BT secure alternate API. Connection successful\n");
				} else owner.debugLog("BT secure alternate API. Connection failed\n");
			}
			// The insecure attempt runs on the same channel whenever the secure one was skipped or
			// failed.
			if (!connection){
				owner.debugLog("Trying Insecure\n");
				if (owner.connectInsecureRfcomm(bluetoothDevice, BluetoothFragment.rfcommChannel)) {
					connection = true;
					owner.connectionType = 2;
					owner.protocolMode = ApiMode.INSECURE_ALTERNATE_API;
					owner.debugLog("BT alternate Insecure API. Connection successful\n");
				} else owner.debugLog("BT insecure alternate API. Connection failed\n");
				
			}
		
		}		
		return connection;
		
	}
	  
	/**
	 * Connects through the SPP service record, secure first unless the level is INSECURE, and a
	 * failed secure connect falls back to an insecure socket. On success the new socket stays in
	 * the shared static field and true is returned.
	 */
	boolean connectRegularApi(BluetoothDevice bluetoothDevice) {
		if ((securityLevel==SecurityLevel.DONTCARE)||(securityLevel==SecurityLevel.SECURE)) {
			// Secure connection
			try { 
				BluetoothFragment.bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(BluetoothFragment.SPP_UUID);
				BluetoothFragment.bluetoothSocket.connect();
				owner.debugLog("Connecting BT through secure regular API\n");
				owner.connectionType = 1;
				owner.protocolMode = ApiMode.SECURE_REGULAR_API;
				owner.appendTimestampedLog(":RS-S-");
			}
			catch (IOException ce) { 	
				owner.debugLog("BT secure regular API. Socket creation failed:" + ce + "\n");
			   	owner.appendTimestampedLog(":RS-F-");
			   	// With no socket in the shared field, false is returned without the insecure
			   	// retry; otherwise the failed socket is closed before being replaced.
			   	if (BluetoothFragment.bluetoothSocket==null) return false;
				else {
					try {
						BluetoothFragment.bluetoothSocket.close();
					} catch (IOException e) {
						e.printStackTrace();
						owner.debugLog(e.toString());
					}
					// Try again Unsecure
					try { 
						BluetoothFragment.bluetoothSocket = bluetoothDevice.createInsecureRfcommSocketToServiceRecord(BluetoothFragment.SPP_UUID);
						BluetoothFragment.bluetoothSocket.connect();
						owner.connectionType = 1;
						owner.protocolMode = ApiMode.INSECURE_REGULAR_API;
			        	owner.appendTimestampedLog(":RI-S-");
					} catch (IOException e) { 	
						owner.debugLog("BT insecure regular API. Socket creation failed:" + e + "\n");
			        	owner.appendTimestampedLog(":RI-F-");
			        	closeFailedSocket();
			        	return false;
					}
				}
			} 
		} else {
			// Unsecure connection
			try { 
				BluetoothFragment.bluetoothSocket = bluetoothDevice.createInsecureRfcommSocketToServiceRecord(BluetoothFragment.SPP_UUID);
				BluetoothFragment.bluetoothSocket.connect();
				owner.debugLog("Connecting BT through insecure REGULAR API\n");
				owner.connectionType = 1;
				owner.protocolMode = ApiMode.INSECURE_REGULAR_API;
				owner.appendTimestampedLog(":RI-S-");
			}
			catch (IOException e) { 	
				owner.debugLog("BT unsecure regular API. Socket creation failed:" + e + "\n");
			   	owner.appendTimestampedLog(":RI-F-");
				closeFailedSocket();
				return false;
			}
		}
		return true;
	}

	/** Closes the socket whose connect failed, before another attempt replaces it in the shared field. */
	private void closeFailedSocket() {
		try {
			if (BluetoothFragment.bluetoothSocket != null)
				BluetoothFragment.bluetoothSocket.close();
		} catch (IOException e) {
			owner.debugLog(e.toString());
		}
	}
}
