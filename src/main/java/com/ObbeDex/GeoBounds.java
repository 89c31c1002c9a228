/*
 * Serializable holder of public fields: a latitude/longitude box, zoom and indices, and one
 * position with readings such as speed, altitude, heading, power and efficiency. getLatLng turns
 * the position into a Maps LatLng.
 */
package com.ObbeDex;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * One point of the route: its position and the values recorded there.
 */
public class GeoBounds implements Serializable {
    public double minLongitude;
    public double maxLongitude;
    public double minLatitude;
    public double maxLatitude;
    public int zoom;
    public int pointIndex;
    public int index;
    public int speed;
    public double distance;
    public double elapsed;
    public double altitude;
    public double longitude;
    public double latitude;
    public float heading;
    public double time;
    public int sampleCount;
    public float gpsSpeed;
    public double acceleration;
    public int gasEfficiencyColor;
    public double power;
    public double instEfficiency;
    public double avgEfficiency;

    /**
     * The box starts inverted, with mins at 10000 and maxes at -10000, both outside any valid
     * latitude or longitude.
     */
    GeoBounds() {
        minLongitude = minLatitude = 10000;
        maxLongitude = maxLatitude = -10000;
    }

    public LatLng getLatLng(){
        return new LatLng(latitude, longitude);
    }
}
