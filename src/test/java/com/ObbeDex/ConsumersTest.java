/*
 * Robolectric checks that feed OBD reply strings straight into the activity's
 * obdController.onReceive and then read the results where the app shows or keeps them: fragment
 * views, a dialog, a capturing web view, the database, a CSV file, the sound pool and route
 * snapshots. Each test first sets shared preferences so that the disclaimer and hardware prompts
 * are skipped and network URLs point at an unreachable local port. It then starts MainActivity,
 * runs the main looper so that posted work finishes, and selects the tab under test. A reply that
 * starts with "62 43 0D" closes a cycle, so values fed before it are decoded together.
 */
package com.ObbeDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import net.ObbeDex.R;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;

/**
 * Where the decoded values go: the cell chart, the charging window, the statistics page, the
 * database, the friction-brake sound and the route points. Replies are fed the way the demo
 * mode feeds them, through onReceive.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsumersTest {
    /**
     * Opened in setUp and written again by tests that need a flag or value in place before start()
     * builds the activity.
     */
    private SharedPreferences prefs;
    private MainActivity activity;

    /**
     * Agreement and requiredHW set to true skip both startup dialogs, which would otherwise sit
     * over the tabs; the two URLs point at port 9 on the local machine, so those requests cannot
     * reach a server.
     */
    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        prefs = app.getSharedPreferences("ObbeDexPrefs", Context.MODE_MULTI_PROCESS);
        prefs.edit().putBoolean("Agreement", true).putBoolean("requiredHW", true)
                .putString("versionCheckUrl", "http://127.0.0.1:9/info.json")
                .putString("zipUploadUrl", "http://127.0.0.1:9").commit();
    }

    @After
    public void tearDown() {
        // Clears the products granted with BillingClient.own, so a purchase made in one test does
        // not unlock features in the next.
        BillingClient.reset();
    }

    private void start() {
        // Builds a new activity each time it is called, which lets a test start a second time to
        // check what survives a restart.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Switching the tab queues a fragment transaction; the idle afterwards runs it, so the
     * fragment and its views exist when the test looks them up.
     */
    private void tab(int index) {
        activity.getActionBar().setSelectedNavigationItem(index);
        idle();
    }

    /**
     * Calls the receive path with no Bluetooth link, one string per reply, in the order given.
     */
    private void feed(String... replies) throws JSONException {
        for (String reply : replies)
            activity.obdController.onReceive(reply);
    }

    /** Battery 370.00 V and the given current, SOC byte, battery temperature; then the cycle closes. */
    private void cycle(String amps, String soc, String batTemp) throws JSONException {
        // The closing reply 90 88 is 0x9088 = 37000, read as 370.00 V in 0.01 V steps. The current
        // is in 0.1 A steps: 00 64 = 100 gives 10.0 A, FF 9C = -100 gives 10.0 A charging, 00 C8 =
        // 200 gives 20.0 A. The battery temperature byte carries an offset of 40: 41 = 65 gives 25
        // C, 4B = 75 gives 35 C.
        feed("41 5B " + soc, "62 43 02 " + batTemp, "62 43 0C " + amps, "62 43 0D 90 88");
    }

    @Test
    public void cellsReachTheChartWithMinAvgMax() throws Exception {
        // The cell page is bought before the activity starts, so the BattCell fragment comes up
        // with its data store.
        BillingClient.own("bat_cell_mon");
        start();
        tab(2);
        BatteryCellFragment cells = (BatteryCellFragment) activity.getFragmentManager().findFragmentByTag("BattCell");
        assertNotNull(cells.dataStore);
        for (int cell = 1; cell <= 96; cell++) {
            // 3.750 V, cell 10 3.600 V, cell 20 3.900 V
            String mv = cell == 10 ? "0E 10" : cell == 20 ? "0F 3C" : "0E A6";
            // Cell n is sent as 0x80 + n, so cell 1 is 81 and cell 96 is E0. Voltages are in
            // millivolts: 0E A6 = 3750, 0E 10 = 3600, 0F 3C = 3900.
            feed(String.format("62 41 %02X %s>", 0x80 + cell, mv));
        }
        // After the full pass, pids[52] holds the lowest cell, 3.6 V.
        assertEquals(3.6, activity.obdController.pids[52].value, 1e-9);
        TextView details = cells.rootView.findViewById(R.id.BattDetails);
        // The spread is max minus min: 3900 - 3600 = 300 mV. The average is exactly 3.750, because
        // the cells at 3600 and 3900 offset each other around the 94 cells at 3750.
        assertEquals("min/avg/max=3.600(#10) 3.750 3.900(#20)  (300 mV)", details.getText().toString());
        // the next pass: cell 1 is the lowest, cell 40 the highest; the line follows the bars
        for (int cell = 1; cell <= 96; cell++) {
            String mv = cell == 1 ? "0E 47" : cell == 40 ? "0F 15" : "0E A6";
            feed(String.format("62 41 %02X %s>", 0x80 + cell, mv));
        }
        // The new values are 0E 47 = 3655 and 0F 15 = 3861, so the spread is 3861 - 3655 = 206 mV.
        // The line now names cells #1 and #40, which shows the details text is recomputed on each
        // pass.
        assertEquals("min/avg/max=3.655(#1) 3.758 3.861(#40)  (206 mV)", details.getText().toString());
    }

    @Test
    public void chargingWindowShowsFiguresFromReplies() throws Exception {
        start();
        tab(0);
        // The dialog is opened through the dashboard's menu handler, as the user would open it.
        activity.dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.action_show_charging_window));
        idle();
        ChargingDialog dialog = (ChargingDialog) activity.getFragmentManager().findFragmentByTag("ChargingDialog");
        assertTrue(dialog.getDialog().isShowing());
        // charging at 10.0 A (FF 9C), usable SOC about 38 %
        cycle("FF 9C", "6F", "49");
        cycle("FF 9C", "6F", "49");
        assertEquals("Charging Voltage: 370.0V", dialog.voltageView.getText().toString());
        assertEquals("Charging Current: 10.0A", dialog.currentView.getText().toString());
        // The power is the decoded voltage times the current: 370.0 V x 10.0 A = 3700.0 W.
        assertEquals("Charging Power: 3700.0W", dialog.powerView.getText().toString());
        // Only the hh:mm shape of the two time estimates is checked, because their values depend
        // on the clock.
        assertTrue(dialog.fullChargeView.getText().toString().matches("Full charge: \\d\\d:\\d\\d"));
        assertTrue(dialog.eightyPercentView.getText().toString().matches("80% charge: \\d\\d:\\d\\d"));
    }

    @Test
    public void histogramsAndLayoutReachTheStatisticsPage() throws Exception {
        // Stored before start(), so the statistics page is given layout 2 once it loads.
        prefs.edit().putInt("Landscape Statistics Layout", 2).commit();
        start();
        // usable SOC (70.2 - 18.8) / 65 = 79 % in the 70 % bin, engine off, three cycles
        for (int i = 0; i < 4; i++)
            cycle("00 64", "B3", "49");
        // The cycles are fed before the Statistics tab opens, so the page must receive the counts
        // collected up to then.
        tab(1);
        // the page has loaded: the web view tells its client; what the page is sent is kept
        WebView page = activity.statistics.webView;
        java.util.List<String> sent = new java.util.ArrayList<>();
        // The fragment sends its messages through the field, not through the page that loaded, so
        // swapping in a subclass that records URLs captures what would have been sent.
        activity.statistics.webView = new WebView(activity) {
            @Override
            public void loadUrl(String url) {
                sent.add(url);
            }
        };
        // The load is finished on the original page, which still holds the fragment's client.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertTrue(sent.contains("javascript:onmessage('2','LandscapeStatisticsLayout');"));
        // The histogram is the last message sent, after the layout message.
        String url = sent.get(sent.size() - 1);
        assertTrue(url, url.startsWith("javascript:onmessage('[0,0,"));
        // The fragment expects a count of 3 in the 70 bin and nothing in the 80 bin, matching the
        // three cycles at 79 % usable.
        assertTrue(url, url.contains(",70,3,0,80,0,0,"));
        assertTrue(url, url.endsWith("','SocUsableHistogram');"));
    }

    @Test
    public void dailyAverageIsStoredExportedAndImported() throws Exception {
        start();
        PidDatabase store = activity.getDatabase();
        assertTrue(store.isOpen());
        // battery 25 C (41) then 35 C (4B)
        cycle("00 64", "B3", "41");
        cycle("00 64", "B3", "4B");
        cycle("00 64", "B3", "4B");
        // Finishing the delta writes the day's temperature value to the database.
        activity.obdController.finishDelta();
        int pid = activity.obdController.pids[ObdController.BAT_TEMP].pid;
        PidRecord record = store.getLastRecord(pid);
        // The stored value for readings of 25 C and 35 C is 30.
        assertEquals(30, record.getValue(), 1e-4);

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "export.db");
        // Request code 2 with a file URI exports the database to that file.
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertTrue(file.length() > 0);
        // The row is overwritten so that the import after it must bring back 30 from the exported
        // file.
        store.updateValue(record.getRowId(), pid, 99);
        assertEquals(99, store.getLastRecord(pid).getValue(), 1e-4);
        // Request code 1 with the same URI imports the file back over the changed row.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(30, store.getLastRecord(pid).getValue(), 1e-4);
        store.close();
        assertFalse(store.isOpen());

        // after a restart the same day the day's row is updated, not added again
        start();
        cycle("00 64", "B3", "4B");
        cycle("00 64", "B3", "4B");
        activity.obdController.finishDelta();
        store = activity.getDatabase();
        // The day already has a row, so the restart updates it to 35 and does not add a second
        // one.
        assertEquals(1, store.getRecords(pid).size());
        assertEquals(35, store.getLastRecord(pid).getValue(), 1e-4);
    }

    @Test
    public void savePidsOpensTheCsvLogAndWritesRows() throws Exception {
        prefs.edit().putBoolean("Save PIDs", true).commit();
        start();
        // The CSV log opens only after the exit delay, so the looper is advanced by that long
        // first.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(activity.exitDelayMs));
        assertTrue(activity.logger.csvOpen);
        // engine off, then running: each row holds its own cycle's rpm
        feed("41 0C 00 00", "62 43 0D 90 88", "41 0C 0D 75", "62 43 0D 90 88", "41 0C 00 00");
        activity.logger.closeCsvLog();
        File[] logs = new File(android.os.Environment.getExternalStorageDirectory(), "ObbeDex")
                .listFiles((dir, name) -> name.startsWith("OBD_PIDS_"));
        java.util.List<String> lines = java.nio.file.Files.readAllLines(logs[0].toPath());
        assertTrue(lines.get(0), lines.get(0).startsWith("TimeStamp") && lines.get(0).contains("HV_BATTERY_VOLTAGE"));
        // One header line and one row for each of the two closed cycles.
        assertEquals(3, lines.size());
        int rpm = java.util.Arrays.asList(lines.get(0).split(",")).indexOf("ENGINE_RPM");
        assertEquals("0.0", lines.get(1).split(",")[rpm]);
        assertEquals("861.25", lines.get(2).split(",")[rpm]);
        // The row carries the 370.0 V decoded from the closing reply.
        assertTrue(lines.get(2), lines.get(2).contains("370.0"));
    }

    @Test
    public void frictionBrakeSoundPlaysOnceOnEngagement() throws Exception {
        prefs.edit().putBoolean("Play sound", true).commit();
        start();
        ShadowSoundPool pool = shadowOf(activity.audio.soundPool);
        // The sound counts as loaded only after this, so playback is possible.
        pool.notifyResourceLoaded(R.raw.atone, true);
        // 40 km/h, brakes 0, then engaged (20) for two cycles
        String[] brakes = {"00", "14", "14", "14"};
        for (String brake : brakes)
            feed("41 0D 28", "62 43 07 " + brake);
        // Three feeds with the brakes engaged, one playback: the sound plays on the change to
        // engaged, not on every reply.
        assertEquals(1, pool.getResourcePlaybacks(R.raw.atone).size());
    }

    @Test
    public void snapshotCarriesTheDecodedPower() throws Exception {
        start();
        // 370.00 V x 20.0 A = 7.4 kW
        cycle("00 C8", "B3", "49");
        cycle("00 C8", "B3", "49");
        // The snapshot is the point the route would store, built from the decoded values.
        GeoBounds point = activity.obdController.buildSnapshot();
        assertEquals(7.4, point.power, 1e-6);
        assertTrue(point.instEfficiency >= 0);
    }

    @Test
    public void settingsJsonIsReadFromTheFirstStart() throws Exception {
        File dir = new File(android.os.Environment.getExternalStorageDirectory(), "ObbeDex");
        dir.mkdirs();
        File json = new File(dir, "settings.json");
        // The settings file is written before the first start, so its values are in place when the
        // activity reads it.
        java.nio.file.Files.write(json.toPath(), "{\"FrictionBrakeSound\":\"horn.mp3\",\"FrictionBrakeSpeed\":30}".getBytes());
        start();
        assertEquals(30, activity.settingsStore.frictionBrakeLevel);
        // Starting the activity also writes an example settings file beside the real one.
        assertTrue(new File(dir, "settingsExample.json.txt").length() > 0);

        // without FrictionBrakeSpeed the default level stays
        java.nio.file.Files.write(json.toPath(), "{\"FrictionBrakeSound\":\"horn.mp3\"}".getBytes());
        start();
        // 7 is the level used when the file gives no FrictionBrakeSpeed.
        assertEquals(7, activity.settingsStore.frictionBrakeLevel);
    }

    @Test
    public void savePidsWithoutItsFolderOpensNoLogAndGoesOn() throws Exception {
        // a file stands where the ObbeDex folder should be
        assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "ObbeDex").createNewFile());
        prefs.edit().putBoolean("Save PIDs", true).commit();
        start();
        // Waits past the exit delay and one debug timer interval, so the attempt to open the log
        // has run and has failed without stopping the activity.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(activity.exitDelayMs + activity.debugTimerIntervalMs));
        assertFalse(activity.logger.csvOpen);
    }
}
