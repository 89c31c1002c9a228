/*
 * Connects the device to a saved Wi-Fi network by SSID and, once connected, starts a
 * WifiPollThread behind a progress dialog titled for getting an IP address. The constructor turns
 * Wi-Fi on if needed, registers a WifiStateReceiver for supplicant state changes, fills adapter
 * with the saved network names and creates the static handler around WifiHandlerCallback.
 * connectTo either switches networks through WifiManager or, when already connected to the
 * requested SSID, starts the poll thread, with running blocking a second one. Debug lines go to
 * DataLogger with a time prefix when a logger was given.
 */
package com.ObbeDex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WifiConnector {

	MainActivity activity;
	public ArrayAdapter adapter;
	WifiPollThread worker;
	ProgressDialog progressDialog;
	WifiManager  wifiManager;
	WifiStateReceiver receiver;
	DataLogger logger;
	boolean receiverRegistered;
	ListView listView;
	AlertDialog.Builder alertBuilder;
	AlertDialog alertDialog;
	SimpleDateFormat timeFormat;
	String currentSsid = "";
	/**
	 * One handler shared by all instances, replaced on each construction.
	 */
	static Handler handler;
	/**
	 * Volatile, so a write from any thread is visible to the check in connectTo, which starts a
	 * poll thread only while this is false.
	 */
	volatile boolean running ;
	boolean disconnectedByUs;
	StringBuilder ipBuilder = new StringBuilder();
	/**
	 * Writes nothing without a logger; each line starts with the local time as HH:mm:ss.SSS.
	 */
	final void logMessage(String item){
		if (logger != null){
			String dateAndTime =  timeFormat.format(new Date(System.currentTimeMillis()));
			logger.writeDebug(dateAndTime + " " + item);
		}
	}
	
	public WifiConnector (MainActivity mainActivity, DataLogger dataLogger, BluetoothFragment fragment) {
		activity = mainActivity;				
		logger = dataLogger;
		adapter = new ArrayAdapter(activity, android.R.layout.simple_list_item_1);
		timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
		progressDialog = new ProgressDialog(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		progressDialog.setTitle("Getting IP address");
		progressDialog.setMessage("Please wait ...");
		progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        // The bar counts to 20, and the format shows progress over max with a trailing s, such as
        // 5/20s.
        progressDialog.setMax(20);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgressNumberFormat("%1d/%2ds");
        alertBuilder = new AlertDialog.Builder(activity);
        alertBuilder.setTitle("Looking for WiFi adapter");
        alertBuilder.setMessage("Please wait ...");
        alertBuilder.setCancelable(true);
        alertDialog = alertBuilder.create();

		wifiManager = (WifiManager) activity.getSystemService (Context.WIFI_SERVICE);      			    	
		if(!wifiManager.isWifiEnabled())  
		{  
			Toast.makeText(activity.getApplicationContext(), "wifi is disabled..making it enabled", Toast.LENGTH_LONG).show();  
			wifiManager.setWifiEnabled(true);  
		}
		receiver = new WifiStateReceiver(this);
		if (!receiverRegistered){
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
			activity.registerReceiver(receiver, filter);
			receiverRegistered = true;
		}

		List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
		if (configuredNetworks != null) {
			for (WifiConfiguration configuration: configuredNetworks) { 
				// Saved SSIDs are quoted, so quotes are stripped and a newline appended: a saved
				// "Home" is listed as Home followed by a line break.
				String ssid = configuration.SSID.replaceAll("\"", "" ) + '\n'; 
				adapter.add(ssid);
			}
		}
		
		
		handler = new Handler((new WifiHandlerCallback(this)));		

	}
	
	/**
	 * currentSsid is recorded even for an empty name, which then does nothing else.
	 */
	public void connectTo(String ssid){
		currentSsid = ssid;
		if (ssid.isEmpty()) return;
		// Switches networks unless the supplicant is COMPLETED on this exact SSID; in that case
		// the else branch starts polling for the IP address.
		if (wifiManager.getConnectionInfo().getSupplicantState() != SupplicantState.COMPLETED || ! ssid.equals(getSsid())){

			List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
			// Null while Wi-Fi is still switching on: there is no saved network to match yet.
			if (configuredNetworks == null) return;
			for (WifiConfiguration configuration: configuredNetworks){

				if(configuration.SSID.replaceAll("\"", "" ).equals(ssid) ){


					// Drops an existing connection only, and records in disconnectedByUs that this
					// connector caused the drop.
					if (!getSsid().isEmpty()){
						wifiManager.disconnect();
						Log.i("WifiManager","WifiConnect: Disconnect :" );
						logMessage("WifiConnect Disconnect\n");
						disconnectedByUs = true;
					}
					// enableNetwork with true also disables the other saved networks. On success
					// the search dialog shows, reconnect starts the connection and the loop ends.
					if (wifiManager.enableNetwork(configuration.networkId, true)) {

						Toast.makeText(activity.getApplicationContext(), "Connecting to " + ssid , Toast.LENGTH_LONG).show();
						alertDialog.show();
						if (wifiManager.reconnect()){
							Log.i("WifiManager","WifiConnect: Reconnection to :" + ssid + " ongoing");
							logMessage("WifiManagerWifiConnect: Reconnecting to :" + ssid  + " ongoing\n" );
						}else{
							Log.i("WifiManager","WifiConnect: Reconnection to :" + ssid + " failed");
							logMessage("WifiManagerWifiConnect: Reconnect to :" + ssid  + " failed\n" );
						}
						return;
					}else{
						Toast.makeText(activity.getApplicationContext(), "Cannot connect to " + ssid , Toast.LENGTH_LONG).show();
					}					
				}
			}
		}else{
			// The running flag blocks a second poll thread and dialog while one is active.
			if (!running){
			progressDialog.show();
			running = true;
			worker = new WifiPollThread(this);
			worker.start();
			}
			}
	}
	// Formats a little-endian IPv4 address as dotted decimal
	String ipToString(long ip) {
		StringBuilder sb = new StringBuilder(15);
                
        for (int i = 0; i < 4; i++) {
               		              
            // The lowest byte comes first, so 0x0100A8C0 gives 192.168.0.1. An int from
            // getIpAddress with the top bit set is sign-extended, but the four passes read only
            // its low 32 bits.
            sb.append(Long.toString(ip & 0xff));
   
            if (i < 3) {
                sb.append(".");
            }

            ip >>= 8;
        }
        return sb.toString();
	}
	public int getIpAddress() {
		return wifiManager.getConnectionInfo().getIpAddress();
	}
	
	/**
	 * Strips the quotes WifiInfo puts around the name so it compares with the names from saved
	 * configurations.
	 */
	public String getSsid(){
		WifiInfo info = wifiManager.getConnectionInfo();
		String ssid = info.getSSID();
		return ssid.replaceAll("\"", "");
	}
   /**
    * Starts another poll thread directly, without checking or setting running and without the
    * progress dialog.
    */
   public void startWorker(){
	  worker = new WifiPollThread(this);
	  worker.start();
	   
   }

}
