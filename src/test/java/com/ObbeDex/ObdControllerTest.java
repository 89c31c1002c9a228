/*
 * Exercises MainActivity's OBD connection under Robolectric, with an Elm327Adapter answering over
 * a loopback socket or over a shadowed Bluetooth socket, and checks the decoded values in the
 * settings JSON and in ObdController's pids array. Each test writes preferences first, then builds
 * the activity with start(), so the activity sees those preferences when it is created. Replies
 * arrive on background threads, so waitFor keeps idling the main looper until a condition holds.
 * The static socket and reader flag of BluetoothFragment are shared between tests: setUp clears
 * the socket, and tearDown waits for the reader to stop.
 */
package com.ObbeDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;

import com.elm327.Elm327Adapter;

import net.ObbeDex.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The controller with the ELM327 stand-in: handshake over Wi-Fi and Bluetooth, polling and
 * decoding into the dashboard objects, the retry of an unanswered request, NO DATA, demo mode.
 */
@RunWith(RobolectricTestRunner.class)
public class ObdControllerTest {
    /**
     * The preferences file the app reads; each test fills it before start().
     */
    private SharedPreferences prefs;
    private MainActivity activity;
    /**
     * The current test's listening socket, closed in tearDown so that a serving thread blocked in
     * accept or serve ends with an IOException.
     */
    private ServerSocket server;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        prefs = app.getSharedPreferences("ObbeDexPrefs", Context.MODE_MULTI_PROCESS);
        prefs.edit().putBoolean("Agreement", true).putBoolean("requiredHW", true)
                .putString("versionCheckUrl", "http://127.0.0.1:9/info.json")
                .putString("zipUploadUrl", "http://127.0.0.1:9").commit();
        // The field is static and outlives a test, so a socket left by an earlier test would
        // otherwise be seen here.
        BluetoothFragment.bluetoothSocket = null;
    }

    @After
    public void tearDown() throws IOException {
        // Disconnects only a live connection; a test that never connected skips this.
        if (activity != null && activity.bluetoothFragment != null && activity.bluetoothFragment.connected)
            activity.bluetoothFragment.disconnect(true);
        if (server != null)
            server.close();
        // Waits until the reader thread has ended, so the next test does not start while the last
        // session is still running.
        waitFor(() -> !BluetoothFragment.readerRunning);
        // the reader's last message clears the stop flag for the next connection
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void start() {
        // setup() takes the activity through create, start and resume; idling then runs the work
        // those steps posted.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while the adapter's threads work, until the condition holds (10 s). */
    private static boolean waitFor(BooleanSupplier condition) {
        // 400 rounds of 25 ms give the 10 seconds; the final check returns true even if the
        // condition became true during the last sleep.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early with false.
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Wi-Fi adapter at 127.0.0.1:port, connected the way a joined network does. */
    private void connectWifi(int port) {
        // Stored before start(), because the activity built there reads the adapter choice and its
        // address.
        prefs.edit().putBoolean("WiFi Adapter", true).putString("Wifi IP", "127.0.0.1")
                .putInt("Wifi Port", port).commit();
        start();
        activity.connectWifiAdapter();
    }

    /** One adapter on one accepted connection. */
    private int serve(Elm327Adapter adapter) throws IOException {
        // Port 0 picks a free port; the backlog of 1 and the single accept serve exactly one
        // connection on loopback.
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            try {
                Socket socket = server.accept();
                adapter.serve(socket.getInputStream(), socket.getOutputStream());
            } catch (IOException e) {
                // closed by tearDown
            }
        });
        // Daemon, so an accept that never returns does not keep the test JVM alive.
        thread.setDaemon(true);
        thread.start();
        return server.getLocalPort();
    }

    private boolean connected() {
        // A connection counts as made when the status text shown to the user starts with
        // "Connected".
        return activity.bluetoothFragment.statusText.startsWith("Connected");
    }

    private boolean decoded() {
        // optDouble gives NaN for a missing key, and NaN > 0 is false, so this stays false until a
        // voltage is decoded.
        return activity.settings.getPowerJson().optDouble("m_hvVolts") > 0;
    }

    private void assertLiveValues() throws Exception {
        JSONObject power = activity.settings.getPowerJson();
        // A delta of 11 accepts any value from 359 to 381.
        assertEquals(370, power.getDouble("m_hvVolts"), 11);
        assertTrue(power.getDouble("m_dischargeAmps") != 0);
        assertTrue(activity.settings.getEfficiencyJson().getDouble("m_soc") > 40);
        // For example, 80 C is 80 × 9 / 5 + 32 = 176 F, which is well above 100.
        assertTrue(activity.settings.getTempJson().getDouble("m_coolantTemp") > 100); // 80-90 C in F
        assertTrue(activity.settings.getGasEngineJson().getDouble("m_speed") > 0);
        // the connection selected the dashboard, which received the objects
        assertEquals(0, activity.getActionBar().getSelectedNavigationIndex());
        assertTrue(shadowOf(activity.dashboard.webView).getLastLoadedUrl().startsWith("javascript:onmessage("));
    }

    @Test
    public void wifiConnectToStandInDecodesLiveValues() throws Exception {
        // listen(0) returns the bound ServerSocket; keeping it in server lets tearDown close it.
        server = Elm327Adapter.listen(0);
        connectWifi(server.getLocalPort());
        assertTrue(waitFor(this::connected));
        assertTrue(waitFor(this::decoded));
        assertLiveValues();
        assertFalse(activity.obdController.isScanTool());
    }

    @Test
    public void bluetoothConnectThroughSocketShadowDecodesLiveValues() throws Exception {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("OBDII");
        // A single bonded device, so it fills row 0 of the device list clicked below.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        start();
        ListView list = activity.findViewById(R.id.listView1);
        list.performItemClick(null, 0, 0);
        assertTrue(waitFor(() -> BluetoothFragment.bluetoothSocket != null && activity.bluetoothFragment.connected));
        ShadowBluetoothSocket socket = shadowOf(BluetoothFragment.bluetoothSocket);
        // The sink returns the bytes the app writes to the socket, i.e. its commands.
        InputStream sink = socket.getOutputStreamSink();
        // the app flushes only ATLP, and an unflushed pipe wakes its reader once a second: look sooner
        InputStream commands = new InputStream() {
            @Override
            public int read() throws IOException {
                // Polls every 5 ms for up to 200 rounds (1 s) before reading; after that, read
                // blocks until a byte arrives.
                try {
                    for (int i = 0; i < 200 && sink.available() == 0; i++)
                        Thread.sleep(5);
                } catch (InterruptedException e) {
                    // An interrupt is reported as end of stream, which ends serve.
                    return -1;
                }
                return sink.read();
            }
        };
        // The adapter reads the app's commands and writes its replies into the feeder, which is
        // the app's input stream.
        Thread thread = new Thread(() -> new Elm327Adapter().serve(commands, socket.getInputStreamFeeder()));
        thread.setDaemon(true);
        thread.start();
        assertTrue(waitFor(this::connected));
        // A successful connection stores the device address as the previous device.
        assertEquals("00:11:22:33:44:55", prefs.getString("Previous_BT_Device_Addr", ""));
        assertTrue(waitFor(this::decoded));
        assertLiveValues();
    }

    @Test
    public void unansweredRequestIsResentThenGivenUp() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        // answers the AT commands only
        int port = serve(new Elm327Adapter() {
            @Override
            public String respond(String command) {
                if (command.startsWith("AT"))
                    return super.respond(command);
                asked.incrementAndGet();
                // Each PID request gets an empty reply and is counted.
                return "";
            }
        });
        connectWifi(port);
        assertTrue(waitFor(() -> asked.get() == 1));
        // The first PID polled is engine RPM; lastCommand keeps the trailing carriage return.
        assertEquals("010C\r", activity.obdController.lastCommand);
        for (int resent = 1; resent <= 3; resent++) {
            // Each unanswered poll delay resends the request once, so after three rounds the count
            // is 1 + 3 = 4.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(activity.obdController.pollDelay));
            final int expected = resent + 1;
            assertTrue(waitFor(() -> asked.get() == expected));
        }
        // Five more delays and half a second bring no fifth request: after three resends the
        // controller gives up, and pollCounter stays at 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5 * activity.obdController.pollDelay));
        Thread.sleep(500);
        assertEquals(4, asked.get());
        assertEquals(3, activity.obdController.pollCounter);
        assertFalse(activity.obdController.pids[ObdController.RPM].hasValue);
    }

    @Test
    public void noDataReplyLeavesValueUnset() throws Exception {
        int port = serve(new Elm327Adapter() {
            @Override
            public String respond(String command) {
                // Only the speed request gets NO DATA; every other command gets the normal answer.
                return command.equals("010D") ? "NO DATA\r\r>" : super.respond(command);
            }
        });
        connectWifi(port);
        TripSample[] pids = activity.obdController.pids;
        // Once TOTAL_POWER holds a value, RPM must hold one too, while SPEED, answered NO DATA,
        // keeps hasValue false and value 0.
        assertTrue(waitFor(() -> pids[ObdController.TOTAL_POWER].hasValue));
        assertTrue(pids[ObdController.RPM].hasValue);
        assertFalse(pids[ObdController.SPEED].hasValue);
        assertEquals(0, pids[ObdController.SPEED].value, 0);
    }

    @Test
    public void lateAnswerToAResentRequestStartsNothing() throws Exception {
        start();
        ObdController obd = activity.obdController;
        // Drives the parser directly with reply strings; no socket is involved.
        obd.onConnecting();
        // banner, then the replies to ATE0 and ATSP0: polling starts with ENGINE_RPM
        for (String reply : new String[] {"ELM327 v1.5\r\r>", "OK\r\r>", "OK\r\r>"})
            obd.parseResponse(reply);
        assertEquals("010C\r", obd.lastCommand);
        // One poll delay with no answer counts as one resend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(obd.pollDelay));
        assertEquals(1, obd.pollCounter);
        // the adapter answers the request and its resend
        obd.parseResponse("41 0C 0D 75\r\r>");
        assertEquals("010D\r", obd.lastCommand);
        // The second copy answers the resend; it arrives late and leaves the request in flight
        // unchanged.
        obd.parseResponse("41 0C 0D 75\r\r>");
        assertEquals("010D\r", obd.lastCommand);
        obd.parseResponse("41 0D 28\r\r>");
        // 0x28 is 40, the decoded speed.
        assertEquals(40, obd.pids[ObdController.SPEED].value, 0);
        // TRIP_TIME stays unset: the late answer did not start an extra step of polling.
        assertFalse(obd.pids[ObdController.TRIP_TIME].hasValue);
    }

    @Test
    public void demoModeRowPlaysTheSampleFileAfterARestart() throws Exception {
        start();
        SettingsTest.box(SettingsTest.openSettings(activity), "Demo mode").performClick();
        SettingsTest.leaveSettings(activity);
        // must restart App
        start();
        // Sample_PIDS.txt holds 24 lines, one every 500 ms: 30 s go round it more than once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // After 30 s of replay, the HV voltage from the sample file is 369.76.
        assertEquals(369.76, activity.settings.getPowerJson().getDouble("m_hvVolts"), 0.001);
        // 0x0D75 is 3445, and 3445 / 4 gives 861.25 rpm.
        assertEquals(0x0D75 / 4.0, activity.settings.getGasEngineJson().getDouble("m_rpm"), 0.001);
        assertTrue(activity.obdController.pids[ObdController.TRIP_TIME].hasValue);
    }

    @Test
    @Config(shadows = LongSampleFile.class)
    public void demoModeGoesRoundASampleFileOfMoreThan500Characters() {
        // Demo mode is switched on through the preferences here, not through the settings row.
        prefs.edit().putBoolean("Demo mode", true).commit();
        start();
        // 61 reads use up all of the file's 61 lines, so the next read must wrap back to the first
        // line.
        for (int line = 0; line < 61; line++)
            activity.sampleReader.readNextLine();
        // The first line is returned without its newline but with its ">".
        assertEquals("41 0D 28>", activity.sampleReader.readNextLine());
    }

    @Test
    public void readerWithoutItsStreamStopsAndClosesTheSession() {
        // Wi-Fi is chosen so that the reader uses socketConnection.
        prefs.edit().putBoolean("WiFi Adapter", true).commit();
        start();
        BluetoothFragment fragment = activity.bluetoothFragment;
        // the link is gone before the reader asks for its stream
        Socket socket = new Socket();
        fragment.socketConnection.socket = socket;
        // run() is called on the test thread, so the reader finishes before the next line.
        new BluetoothReaderThread(fragment, null).run();
        // Runs the message the reader posted on its way out.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(socket.isClosed());
        assertFalse(BluetoothFragment.readerRunning);
    }

    @Test
    @Config(shadows = WifiSwitchingOn.class)
    public void lastWifiNetworkIsAskedForWhileWifiSwitchesOn() {
        prefs.edit().putBoolean("WiFi Adapter", true).putString("Previous_wifiSSID", "OBDII").commit();
        start();
        // The SSID is requested even though the list of saved networks is null.
        assertEquals("OBDII", activity.bluetoothFragment.wifiConnection.currentSsid);
    }

    /** Sample_PIDS.txt of 61 lines, 790 characters. */
    @Implements(value = AssetManager.class, minSdk = 35)
    public static class LongSampleFile extends ShadowArscAssetManager14 {
        /**
         * The real AssetManager, used for every asset except the sample file.
         */
        @RealObject
        AssetManager real;

        @Implementation
        protected InputStream open(String fileName) throws IOException {
            // Other assets are opened by the real manager with streaming access.
            if (!fileName.equals("Sample_PIDS.txt"))
                return real.open(fileName, AssetManager.ACCESS_STREAMING);
            // The first line differs from the 60 repeated ones, so a wrap back to the start shows
            // up as that line.
            return new ByteArrayInputStream(("41 0D 28>\n" + "41 0C 0D 75>\n".repeat(60)).getBytes());
        }
    }

    /** Wi-Fi still switching on: no list of saved networks yet. */
    @Implements(WifiManager.class)
    public static class WifiSwitchingOn extends ShadowWifiManager {
        @Implementation
        protected List<WifiConfiguration> getConfiguredNetworks() {
            // A null list, as the shadow returns while Wi-Fi is still switching on.
            return null;
        }
    }
}
