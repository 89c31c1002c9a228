/*
 * Robolectric checks for the Maps tab, driven by GPS fixes fed through the shadow location
 * manager. setUp stores preferences that skip the startup dialogs, grants location, turns the GPS
 * provider on, starts MainActivity and selects tab 6, which yields the fragment under test. fix()
 * sends each point a set distance north of the one before and then runs the looper, so the
 * activity's route and the fragment's polylines, markers, camera and altitude chart are updated
 * before any assertion. buyMaps unlocks the features behind a purchase, and a test calls it before
 * it opens the layer dialog or the metrics toggle.
 */
package com.ObbeDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.android.billingclient.api.BillingClient;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import net.ObbeDex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;

/** The Maps tab, driven by GPS fixes fed through the location manager. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {
    /**
     * Built in setUp with the Maps tab already selected.
     */
    private MainActivity activity;
    private MapFragment2 maps;
    /**
     * The system location service; its shadow is used to enable GPS and to deliver each fix.
     */
    private LocationManager locationManager;
    /**
     * Counts the fixes sent so far; fix() uses it to place and time each new point.
     */
    private int fixes;

    @Before
    public void setUp() {
        // Clears purchases left by an earlier test, so every test starts without google_map.
        BillingClient.reset();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("ObbeDexPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("Agreement", true).putBoolean("requiredHW", true)
                .putString("versionCheckUrl", "http://127.0.0.1:9/info.json")
                .putString("zipUploadUrl", "http://127.0.0.1:9").commit();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 6 is the Maps tab.
        activity.getActionBar().setSelectedNavigationItem(6);
        idle();
        maps = (MapFragment2) activity.getFragmentManager().findFragmentByTag("Maps");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One fix 0.002 degrees (about 220 m) north of the last, 5 s later, climbing 10 m. */
    private void fix() {
        // Latitude, altitude and both times all grow with this count, so successive fixes differ
        // and never repeat.
        fixes++;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.0 + 0.002 * fixes);
        location.setLongitude(5.0);
        location.setAltitude(100 + 10 * fixes);
        location.setSpeed(20f);
        location.setTime(1_000_000L + 5000L * fixes);
        // The elapsed realtime is given in nanoseconds: the same millisecond time times 1,000,000.
        location.setElapsedRealtimeNanos((1_000_000L + 5000L * fixes) * 1_000_000L);
        shadowOf(locationManager).simulateLocation(location);
        idle();
    }

    /** The store sells "google_map" to this user: More and Metrics become usable. */
    private void buyMaps() {
        // The idle lets the purchase reach the fragment before it enables its buttons.
        BillingClient.own("google_map");
        idle();
    }

    private List<GeoBounds> route() {
        // Returns the activity's list itself, so tests can read it and change it directly.
        return activity.getItems();
    }

    @Test
    public void routeGrowsAndIsCappedWithoutPurchase() {
        fix();
        fix();
        // The size after two fixes is taken as the base, so only the growth from the third fix
        // onward is checked.
        int size = route().size();
        fix();
        assertEquals(size + 1, route().size());
        for (int i = 0; i < 15; i++) fix();
        // Without a purchase the route keeps 10 points, and the newest stays last: after 18 fixes
        // point 9 has latitude 52.0 + 0.002 x 18.
        assertEquals(10, route().size());
        assertEquals(52.0 + 0.002 * fixes, route().get(9).latitude, 1e-9);
        int drawn = maps.googleMap.getPolylines().size();
        // The route's points are drawn as polylines, at least one and fewer than the 10 points.
        assertTrue(drawn > 0 && drawn < 10);
    }

    @Test
    public void layerChangeRecoloursOnDismiss() {
        for (int i = 0; i < 4; i++) fix();
        buyMaps();
        // The layer dialog opens from the More button, which the purchase enabled.
        maps.moreButton.performClick();
        ((RadioGroup) maps.layerDialog.findViewById(R.id.radioGroupOverlay)).check(R.id.radioButtonSpeedOverlay);
        // The new layer is stored and the route recoloured when the dialog is dismissed, not when
        // the radio button changes.
        maps.layerDialog.dismiss();
        idle();
        assertEquals(R.id.radioButtonSpeedOverlay, maps.prefs.getInt("MapsLayer", 0));
        List<Polyline> lines = maps.googleMap.getPolylines();
        assertEquals(route().size(), lines.size());
        for (int i = 0; i < lines.size(); i++) {
            // Every segment must have its point's speed colour; the check against the efficiency
            // colour shows the efficiency layer is no longer in use.
            assertEquals(maps.speedColor(route().get(i).speed), lines.get(i).getColor());
            assertNotEquals(maps.efficiencyColor(route().get(i).avgEfficiency), lines.get(i).getColor());
        }
    }

    @Test
    public void markerAddedAtNearestPointAndRemoved() {
        for (int i = 0; i < 4; i++) fix();
        GeoBounds point = route().get(1);
        GoogleMap map = maps.googleMap;
        // The click falls 0.0004 and 0.0003 degrees from point 1, while the other points are 0.002
        // degrees away, so point 1 is the nearest.
        map.getOnMapClickListener().onMapClick(new LatLng(point.latitude + 0.0004, point.longitude - 0.0003));
        assertEquals(1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        assertEquals(point.getLatLng(), marker.getPosition());
        assertTrue(marker.getSnippet().contains("GPS speed:"));
        assertEquals(marker, maps.markers.get(0));
        // Clicking the marker's info window removes it from both the map and the fragment's list.
        map.getOnInfoWindowClickListener().onInfoWindowClick(marker);
        assertTrue(map.getMarkers().isEmpty());
        assertTrue(maps.markers.isEmpty());
    }

    @Test
    public void followMovesCameraToEachNewPoint() {
        for (int i = 0; i < 3; i++) fix();
        // The toggle takes effect for later fixes, so the camera is checked after each new point.
        maps.autoCenterToggle.performClick();
        fix();
        assertEquals(route().get(route().size() - 1).getLatLng(), maps.googleMap.getCameraPosition().target);
        fix();
        assertEquals(route().get(route().size() - 1).getLatLng(), maps.googleMap.getCameraPosition().target);
    }

    @Test
    public void histogramAndLegendAreDrawn() {
        // Legend: red at the top, green at the bottom.
        int top = maps.legendPainter.bitmap.getPixel(40, 0);
        int bottom = maps.legendPainter.bitmap.getPixel(40, maps.legendPainter.halfHeight - 1);
        assertEquals(255, Color.red(top));
        assertEquals(255, Color.green(bottom));
        for (int i = 0; i < 4; i++) fix();
        buyMaps();
        maps.moreButton.performClick();
        ((CheckBox) maps.layerDialog.findViewById(R.id.checkBoxAltitudeHistogramOverlay)).performClick();
        maps.layerDialog.dismiss();
        idle();
        assertTrue(maps.prefs.getBoolean("altitudeHistogram", false));
        AltitudeHistogram chart = maps.altitudeChart;
        float before = chart.positionX;
        fix();
        // Each new point moves the drawing position to the right by one step.
        assertEquals(before + chart.stepSize, chart.positionX, 0.01);
        // The bar just drawn lies one step left of the new position; its pixel at half the graph
        // height must not be transparent.
        int x = (int) chart.positionX - chart.stepSize;
        assertTrue(Color.alpha(chart.bitmap.getPixel(x, (int) chart.graphHeight / 2)) > 0);
        // The route fills up to its cap, then drops its oldest point for each new one: the newest
        // bar stays inside the graph.
        List<GeoBounds> r = route();
        for (int i = 0; i < 410; i++) {
            // Removing the oldest point while the size is over the cap, before adding a copy of
            // the newest, keeps the list at the cap plus one; 410 updates check that the position
            // stays inside the graph.
            if (r.size() > activity.getLocationService().getMaxRoutePoints()) r.remove(0);
            r.add(r.get(r.size() - 1));
            maps.updateFragMap();
        }
        assertTrue(chart.positionX <= chart.graphWidth);
    }

    @Test
    public void metricsOverlayShowsPowerWhenOn() {
        buyMaps();
        // The metrics toggle is enabled only after google_map is owned.
        assertTrue(maps.metricsToggle.isEnabled());
        maps.metricsToggle.performClick();
        assertEquals(View.VISIBLE, maps.metricsOverlay.imageView.getVisibility());
        activity.obdController.onPowerUpdate(5000);
        // A copy is taken because the overlay redraws into the same bitmap.
        Bitmap fiveKw = maps.metricsOverlay.bitmap.copy(Bitmap.Config.ARGB_8888, false);
        activity.obdController.onPowerUpdate(12000);
        assertTrue(maps.metricsOverlay.visible);
        // A different power value must change the drawing.
        assertTrue(!fiveKw.sameAs(maps.metricsOverlay.bitmap));
        maps.metricsToggle.performClick();
        // A second click hides the overlay as INVISIBLE, so it keeps its place in the layout.
        assertEquals(View.INVISIBLE, maps.metricsOverlay.imageView.getVisibility());
    }

    /** Moving the lower bar of the instant efficiency layer shows the value it stores. */
    @Test
    public void lowerSeekBarShowsInstantEfficiencyBound() {
        buyMaps();
        maps.moreButton.performClick();
        ((RadioGroup) maps.layerDialog.findViewById(R.id.radioGroupOverlay)).check(R.id.radioButtonInstantEfficiencyOverlay);
        SeekBar lower = (SeekBar) maps.layerDialog.findViewById(R.id.sbSensitivity);
        // The new value always differs from the current one, so the bar's change listener runs.
        lower.setProgress(lower.getProgress() == 50 ? 80 : 50);
        assertEquals(String.valueOf(maps.instEfficiencyLower), maps.lowerValueText.getText().toString());
        // The value shown is also the value stored under the layer's lower-bound key.
        assertEquals(maps.instEfficiencyLower, maps.prefs.getInt(maps.instEfficiencyLowerKey, -1));
    }

    /** Location denied: the map keeps its my-location layer off; granted later, fixes are taken. */
    @Test
    public void deniedLocationThenGrantedDoesNotCrash() {
        Application app = RuntimeEnvironment.getApplication();
        // Location is denied before the map becomes ready, so the fragment must leave its
        // my-location layer off.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        GoogleMap map = new GoogleMap();
        maps.onMapReady(map);
        buyMaps();
        maps.metricsToggle.performClick();
        activity.obdController.onPowerUpdate(5000);
        assertFalse(map.isMyLocationEnabled());
        // A second service is built while access is still denied; permission is granted only
        // afterwards, before connect.
        LocationService service = new LocationService(activity, locationManager, activity.obdController,
                activity.settings, activity.obdController.climbTracker);
        service.setListener(activity.obdController);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        service.connect();
        idle();
        for (int i = 0; i < 3; i++) fix();
        // Three fixes after connecting are enough for the new service to report altitude as ready.
        assertTrue(service.isAltitudeReady());
    }

    /** The old activity's sensor listener and location updates go with it. */
    @Test
    public void recreateKeepsRunningAndReleasesOldActivity() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // A linear-acceleration sensor is added so the activity's sensor listener can register and
        // be checked.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity old = controller.get();
        old.getActionBar().setSelectedNavigationItem(6);
        idle();
        // The old activity's location services are registered for sensor events.
        assertTrue(shadowOf(sensors).hasListener(old.locationServices));
        controller.recreate();
        idle();
        // After the recreate the old listener is gone.
        assertFalse(shadowOf(sensors).hasListener(old.locationServices));
        int size = old.getItems().size();
        fix();
        fix();
        // Fixes after the recreate no longer reach the old activity's route.
        assertEquals(size, old.getItems().size());
    }
}
