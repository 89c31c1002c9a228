package com.ObbeDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.elm327.Elm327Adapter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

/**
 * The version check and the zip upload against a server on 127.0.0.1, the Dropbox
 * upload of the CSV files, the crash report screen, and the battery-cell purchase gate.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private Application app;
    private SharedPreferences prefs;
    private HttpServer server;
    private final List<String> requests = new ArrayList<>();
    private final List<byte[]> bodies = new ArrayList<>();
    private String answer = "";
    private Thread.UncaughtExceptionHandler oldHandler;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT);
        prefs = app.getSharedPreferences("ObbeDexPrefs", Context.MODE_MULTI_PROCESS);
        prefs.edit().putBoolean("Agreement", true).putBoolean("requiredHW", true).commit();
        new File(Environment.getExternalStorageDirectory(), "ObbeDex").mkdirs();
        // The app's AsyncTasks run at once on the thread that starts them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        BillingClient.reset();
        oldHandler = Thread.getDefaultUncaughtExceptionHandler();

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            synchronized (requests) {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
                bodies.add(body.toByteArray());
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // No start of a test asks the version server unless the test lets it.
        prefs.edit().putString("versionCheckUrl", local() + "/info.json").putString("zipUploadUrl", local())
                .putLong("lastUpdateTime", System.currentTimeMillis()).commit();
    }

    @After
    public void tearDown() {
        server.stop(0);
        Thread.setDefaultUncaughtExceptionHandler(oldHandler);
    }

    private String local() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void versionCheckShowsDialogOnlyForNewerVersion() throws Exception {
        int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        prefs.edit().remove("lastUpdateTime").commit();

        answer = "{\"Version\":" + installed + ",\"Comment\":\"same\",\"Server\":\"s\"}";
        MainActivity same = start();
        assertEquals(List.of("GET /info.json"), requests);
        assertNull(same.zipRecorder.updateDialog);
        assertNull(same.getFragmentManager().findFragmentByTag("updateDialog"));

        // Checked at most once a day: a second start the same day asks nothing.
        start();
        assertEquals(1, requests.size());

        prefs.edit().remove("lastUpdateTime").commit();
        answer = "{\"Version\":" + (installed + 1) + ",\"Comment\":\"Fixes\",\"Server\":\"s\"}";
        MainActivity newer = start();
        assertEquals(2, requests.size());
        NewVersionDialog dialog = (NewVersionDialog) newer.getFragmentManager().findFragmentByTag("updateDialog");
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("Fixes", dialog.commentView.getText().toString());
    }

    @Test
    public void tripIsRecordedIntoZipFilesAndUploadedWhileWifiIsUp() throws Exception {
        ServerSocket adapter = Elm327Adapter.listen(0);
        prefs.edit().putBoolean("Save PIDs", true).putBoolean("WiFi Adapter", true)
                .putString("Wifi IP", "127.0.0.1").putInt("Wifi Port", adapter.getLocalPort()).commit();
        MainActivity activity = start();
        ShadowLooper.idleMainLooper(activity.exitDelayMs, java.util.concurrent.TimeUnit.MILLISECONDS);
        activity.connectWifiAdapter();
        ZipRecorder recorder = activity.zipRecorder;
        for (int i = 0; i < 400 && !(recorder.zipOpen && activity.obdController.pids[ObdController.TRIP_TIME].value > 0); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // the flush closes file0.zip and opens file1.zip
        recorder.timeoutRunnable.run();
        assertEquals(1, recorder.zipCounter);
        assertTrue(recorder.zipOpen);
        activity.bluetoothFragment.disconnect(false);
        adapter.close();
        activity.logger.closeCsvLog();

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.wifiCheckRunnable.run();
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("GET /sql_check.php", "POST /php/getdata.php", "POST /php/getdata.php"), requests);
        String body = new String(bodies.get(1), StandardCharsets.ISO_8859_1);
        assertTrue(body.contains("name=\"zipFile\"; filename=\"file0.zip\""));
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bodies.get(1), body.indexOf("PK\u0003\u0004"), bodies.get(1).length));
        assertEquals("file0.csv", zip.getNextEntry().getName());
        String[] rows = new String(zip.readAllBytes(), StandardCharsets.UTF_8).split("\n");
        File[] logs = new File(Environment.getExternalStorageDirectory(), "ObbeDex")
                .listFiles((dir, name) -> name.startsWith("OBD_PIDS_"));
        List<String> logged = Files.readAllLines(logs[0].toPath());
        assertTrue(rows.length >= 1);
        for (String row : rows)
            assertTrue(row, logged.contains(row) && row.split(",", -1).length == logged.get(0).split(",").length);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "ObbeDex/tmp/file0.zip").exists());
        assertEquals(2f, prefs.getFloat("UploadFileCounter", 0), 0f);
    }

    @Test
    public void dropboxRowLinksAndUploadsTheCsvFiles() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "ObbeDex");
        Files.write(new File(folder, "trip1.csv").toPath(), "a;b\n1;2\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "trip2.csv").toPath(), "c;d\n3;4\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "notes.txt").toPath(), "x".getBytes(StandardCharsets.UTF_8));

        MainActivity activity = start();
        SettingsTest.box(SettingsTest.openSettings(activity), "Link to Dropbox").performClick();
        SettingsTest.leaveSettings(activity);
        assertTrue(activity.dropbox.linked);
        File box = new File(app.getFilesDir(), "dropbox");
        File up1 = new File(box, "trip1.csv"), up2 = new File(box, "trip2.csv");
        for (int i = 0; i < 100 && !(up1.exists() && up2.exists() && !activity.dropbox.dropboxEnabled); i++)
            Thread.sleep(50);
        assertEquals("a;b\n1;2\n", new String(Files.readAllBytes(up1.toPath()), StandardCharsets.UTF_8));
        assertEquals("c;d\n3;4\n", new String(Files.readAllBytes(up2.toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(box, "notes.txt").exists());
    }

    @Test
    public void uncaughtExceptionOpensCrashReportWithItsFile() throws Exception {
        MainActivity activity = start();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("test crash");
        });
        thread.start();
        thread.join();
        ShadowLooper.idleMainLooper();

        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(CrashReportActivity.class.getName(), report.getComponent().getClassName());
        String fileName = report.getStringExtra("fileName");
        File trace = new File(Environment.getExternalStorageDirectory(), "ObbeDex/" + fileName);
        assertTrue(new String(Files.readAllBytes(trace.toPath()), StandardCharsets.UTF_8).contains("test crash"));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        CrashReportActivity screen = Robolectric.buildActivity(CrashReportActivity.class, report).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("file://" + trace, mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cellChartStaysBehindPurchaseUntilBought() {
        BillingClient.addProduct("bat_cell_mon", "2.99 EUR");
        MainActivity activity = start();
        activity.getActionBar().setSelectedNavigationItem(2);
        activity.getFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        BatteryCellFragment cells = activity.batteryFragment;
        assertNotNull(cells);
        assertFalse(activity.isPurchased("bat_cell_mon"));
        assertEquals(View.VISIBLE, cells.purchaseButton.getVisibility());

        // Nobody pays in the purchase flow: it ends, the button shows the price again.
        cells.purchaseButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2.99 EUR", cells.purchaseButton.getText().toString());
        assertFalse(activity.isPurchased("bat_cell_mon"));
        assertEquals(View.VISIBLE, cells.purchaseButton.getVisibility());
        assertEquals("Cell Voltage min/avg/max", cells.detBatt.getText().toString());

        BillingClient.own("bat_cell_mon");
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isPurchased("bat_cell_mon"));
        assertEquals(View.GONE, cells.purchaseButton.getVisibility());
        assertTrue(cells.detBatt.getText().toString().startsWith("min/avg/max="));
        assertEquals(97, cells.chart.getData().getDataSetByIndex(0).getEntryCount());
    }

    @Test
    public void zipRecorderMakesItsFoldersAndSkipsAZipItCannotCreate() throws Exception {
        MainActivity activity = start();
        // first run: external storage without the app's folder
        File sd = Files.createTempDirectory("sd").toFile();
        ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
        ZipRecorder recorder = new ZipRecorder(activity);
        recorder.openZip("file0.csv", "file0.zip");
        assertTrue(recorder.zipOpen);
        recorder.closeZip();
        assertTrue(new File(sd, "ObbeDex/tmp/file0.zip").isFile());

        // the zip cannot be created (a folder has its name): nothing is opened and nothing throws
        assertTrue(new File(sd, "ObbeDex/tmp/file1.zip").mkdir());
        recorder = new ZipRecorder(activity);
        recorder.openZip("file1.csv", "file1.zip");
        assertFalse(recorder.zipOpen);
    }

    @Test
    public void dropboxThreadsEndWhenTheAccountOrARemoteFileCannotBeOpened() throws Exception {
        Files.write(new File(Environment.getExternalStorageDirectory(), "ObbeDex/trip1.csv").toPath(), "a;b\n".getBytes(StandardCharsets.UTF_8));
        DropboxHelper box = start().dropbox;
        // unlinked again before the sync thread runs: there is no file system
        box.linkDropbox();
        box.unlinkDropbox();
        new DropboxSyncThread(box).run();
        assertFalse(box.accountReady);

        // linked, but a plain file takes the account's folder, so no remote file opens
        Files.write(new File(app.getFilesDir(), "dropbox").toPath(), new byte[0]);
        box.linkDropbox();
        new DropboxUploadThread(box).run();
        assertFalse(box.dropboxEnabled);
    }
}
