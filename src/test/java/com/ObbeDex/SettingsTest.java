/*
 * Robolectric tests that drive MainActivity's settings tab through its list rows. Each test checks
 * what a click or selection writes to the shared preferences at once, and what the activity holds
 * only after the tab is left. setUp seeds the "ObbeDexPrefs" file before any activity exists.
 * start() builds the activity, while openSettings, row and box reach a setting's view by its name.
 * leaveSettings switches tabs, and only then do the tests read the applied values. The same fields
 * carry the activity and preferences through each test.
 */
package com.ObbeDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import net.ObbeDex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The settings tab: rows store their values under the names the app reads back, and the values
 * are applied when the tab is left; the PID chooser stops at five; the debug log timer.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;
    private SharedPreferences prefs;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Grants storage, location and Bluetooth permissions before the activity is built, so
        // startup finds them already held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT);
        // The tests read back from this file what the rows store, so it has to be the file the
        // settings rows write to.
        prefs = app.getSharedPreferences("ObbeDexPrefs", Context.MODE_MULTI_PROCESS);
        // the version check and the zip upload go to this machine only
        prefs.edit().putBoolean("Agreement", true).putBoolean("requiredHW", true)
                .putString("versionCheckUrl", "http://127.0.0.1:9/info.json")
                .putString("zipUploadUrl", "http://127.0.0.1:9").commit();
    }

    private void start() {
        // setup() takes the activity through its start lifecycle; the short idle then runs what
        // that start posted to the main looper.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        // Advances the main looper's clock by 50 ms and runs only tasks due in that window; longer
        // delays, such as the debug timer's, need their own idleFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Opens the Settings tab, as the other tests that turn a row on do too. */
    static SettingsFragment openSettings(MainActivity activity) {
        // Tab index 3 is the settings tab; a null from the label2 tag lookup means switching tabs
        // did not add the fragment.
        activity.getActionBar().setSelectedNavigationItem(3);
        idle();
        SettingsFragment fragment = (SettingsFragment) activity.getFragmentManager()
                .findFragmentByTag(activity.getString(R.string.label2));
        assertNotNull(fragment);
        return fragment;
    }

    /** Back to the connection tab: the settings are applied. */
    static void leaveSettings(MainActivity activity) {
        // Switching to another tab is what applies the settings, so tests read applied values only
        // after this call.
        activity.getActionBar().setSelectedNavigationItem(4);
        idle();
    }

    /** The row of the named setting, as the tab's list draws it. */
    private static View row(SettingsFragment fragment, String name) {
        ListView list = fragment.getListView();
        for (int i = 0; i < fragment.adapter.getCount(); i++) {
            if (((ItemInfo) fragment.adapter.getItem(i)).getName().equals(name)) {
                // Converts an adapter position to a child index, e.g. item 5 with first visible 2
                // is child 3; an on-screen row is returned so clicks reach the view the list
                // shows.
                int shown = i - list.getFirstVisiblePosition();
                if (shown >= 0 && shown < list.getChildCount())
                    return list.getChildAt(shown);
                // An off-screen row is built fresh with no recycled view and is not attached to
                // the list.
                return fragment.adapter.getView(i, null, list);
            }
        }
        throw new AssertionError("no row " + name);
    }

    static CheckBox box(SettingsFragment fragment, String name) {
        return (CheckBox) row(fragment, name).findViewById(R.id.ListcheckBox1);
    }

    @Test
    public void checkboxRowStoresAndApplies() {
        start();
        assertFalse(activity.settings.celsius);
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Keep-screen-on starts set, matching the Screen timeout box starting checked.
        assertTrue((activity.getWindow().getAttributes().flags & keepOn) != 0);

        SettingsFragment fragment = openSettings(activity);
        CheckBox celsius = box(fragment, "Celsius");
        assertFalse(celsius.isChecked());
        celsius.performClick();
        CheckBox timeout = box(fragment, "Screen timeout");
        assertTrue(timeout.isChecked());
        timeout.performClick();
        idle();
        // Read before leaving the tab: the rows store at once even though nothing is applied yet.
        assertTrue(prefs.getBoolean("Celsius", false));
        assertFalse(prefs.getBoolean("Screen timeout", true));

        leaveSettings(activity);
        assertTrue(activity.settings.celsius);
        // Unchecking Screen timeout clears the keep-screen-on flag once the settings are applied.
        assertTrue((activity.getWindow().getAttributes().flags & keepOn) == 0);
    }

    @Test
    public void spinnerRowStoresAndApplies() {
        start();
        // Default capacity 16.5 goes with spinner position 1, which is also the default the test
        // assumes for the stored integer.
        assertEquals(16.5, activity.settings.batteryCapacity, 0.001);
        SettingsFragment fragment = openSettings(activity);

        Spinner capacity = (Spinner) row(fragment, "Model Year 2010-2012").findViewById(R.id.spinner1);
        assertEquals(1, capacity.getSelectedItemPosition());
        capacity.setSelection(3);
        Spinner layout = (Spinner) row(fragment, "Statistics tab layout").findViewById(R.id.spinner1);
        layout.setSelection(2);
        idle();
        assertEquals(3, prefs.getInt("Battery Capacity", 1));
        assertEquals(2, prefs.getInt("Landscape Statistics Layout", 0));

        leaveSettings(activity);
        // Stored position 3 applies as 18.4 kWh; usable 13.8 is 0.75 of that, since 18.4 × 0.75 =
        // 13.8.
        assertEquals(18.4, activity.settings.batteryCapacity, 0.001);
        assertEquals(13.8, activity.settings.getUsableBatteryKwh(), 0.001);
        assertEquals(2, activity.settings.getLandscapeStatisticsLayout());
    }

    @Test
    public void nightModeRowReadsTheNameItStores() {
        // Night mode and Dark layout disagree here, so an unchecked box shows the row reads "Night
        // mode" and not "Dark layout".
        prefs.edit().putBoolean("Night mode", false).putBoolean("Dark layout", true)
                .putBoolean("Email debug log", true).commit();
        start();
        SettingsFragment fragment = openSettings(activity);
        CheckBox night = box(fragment, "Night mode");
        assertFalse(night.isChecked());
        assertTrue(((TextView) row(fragment, "Email debug log").findViewById(R.id.ListtextView1))
                .getText().toString().startsWith("Email debug log"));
        assertTrue(box(fragment, "Email debug log").isChecked());

        night.performClick();
        idle();
        assertTrue(prefs.getBoolean("Night mode", false));
        leaveSettings(activity);
        // Reopening builds the row from the stored value, so checked here means the stored name is
        // the one read.
        fragment = openSettings(activity);
        assertTrue(box(fragment, "Night mode").isChecked());
    }

    @Test
    public void pidsToDisplayLimitedToFive() {
        start();
        SettingsFragment fragment = openSettings(activity);
        box(fragment, "PIDs to display").performClick();
        idle();
        // The PIDs to display row opens its chooser as an AlertDialog; the latest dialog is that
        // chooser.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        ListView list = dialog.getListView();
        ObdController controller = activity.obdController;
        // With five or fewer slots the limit could not be reached, so the test needs more.
        assertTrue(controller.slotLabels.length > 5);

        // Uncheck everything first, then check every slot: only five stay checked.
        for (int i = 0; i < controller.slotLabels.length; i++) {
            // Only checked items are clicked, so each click turns one off and none turns on.
            if (list.isItemChecked(i))
                list.performItemClick(null, i, i);
        }
        assertEquals(0, controller.slotCount);
        // unchecking the clutch slip also switches off its companions
        assertFalse(controller.pids[ObdController.CLUTCH_C1].enabled || controller.pids[ObdController.CLUTCH_C3].enabled);
        // Checking in order: once five are on, further checks are refused, which is why only slots
        // 0 to 4 end up selected.
        for (int i = 0; i < controller.slotLabels.length; i++) {
            list.performItemClick(null, i, i);
            idle();
            assertTrue(controller.slotCount <= 5);
        }
        assertEquals(5, controller.slotCount);
        assertTrue(controller.pids[ObdController.CLUTCH_C1].enabled && controller.pids[ObdController.CLUTCH_C3].enabled);
        int checked = 0;
        for (int i = 0; i < controller.slotLabels.length; i++) {
            if (list.isItemChecked(i))
                checked++;
            assertEquals(i < 5, controller.slotSelected[i]);
        }
        assertEquals(5, checked);
        // 0x1f is 0b11111, one bit each for slots 0 to 4, both in the applied settings and in
        // "PIDMask".
        assertEquals(0x1f, activity.settings.pidMask);
        assertEquals(0x1f, prefs.getInt("PIDMask", -1));
    }

    @Test
    public void mapMyRouteRowAsksForTheAgreement() {
        start();
        SettingsFragment fragment = openSettings(activity);
        CheckBox route = box(fragment, "Map my Route");
        // Turning the row on shows the agreement dialog first; only AAAgreed stores true.
        route.performClick();
        assertTrue(fragment.analyticsDialog.isShowing());
        fragment.analyticsDialog.findViewById(R.id.AAAgreed).performClick();
        idle();
        assertFalse(fragment.analyticsDialog.isShowing());
        assertTrue(prefs.getBoolean("Map my Route", false));

        // Off, then on again, which opens the dialog once more; Cancel must then store false and
        // leave the box unchecked.
        route.performClick();
        route.performClick();
        fragment.analyticsDialog.findViewById(R.id.AACancel).performClick();
        idle();
        assertFalse(fragment.analyticsDialog.isShowing());
        assertFalse(prefs.getBoolean("Map my Route", true));
        assertFalse(box(fragment, "Map my Route").isChecked());
    }

    @Test
    public void debugLogFlushedOnTimerAndClosedPastLimit() throws Exception {
        start();
        File log = new File(Environment.getExternalStorageDirectory(), "ObbeDex/OBD_Debug_Log.txt");
        assertTrue(activity.logger.debugOpen);
        assertTrue(activity.debugTimerActive);
        activity.logger.writeDebug("settings-test marker\n");
        // Written text stays buffered until the timer flushes it, so the file does not have it
        // yet.
        assertFalse(read(log).contains("settings-test marker"));

        // Idling just past the first delay runs the first flush, and the log stays open afterward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(activity.debugTimerDelayMs + 100));
        assertTrue(read(log).contains("settings-test marker"));
        assertTrue(activity.logger.debugOpen);

        // Two extra intervals beyond the limit make sure the tick that passes the limit has run
        // and closed the file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(activity.debugTimerLimitMs
                + 2L * activity.debugTimerIntervalMs));
        assertTrue(read(log).contains("End of Debug timer.Closing file"));
        assertFalse(activity.logger.debugOpen);
        assertFalse(activity.debugTimerActive);
        activity.logger.writeDebug("after close\n");
        // Once closed, the logger drops writes instead of reopening the file.
        assertFalse(read(log).contains("after close"));
    }

    @Test
    public void savedPrefsAreRestored() throws Exception {
        File dat = new File(Environment.getExternalStorageDirectory(), "ObbeDex/prefs.dat");
        dat.getParentFile().mkdirs();
        // createNewFile returning true shows prefs.dat was absent, so only this run's pause can
        // have filled it.
        assertTrue(dat.createNewFile());
        prefs.edit().putBoolean("Celsius", true).putInt("Battery Capacity", 3).commit();
        // The values present at pause (Celsius true, capacity 3) are what restorePrefs must bring
        // back after they are overwritten below.
        activity = Robolectric.buildActivity(MainActivity.class).setup().pause().get();
        prefs.edit().putBoolean("Celsius", false).putInt("Battery Capacity", 1).commit();

        assertTrue(activity.settingsStore.restorePrefs());
        assertTrue(prefs.getBoolean("Celsius", false));
        assertEquals(3, prefs.getInt("Battery Capacity", 1));
    }

    private static String read(File f) throws Exception {
        // A missing log reads as empty, so the contains checks fail instead of throwing.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }
}
