/*
 * Turns fused location fixes and linear-acceleration events into route points for a map. Each fix
 * asks ObdController for a GeoBounds snapshot. It fills in GPS speed, a three-sample
 * moving-average altitude with a hue, the position, and the mean acceleration since the last
 * stored point. A point joins the route list only when enough time or distance has built up, or on
 * the first valid fix. Speed and altitude are also written into the listener, cast to
 * ObdController, and altitude changes go to climbTracker. The call order is constructor, then
 * connect (location updates begin in onConnected), then disconnect; resetTracking clears the trip
 * state.
 */
package com.ObbeDex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocationService implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks,
    com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener,LocationListener,
    SensorEventListener {

 MainActivity activity;
 LocationManager locationManager;
 ObdController dataStore;
 AppSettings settings;

 GeoBounds currentPoint;
 private List points;
 private double minAltitude = 10000; // make sure the first value will set the min
 private double maxAltitude = -10000; // make sure the first value will set the max
 private int displaySpeed;
 /**
  * The last altitudeWindowSize altitudes, oldest first; each new altitude shifts the others left
  * by one.
  */
 private double[] altitudeWindow;
 private short altitudeWindowSize = 3;
 /**
  * Also counted as the time per fix: elapsedMs grows by 2000 on each fix, whatever the real gap.
  */
 private short updateIntervalMs = 2000; // update interval in ms
 private int minDisplacementM = 100; // minimum displacement in m
 /**
  * With 2000 ms per fix, elapsedMs goes 2000, 4000, 6000, so every third snapshot fix is stored
  * unless distance triggers sooner.
  */
 private int saveIntervalMs = 5000; // min time in ms between stored samples
 private int saveDistanceM = 100; // min travel in m between stored samples
 /**
  * Time and distance since the last stored point; both go back to 0 on each store.
  */
 private int elapsedMs;
 private int distanceMeters;
 private GoogleApiClient apiClient;
 private LocationRequest locationRequest;
 private MapFragment2 routeWriter;
 private SensorManager sensorManager;
 private Sensor accelerometer;
 private float accelSum;
 private int accelCount;

 BatteryDataListener listener;

 /**
  * 0.0 in lastLatitude or lastLongitude means there is no earlier fix; -10000.0 in lastAvgAltitude
  * means there is no earlier average.
  */
 double lastLatitude, lastLongitude, lastAvgAltitude;
 int altitudeSamples;
 /**
  * connectStarted makes connect act once; maxWarningShown limits the full-route toast to once per
  * instance.
  */
 boolean altitudeReady,connectStarted,maxWarningShown;

 //power integrator
 private PowerIntegrator climbTracker;


  @Override
  public void onSensorChanged(SensorEvent event) {
  if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION ) {
    float linX = event.values[SensorManager.DATA_X];
    float linY = event.values[SensorManager.DATA_Y];
    float linZ = event.values[SensorManager.DATA_Z];
    // Adds the magnitude of (x, y, z) per event. The average over events since the last stored
    // point goes into that point's acceleration field.
    accelSum += (float) Math.sqrt(linX * linX + linY * linY + linZ * linZ);
    accelCount+=1;
  }
}

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

  /**
   * Returns the live list, not a copy, so callers see later adds and trims.
   */
  public List getRoute() {
        return points;
    }

    public void setRouteWriter(MapFragment2 writer) {
        this.routeWriter = writer;
    }

    public void setListener(BatteryDataListener listener) {
        this.listener = listener;
    }

    /**
     * On API 23+ without fine or coarse location permission, this returns after the toast. The GPS
     * status listener and the sensor lookup are then left unset.
     */
    public LocationService(MainActivity activity, LocationManager locationManager, ObdController dataStore, AppSettings settings, PowerIntegrator climbTracker) {

        this.activity = activity;
        this.locationManager = locationManager;
        this.dataStore = dataStore;
        this.settings = settings;
        this.climbTracker = climbTracker;
        // Registers this object for connect and failure callbacks; nothing connects until connect
        // is called.
        apiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(activity)
        	  .addApi(com.google.android.gms.location.LocationServices.API)
        	  .addConnectionCallbacks(this)
        	  .addOnConnectionFailedListener(this)
        	  .build();

        // Updates that move less than the smallest displacement of 100 m are not delivered.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(updateIntervalMs);
        locationRequest.setSmallestDisplacement(minDisplacementM);

        points = new ArrayList();
        altitudeWindow  = new double[altitudeWindowSize];

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        && (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
          Toast.makeText(activity, "GPS access denied by user. Grant GPS access for this app", Toast.LENGTH_LONG).show();
          return;
        }
        else
       {
        // GpsStatus listeners are refused after Android 11 (R).
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) this.locationManager.addGpsStatusListener(gpsStatusListener);
       }

        sensorManager = (SensorManager) activity.getSystemService(Service.SENSOR_SERVICE);
        if (sensorManager != null) {
          // Without a linear-acceleration sensor, connect registers no listener and stored points
          // get no acceleration from here.
          accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
            if (accelerometer!=null)
            {
            }
            else {
              Toast.makeText(activity, "No accelerometer found", Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
          Toast.makeText(activity, "No Sensor Manager found", Toast.LENGTH_SHORT).show();
        }
}

    /**
     * Acts only while connectStarted is false; disconnect does not reset the flag.
     */
    public void connect () {
      if (connectStarted == false) {
        Log.d("MGV.LocationService", "location service connect");
        apiClient.connect();
        if (sensorManager != null) {
          if (accelerometer!=null)
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
        connectStarted=true;
        }
      }

    /**
     * Releases what connect and the constructor took on: the sensor listener, the location
     * updates, the GPS status listener and the client. The activity calls it when destroyed.
     */
    public void disconnect() {
      if (sensorManager != null) sensorManager.unregisterListener(this);
      if (apiClient.isConnected())
        com.google.android.gms.location.LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) locationManager.removeGpsStatusListener(gpsStatusListener);
      apiClient.disconnect();
    }

    // Clears the tracked position, the altitude filter and the GPS speed state
    void resetTracking() {
      // Three new altitudes are then needed before altitudeReady, and by then they have replaced
      // every old window slot.
      altitudeSamples = 0;
      altitudeReady = false;
      lastLatitude = 0.0;
      lastLongitude = 0.0;
      elapsedMs = 0;
      distanceMeters = 0;
      // Marks no previous average, so the first new average is not passed to climbTracker.
      lastAvgAltitude = -10000.0;
      final ObdController obdData = (ObdController)listener;
      obdData.speedKnown = false;
      obdData.gpsSpeed = 0;
      obdData.updateGpsFix(false, 0.0);
    }

    /**
     * Static, so it is shared by every instance and stays false after the first store.
     */
    private static boolean firstFix=true;

  @Override
  public void onLocationChanged(Location location) {
    double distanceChange=0;
    double latitude = location.getLatitude();
    double longitude= location.getLongitude();
    Log.d("MGV.LocationService", "onLocationChanged");

    // A previous coordinate of exactly 0.0 counts as no fix, so the first fix adds no distance.
    if ((lastLatitude!=0.0) && (lastLongitude!=0.0)) {
        //using haversine formula
        double dLat = Math.toRadians(lastLatitude-latitude)/2.0;
        double dLon = Math.toRadians(lastLongitude-longitude)/2.0;
        double latCurrent = Math.toRadians(latitude);
        double latPrev = Math.toRadians(lastLatitude);
        double earthRadiusM = 6371009.0; //m
        double a = Math.sin(dLat)*Math.sin(dLat) + Math.sin(dLon)*Math.sin(dLon)*Math.cos(latCurrent)*Math.cos(latPrev);
        double c = 2 * Math.atan2( Math.sqrt(a), Math.sqrt(1-a) );
        distanceChange = earthRadiusM * c;
    }
    lastLatitude = latitude;
    lastLongitude = longitude;

    // When this is null the fix ends here; its time and distance are not added.
    currentPoint = dataStore.buildSnapshot();
    if (currentPoint != null) {
            if (location.hasSpeed()) {
                // m/s × 3.6 gives km/h, truncated; for miles that is divided by 1.609 and
                // truncated again: 25 m/s → 90 km/h → 55 mph.
                displaySpeed = (int) (3.6f * location.getSpeed());
                if (settings.kilometers == false) displaySpeed = (int) (displaySpeed / 1.609);
                final ObdController speedData = (ObdController)listener;
                speedData.speedKnown = true;
                speedData.gpsSpeed = displaySpeed;
                currentPoint.gpsSpeed = displaySpeed;
               }
            else {
                    final ObdController speedData = (ObdController)listener;
                    speedData.speedKnown = false;
                    speedData.gpsSpeed = 0;
                    currentPoint.gpsSpeed = 0;
                }

            //moving average filter
            if (location.hasAltitude()) {
                for (int i = 0; i < altitudeWindowSize - 1; i++)
                altitudeWindow[i] = altitudeWindow[i + 1];
                altitudeWindow[altitudeWindowSize - 1] = location.getAltitude();
                altitudeSamples++;
                // Until three altitudes have arrived, the snapshot's altitude and colour are not
                // set here.
                if (altitudeSamples < altitudeWindowSize) {
                    altitudeReady = false;
                }
                else {
                    altitudeReady = true;
                    altitudeSamples = altitudeWindowSize;
                    currentPoint.altitude = 0.0;
                    for (int i = 0; i < altitudeWindowSize; i++)
                    currentPoint.altitude += altitudeWindow[i];
                        currentPoint.altitude /= altitudeWindowSize;
                        // climbTracker and the ObdController altitude history get meters, before
                        // any conversion to feet.
                        if (lastAvgAltitude != -10000.0) climbTracker.updateEnergy(currentPoint.altitude, lastAvgAltitude);
                           lastAvgAltitude = currentPoint.altitude;
                           final ObdController obdData = (ObdController)listener;
                            obdData.altitudeOld = obdData.altitudePrev;
                            obdData.altitudePrev = currentPoint.altitude;

                        // From here on, altitude is in display units, so min, max and hue use feet
                        // when kilometers is off.
                        if (settings.kilometers == false)  currentPoint.altitude = currentPoint.altitude * 3.28084; // feet
                        if (currentPoint.altitude > maxAltitude) maxAltitude = currentPoint.altitude;
                        if (currentPoint.altitude < minAltitude) minAltitude = currentPoint.altitude;
                        double altitudeOver300 = (currentPoint.altitude - 300.0);
                        // Hue is (altitude − 300) × 4, held to 0–360: 345 gives 180, 300 or less
                        // gives 0, and 390 or more gives 360.
                        float hue = altitudeOver300 < 0? 0: (float) (altitudeOver300 * 4.0);
                        // bad values of altitude close to zero do not affect map color
                        currentPoint.gasEfficiencyColor = Color.HSVToColor(new float[] {hue > 360f? 360f:hue,1f, 1f});
                }
            }

            currentPoint.latitude = latitude;
            currentPoint.longitude = longitude;

            // Trimming runs before the save check on each snapshot fix, so the route holds at most
            // 401 points.
            if ( points.size() > getMaxRoutePoints()) {
                points.remove(0);
                if (maxWarningShown == false) {
                    Toast toast = Toast.makeText(activity, "Maximum route data point reached", Toast.LENGTH_SHORT);
                    maxWarningShown =true;
                    toast.show();
                }
             }
            // Distance is truncated per fix, so steps under 1 m add nothing.
            elapsedMs+=updateIntervalMs;
            distanceMeters+=(int)distanceChange;
            // Stores when elapsed time reaches 5000 ms, when distance reaches 100 m, or, while
            // firstFix is set, on any fix with both coordinates nonzero.
            if ((elapsedMs >= saveIntervalMs) ||
                        (distanceMeters >= saveDistanceM) ||
              (firstFix && !((location.getLatitude() == 0.0) || (location.getLongitude() == 0.0)) ) ) {
                   elapsedMs=0;
                   distanceMeters=0;
                   if (accelCount!=0) {
                     // Reduces to 3600 × mean magnitude ÷ distanceDivisor: a mean of 0.5 with a
                     // divisor of 1000 gives 1.8.
                     currentPoint.acceleration = (float) (1000 / (double)settings.distanceDivisor * 3600 * (accelSum / accelCount) / 1000);
                     accelCount=0;
                     accelSum=0;
                   }
                   if (activity != null) {
                       // Without "google_map", only the latest 10 points are kept: at 10, the
                       // oldest is dropped before the add.
                       if (activity.isPurchased( "google_map")==false)
                           if (points.size() >= 10) points.remove(0);
                       points.add(currentPoint);
                   } else {
                       Log.d("MGV.LocationService", "activity is null");
                   }

                   if ((routeWriter != null) && ( points.isEmpty() ==false ))
                     routeWriter.updateFragMap();

                      if (firstFix == true) {
                        firstFix = false;
                      }
                    }
    }
 }

    public void onDataRefresh() {
    }
    public double getMaxAltitude() {
        return maxAltitude;
    }
    public double getMinAltitude() {
        return minAltitude;
    }

    public boolean isAltitudeReady() {
        return altitudeReady;
    }

    /**
     * Cap used by the trim check in onLocationChanged.
     */
    public int getMaxRoutePoints() {
        return 400;
    }


    /*
     * Called by Location Services when the request to connect the client
     * finishes successfully. At this point, you can request the current
     * location or start periodic updates
     */

    @Override
   	public void onConnected(Bundle dataBundle) {
        // Updates for this request arrive in onLocationChanged.
        com.google.android.gms.location.LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

  @Override
  public void onConnectionSuspended(int cause) {
   }

   @Override
   public void onConnectionFailed(ConnectionResult result) {
       }

/**
 * Built as a field initializer, so it exists before the constructor registers it.
 */
private GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {

  @Override
  public void onGpsStatusChanged(int event) {
      switch (event) {
      case GpsStatus.GPS_EVENT_FIRST_FIX:
        break;

      case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
        @SuppressLint("MissingPermission") GpsStatus status = locationManager.getGpsStatus(null);

      int maxSatellites = status.getMaxSatellites();

      Iterator<GpsSatellite> it = status.getSatellites().iterator();
      int count = 0;

      // Counts the reported satellites, stopping after maxSatellites + 1.
      while (it.hasNext() && count <= maxSatellites) {
        it.next();
        count++;
      }

        break;

      case GpsStatus.GPS_EVENT_STARTED:
        break;

     case GpsStatus.GPS_EVENT_STOPPED:
       break;
     }
   }
};


}
