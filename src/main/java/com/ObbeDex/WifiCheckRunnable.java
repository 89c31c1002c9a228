package com.ObbeDex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

class WifiCheckRunnable implements Runnable {
	final MainActivity activity;

   @Override
    public void run() {

       // The check reposts itself every interval, so it keeps running until it is removed from
       // timerHandler.
       activity.timerHandler.postDelayed(activity.wifiCheckRunnable, activity.refreshIntervalMs);

       ZipRecorder zipRecorder = activity.zipRecorder;

       // only try to upload when Wifi has been established
       ConnectivityManager connManager = (ConnectivityManager) zipRecorder.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
       NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

       // An upload starts only while Wi-Fi is connected, but the toast appears on every tick
       // either way.
       if (wifi.isConnected()) {
           ZipUploadTask zipUploadTask = new ZipUploadTask(zipRecorder, (ZipFlushTask) zipRecorder.timeoutRunnable);
           zipUploadTask.execute("dummyData");
       }

       Toast.makeText(activity.getApplicationContext(), "Querying WiFi connectivity", Toast.LENGTH_LONG).show();
   }

    WifiCheckRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
