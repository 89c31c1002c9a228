/*
 * Main tabbed screen that builds and wires the app's helpers, shows first-run dialogs, and routes
 * callbacks from fragments to the OBD controller, the location service and the Bluetooth fragment.
 * onCreate reads preferences, constructs the logger, settings, controller and other helpers in
 * dependency order, adds seven tabs and then calls checkPermissions. initialize runs only once
 * storage and fine location are granted, either straight from that check or later from
 * onRequestPermissionsResult. initialize creates the handlers and runnables, opens the debug and
 * sample logs and loads settings; onDestroy removes those callbacks and closes the logs, database
 * and connections. Fragments register themselves through the attach and set methods, so those
 * fields stay null until then.
 */
package com.ObbeDex;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.Toast;

import com.ObbeDex.google.GoogleConnectionHandler;
import com.billing.BillingManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import net.ObbeDex.R;

public class MainActivity extends Activity
        implements BillingHost, SettingsHost, NetworkCallback, WebPageHost, ActivityBridge, HostCallbacks, Marker2 {
    /**
     * Demo flag: 1 when the "Demo mode" preference is set, 0 otherwise. It is static, so the
     * constructor sees the value read by an earlier instance's onCreate.
     */
    private static short demoMode;
    public int exitDelayMs = 500;
    public boolean debugTimerActive = false;
    public int debugTimerIntervalMs = 5000;
    ActionBar actionBar;
    DataLogger logger;
    SettingsStore settingsStore;
    ObdController obdController;
    SamplePidReader sampleReader;
    AppSettings settings;
    StatisticsFragment statistics;
    BatteryCellFragment batteryFragment;
    LocationService locationServices;
    DashboardFragment dashboard;
    BluetoothFragment bluetoothFragment;
    AudioController audio;
    DropboxHelper dropbox;
    ZipRecorder zipRecorder;
    Fragment currentFragment;
    MapFragment2 mapFragment;
    boolean initialized;
    Tracker tracker;
    public BaseFragment baseFragment;
    int tabIndex;
    protected Dialog disclaimerDialog;
    protected Dialog hardwareDialog;
    Button agreeButton;
    Button hardwareAgreeButton;
    Button cancelButton;
    private MainActivityBillingListener billingListener;
    // handlers and runnables for events to be cancelled when the app is destroyed
    public Runnable uiRunnable;
    public Handler uiHandler;
    Runnable debugTimerRunnable;
    LocationManager locationManager;
    Handler handler;
    public Handler pollHandler;
    public Runnable periodicRunnable;
    Handler timerHandler;
    Runnable wifiCheckRunnable;
    Handler keepAliveHandler;
    int debugTimerDelayMs = 6500;
    int debugTimerLimitMs = 500000;
    Runnable keepAliveRunnable;
    /**
     * Delay in ms before the Wi-Fi check first runs; 60000 is one minute.
     */
    int refreshIntervalMs = 60000;
    int debugElapsedMs;
    boolean batCellMonitored;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Raw map from item name to Boolean ownership, read by isPurchased.
     */
    Map purchases = new HashMap();
    private BillingManager billingManager;

    /**
     * Runs before onCreate. The reader built here from the static demoMode is replaced in onCreate
     * once the preference has been read.
     */
    public MainActivity() {
        sampleReader = new SamplePidReader(this, demoMode);
        new HashMap();
    }

    /**
     * Uses obdController, settings, logger, prefs, prefsEditor and zipRecorder, so it must run
     * only after onCreate has built them; checkPermissions and onRequestPermissionsResult are its
     * callers.
     */
    private void initialize() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // The location service is built only when the system returns a location manager, and it is
        // given the controller's climb tracker.
        if (locationManager != null) {
            locationServices = new LocationService(this, locationManager, obdController, settings, obdController.climbTracker);
        }
        // Links the controller and the location service both ways: the service becomes the
        // controller's state listener, and the controller becomes the service's listener.
        obdController.stateListener = locationServices;
        obdController.stateListener.setListener(obdController);

        /** Other initialization done after permissions has been obtained
         *   This method will be called, either when permissions are offered initially during onCreate,
         *   or later as a result of a permission request.
         */

        // setup handler for uiRunnable
        this.uiHandler = new Handler();
        // The send, periodic and keep-alive runnables are only created in this class, never
        // posted; onDestroy still removes them from their handlers.
        this.uiRunnable = new SendCommandRunnable(this);

        /* setup handler for debug loop */
        this.handler = new Handler();
        debugTimerRunnable = new DebugTimerRunnable(this);
        this.timerHandler = new Handler();

        wifiCheckRunnable = new WifiCheckRunnable(this);
        // The Wi-Fi check is scheduled to run refreshIntervalMs (60000 ms) from now.
        timerHandler.postDelayed(wifiCheckRunnable, refreshIntervalMs);

        // Only when demoMode is 1 does this path create the periodic handler; onDestroy removes
        // its callbacks under the same condition.
        if (demoMode == 1) {
            /* setup handler for periodic loop */
            this.pollHandler = new Handler();
            periodicRunnable = new PeriodicQueryRunnable(this);
        }

        /* Handler for keepAlive */
        keepAliveHandler = new Handler();
        keepAliveRunnable = new KeepAliveRunnable(this);

        // The debug loop starts only if the debug log opened. Its first run comes debugTimerDelayMs
        // (6500 ms) later.
        if (logger.openDebugLog()) {
            this.handler.postDelayed(this.debugTimerRunnable, debugTimerDelayMs);
            // onDestroy clears this flag before it removes the callback.
            this.debugTimerActive = true;
        }

        settings.loadSettings();
        // applyUnits runs after loadSettings, so it works on the loaded values.
        obdController.applyUnits();
        settings.dumpSettings();

        sampleReader.openReader();

        // The value is zero when it was never stored, so the first start with a network always
        // passes the once-a-day check.
        long updateTime = this.prefs.getLong("lastUpdateTime", 0);

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Without an active network the stored time is left unchanged, so the check is tried again
        // at the next start.
        if (netInfo != null) {
            // 3600 * 24 * 1000 = 86,400,000 ms, one day. The int product fits, and the addition
            // widens it to long. For example, a check made at time T runs again only once the
            // clock is past T + 86,400,000.
            if (updateTime + 3600 * 24 * 1000 < System.currentTimeMillis()) {
                // The time is stored before the task starts, so a check that fails still waits a
                // day before the next try.
                prefsEditor.putLong("lastUpdateTime", System.currentTimeMillis());
                prefsEditor.apply();
                // requireNonNull throws if zipRecorder is null; onCreate sets it before the
                // permission check.
                new VersionCheckTask(Objects.requireNonNull(zipRecorder)).execute("dummyData");
            }
        }

        obdController.checkStorage();
    }

    @Override
    public void refresh() {
        // Looks up the map fragment by its "Maps" tag. The result is null until that fragment has
        // been added, and it is handed on only when the location service exists.
        mapFragment = (MapFragment2) getFragmentManager().findFragmentByTag("Maps");
        if (locationServices != null) {
            locationServices.setRouteWriter(mapFragment);
            obdController.powerCallback = mapFragment;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the dashboard, map and statistics tabs react to a configuration change. The two web
        // views reload their chart pages from the app assets, and the map refreshes its legend.
        if (currentFragment != null) {
            if (currentFragment == dashboard) {
                if (dashboard.webView != null) {
                    dashboard.webView.loadUrl("file:///android_asset/highcharts-gauge.html");
                }
            } else if (currentFragment == mapFragment) {
                mapFragment.refreshLegend();
            } else if (currentFragment == statistics) {
                if (statistics.webView != null) {
                    statistics.webView.loadUrl("file:///android_asset/highcharts-statistics.html");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
        String currentLocalTime = fmt.format(new Date(System.currentTimeMillis()));

        // The closing line is written and both logs are closed only when the debug log is open;
        // closeCsvLog is called in no other case.
        if ((logger != null) && (logger.debugOpen)) {
            try {
                logger.debugWriter.write(currentLocalTime + " End of app. onDestroy called\n");
            } catch (IOException e) {
                // the debug log is closed below anyway
            }
            logger.closeCsvLog();
            logger.closeDebugLog();
        }
        if (keepAliveHandler != null)
            keepAliveHandler.removeCallbacks(keepAliveRunnable);
        // Polling is stopped before the Bluetooth fragment is told to disconnect.
        if (obdController != null) {
            obdController.stopPolling();
            obdController.bluetoothFragment.disconnect(true);
        }
        // Restores the audio mode the audio controller saved, but only if that controller was
        // initialized.
        if ((audio != null) && (audio.initialized)) {
            audio.audioManager.setMode(audio.savedAudioMode);
        }
        // Same demoMode condition as in initialize, which is the only place pollHandler is
        // created.
        if ((pollHandler != null) && (demoMode == 1)) {
            pollHandler.removeCallbacks(periodicRunnable);
        }
        // The pending delta is finished before the database is closed, and only an open database
        // is touched.
        if (obdController != null && obdController.getStore() != null && obdController.getStore().isOpen()) {
            obdController.finishDelta();
            obdController.getStore().close();
        }
        if (uiHandler != null)
            uiHandler.removeCallbacks(uiRunnable);
        // For the debug loop, the flag is cleared as well as the callback removed.
        debugTimerActive = false;
        if (handler != null)
            handler.removeCallbacks(debugTimerRunnable);
        if (sampleReader != null)
            sampleReader.closeReader();
        if (locationServices != null)
            locationServices.disconnect();
        super.onDestroy();
    }

    /** Billing is set up: the owned items and the prices are asked for. */
    void initBilling() {
        billingManager.queryPurchases();
        billingManager.queryPrices();
    }

    @Override
    public void hardResetPeakValues() {
        obdController.hardResetPeakValues();
    }

    @Override
    public void queryInventory() {
        // Turns cell tracking on with a limit of 1 and gives the battery fragment the controller
        // as its data store; refreshPurchases sets the flag to false and the limit to 10.
        obdController.setCellFlags(true);
        obdController.setCellLimit(1);
        batteryFragment.dataStore = obdController;
    }

    public void connectWifiAdapter() {
        if (bluetoothFragment != null) {
            bluetoothFragment.connectToDevice(Integer.toString(bluetoothFragment.wifiPort),
                    bluetoothFragment.wifiConnection.getSsid() + "-" +
                            bluetoothFragment.wifiIp + ":" + Integer.toString(bluetoothFragment.wifiPort), BluetoothFragment.NOPREFERENCE, SecurityLevel.DONTCARE);
        }
    }

    final void checkPermissions() {
        // Check necessary permissions for this app to run
        List<String> permissionRequests = new ArrayList<>();
        boolean hasWriteExternalSdPermission =
                (ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if (!hasWriteExternalSdPermission) {
            permissionRequests.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // request permission for GPS
        boolean hasLocationPermission =
                (ContextCompat.checkSelfPermission(getActivity(), ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        if (!hasLocationPermission) {
            permissionRequests.add(ACCESS_FINE_LOCATION);
        }
        // Every missing permission is asked for in one request with code 114, the code
        // onRequestPermissionsResult checks; initialize runs right away only when nothing is
        // missing.
        if (!permissionRequests.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionRequests.toArray(new String[permissionRequests.size()]), 114);
        } else {
            initialize();
        }
    }

    @Override
    public AppSettings getCurrentState() {
        return settings;
    }

    @Override
    public void setDisplayMode(int mode) {
        // The mode is a tab position from onCreate: 0 dashboard, 1 statistics, 2 BattCell, 3
        // settings, 4 Bluetooth, 5 help, 6 map.
        actionBar.setSelectedNavigationItem(mode);
    }

    @Override
    public void attach(DashboardFragment ui) {
        dashboard = ui;

    }

    @Override
    public void setConnection(ConnectionState connectionState) {

        if (dashboard != null) {
            dashboard.updateConnectionIcon(connectionState);
        }
    }

    @Override
    public void attachView(BatteryCellFragment fragment) {
        this.batteryFragment = fragment;
    }

    @Override
    public void setFragment(BluetoothFragment fragment) {
        this.bluetoothFragment = fragment;
    }

    @Override
    public void attachFragment(StatisticsFragment fragment) {
        this.statistics = fragment;
    }

    @Override
    public void requestConnect(String name, String address, short connectionType) {
        if (bluetoothFragment != null) {
            bluetoothFragment.requestConnect(name, address, connectionType);
        }
    }

    @Override
    public boolean isPurchased(String item) {
        // A null or empty map means nothing is owned, and a missing item also gives false. A
        // stored value must be a Boolean, or the cast throws ClassCastException.
        if (purchases == null || purchases.isEmpty())
            return false;
        Boolean val = (Boolean) purchases.get(item);
        return (val == null) ? false : val;
    }

    @Override
    public PidDatabase getDatabase() {
        return obdController.getStore();
    }

    @Override
    public ObdController getVehicle() {
        return obdController;
    }

    @Override
    public boolean isConnected() {
        boolean ret = false;
        if (bluetoothFragment != null) {
            // Returns false until the Bluetooth fragment has attached.
            ret = bluetoothFragment.connected;
        }
        return ret;
    }

    @Override
    public boolean isGpsOn() {
        return isGpsEnabled();
    }

    @Override
    public void refreshPurchases() {
        obdController.setCellFlags(false);
        obdController.setCellLimit(10);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public BillingManager getBillingManager() {
        return billingManager;
    }

    @Override
    public void refreshLocation() {
        if (locationServices != null) {
            locationServices.onDataRefresh();
        }
    }

    @Override
    public LocationService getLocationService() {
        return this.locationServices;
    }

    @Override
    public void onPageReady() {
        obdController.sendStatistics();
    }

    @Override
    public List getItems() {
        // Returns null, not an empty list, when there is no location service.
        return (locationServices != null) ? locationServices.getRoute() : null;
    }

    @Override
    public String getDeviceName() {
        // Returns an empty string until the Bluetooth fragment attaches; getDeviceAddress works
        // the same way.
        return (bluetoothFragment != null) ? bluetoothFragment.deviceName : "";
    }

    void clearState() {
    }

    @Override
    public SettingsStore refreshSettings() {
        return settingsStore;
    }

    @Override
    public void connectLocation() {
        if (locationServices != null) {
            locationServices.connect();
        } else {
            Log.e("MainActivity", "mLocaltionServices null");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 10:
                Log.i("onActivityResult", "Sign in");
                throw new NullPointerException();
            // Result of the Dropbox link request. On success the helper is marked linked and its
            // link and sync threads start; otherwise the dropboxLinked setting is cleared.
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    dropbox.linked = true;
                    dropbox.startLinkThread();
                    dropbox.startSyncThread();
                } else {
                    settings.dropboxLinked = false;
                }
                break;
            case 1:
                Log.i("onActivityResult", "CREATE_REQUEST_CODE");
                // Import: a result without data is ignored.
                if (data == null)
                    return;
                Log.i("MainActivity", "Result import URI " + data.getData());
                Uri sourceUri = data.getData();

                String src = sourceUri.toString();

                // Rejects a non-empty URI whose last two characters are not "db", ignoring case.
                // For example ".../trip.db" passes, while ".../trip.csv", which ends in "sv", is
                // refused. The URI is saved under "importURI" before the import is tried, so it is
                // kept even if the import fails.
                if (!src.isEmpty() && !src.substring(src.length() - 2).equalsIgnoreCase("db")) {
                    Toast.makeText(getActivity(), "Database file with wrong extension:", Toast.LENGTH_SHORT).show();
                    return;
                }
                settingsStore.putPreferenceUri(sourceUri, "importURI");

                if (!getDatabase().importFrom(sourceUri)) {
                    Toast.makeText(getActivity(), "Error import database:" + sourceUri, Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (data == null)
                    return;
                Log.i("MainActivity", "Result export URI " + data.getData());
                Uri destinationUri = data.getData();
                // The export URI is stored before exporting; onPause reads it back and exports
                // again on every pause.
                settingsStore.putPreferenceUri(destinationUri, "exportURI");

                if (!getDatabase().exportTo(destinationUri)) {
                    Toast.makeText(getActivity(), "Error export database:" + destinationUri, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Any other request code goes to the framework.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences are read first because demoMode must be known before the controller and
        // sample reader are built.
        prefs = getSharedPreferences("ObbeDexPrefs", Context.MODE_MULTI_PROCESS);
        prefsEditor = prefs.edit();
        // The "Demo mode" row plays Sample_PIDS.txt instead of an adapter from the next start on.
        demoMode = (short) (prefs.getBoolean("Demo mode", false) ? 1 : 0);

        // Obtain the shared Tracker instance.
        tracker = ((Analytics) getApplication()).getTracker(TrackerId.APP_TRACKER);
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        // Falls back to a new tracker from the XML configuration when the application returns
        // none.
        if (tracker == null) {
            tracker = analytics.newTracker(R.xml.app_tracker);
        }
        // The order follows the constructor arguments: each helper is built after the ones it is
        // given. For example, settings needs dropbox, audio and settingsStore, and the controller
        // needs settings.
        logger = new DataLogger(this);
        dropbox = new DropboxHelper(this, logger);
        audio = new AudioController(this, logger);
        settingsStore = new SettingsStore(this, logger, audio);
        settings = new AppSettings(this, logger, dropbox, audio, settingsStore);
        obdController = new ObdController(this, logger, settings, audio, settingsStore, demoMode);
        // Replaces the reader the constructor built, now using the demoMode just read.
        sampleReader = new SamplePidReader(this, demoMode);

        zipRecorder = new ZipRecorder(this);
        super.onCreate(savedInstanceState);
        // set exception handler
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(MainActivity.this));
        analytics.enableAutoActivityReports(this.getApplication());
        // The disclaimer cannot be cancelled and is shown on each start while the "Agreement"
        // preference is false; its two buttons get the agree and exit listeners.
        boolean ok = prefs.getBoolean("Agreement", false);
        if (!ok) {
            disclaimerDialog = new Dialog(this, R.style.PauseDialog);
            disclaimerDialog.setContentView(R.layout.splashscreen);
            disclaimerDialog.setTitle("Disclaimer");
            disclaimerDialog.setCancelable(false);
            new Dialog(this, R.style.PauseDialog);
            disclaimerDialog.show();

            // set the custom dialog components - text, image and button

            disclaimerDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            agreeButton = (Button) disclaimerDialog.findViewById(R.id.Agreed);
            cancelButton = (Button) disclaimerDialog.findViewById(R.id.Cancel);
            agreeButton.setOnClickListener(new AgreementAcceptListener(this));
            cancelButton.setOnClickListener(new ExitButtonListener(this));
        }

        // Hardware requirement
        ok = prefs.getBoolean("requiredHW", false);
        if (!ok) {
            // The flag is written before the dialog is shown, so the hardware notice appears on
            // one start only, whether or not it is acknowledged.
            prefsEditor.putBoolean("requiredHW", true);
            prefsEditor.apply();
            hardwareDialog = new Dialog(this, R.style.PauseDialog);
            hardwareDialog.setContentView(R.layout.requiredhw);
            hardwareDialog.setTitle("Hardware requirement");
            hardwareDialog.setCancelable(false);
            hardwareDialog.show();

            // set the custom dialog components - text, image and button

            hardwareDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            hardwareAgreeButton = (Button) hardwareDialog.findViewById(R.id.Agreed);
            hardwareAgreeButton.setOnClickListener(new DismissDialogListener2(this));
        }

        // Init purchase flows
        this.billingListener = new MainActivityBillingListener(this, null);
        this.billingManager = new BillingManager(this, this.billingListener);
        // Inflate a view.
        setContentView(R.layout.activity_main);
        // Get the actionbar
        actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF80B080")));

        // Configure the actionbar
        String dashboardLabel = getResources().getString(R.string.label1);
        // Each tab gets a FragmentTabListener with its label and fragment class. The BattCell tab
        // uses a fixed label instead of a string resource.
        ActionBar.Tab dashboardTab = actionBar.newTab();
        dashboardTab.setText(dashboardLabel);
        FragmentTabListener dashboardListener = new FragmentTabListener(
                this, this,
                dashboardLabel, DashboardFragment.class);
        dashboardTab.setTabListener(dashboardListener);
        actionBar.addTab(dashboardTab, 0, false);
        String statisticsLabel = getResources().getString(R.string.label5);
        ActionBar.Tab statisticsTab = actionBar.newTab();
        statisticsTab.setText(statisticsLabel);
        FragmentTabListener statisticsListener = new FragmentTabListener(
                this, this,
                statisticsLabel, StatisticsFragment.class);
        statisticsTab.setTabListener(statisticsListener);
        actionBar.addTab(statisticsTab, 1, false);
        ActionBar.Tab batteryTab = actionBar.newTab();
        batteryTab.setText("BattCell");
        FragmentTabListener batteryListener = new FragmentTabListener(
                this, this,
                "BattCell", BatteryCellFragment.class);
        batteryTab.setTabListener(batteryListener);
        actionBar.addTab(batteryTab, 2, false);

        String settingsLabel = getResources().getString(R.string.label2);
        ActionBar.Tab settingsTab = actionBar.newTab();
        settingsTab.setText(settingsLabel);
        FragmentTabListener settingsListener = new FragmentTabListener(
                this, this,
                settingsLabel, SettingsFragment.class);
        settingsTab.setTabListener(settingsListener);
        actionBar.addTab(settingsTab, 3, false);
        String bluetoothLabel = getResources().getString(R.string.label3);
        ActionBar.Tab bluetoothTab = actionBar.newTab();
        bluetoothTab.setText(bluetoothLabel);
        FragmentTabListener bluetoothListener = new FragmentTabListener(
                this, this,
                bluetoothLabel, BluetoothFragment.class);
        bluetoothTab.setTabListener(bluetoothListener);
        // This is the only tab added as selected, so the Bluetooth tab is the one shown at start.
        actionBar.addTab(bluetoothTab, 4, true);
        String helpLabel = getResources().getString(R.string.label4);
        ActionBar.Tab helpTab = actionBar.newTab();
        helpTab.setText(helpLabel);
        FragmentTabListener helpListener = new FragmentTabListener(
                this, this,
                helpLabel, HelpFragment.class);
        helpTab.setTabListener(helpListener);
        actionBar.addTab(helpTab, 5, false);

        String mapLabel = getResources().getString(R.string.label6);
        ActionBar.Tab mapTab = actionBar.newTab();
        mapTab.setText(mapLabel);
        FragmentTabListener mapListener = new FragmentTabListener(
                this, this,
                mapLabel, MapFragment2.class);
        mapTab.setTabListener(mapListener);
        // The map tab is added last. The permission check that follows runs only after all helpers
        // exist, because it may call initialize directly.
        actionBar.addTab(mapTab, 6, false);

        // Check for required runtime permission
        checkPermissions();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and replaced by the exit confirmation dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);

        String currentLocalTime = fmt.format(new Date(System.currentTimeMillis()));

        if ((logger != null) && (logger.debugOpen)) {
            try {
                // Unlike in onDestroy, the pause line is flushed right away.
                logger.debugWriter.write(currentLocalTime + " OnPause called\n");
                logger.debugWriter.flush();
            } catch (IOException e) {
                // a failed debug log write is not fatal
            }
        }
        // Preferences are saved and the paused flag is set before the export; onResume clears the
        // flag.
        settingsStore.savePrefs();
        settings.paused = true;

        String exportUri = settingsStore.getPreference("exportURI");
        // An empty stored export URI skips the export; otherwise the database is exported to that
        // URI on every pause.
        if (!exportUri.isEmpty()) {
            if (!getDatabase().exportTo(Uri.parse(exportUri)))
                Toast.makeText(getActivity(), "Error export database:" + exportUri, Toast.LENGTH_SHORT).show();
            else
                Log.d("onpause", "DB exported:" + exportUri);

        }
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Fill with results
        if (requestCode == 114) {
            // Both permissions start as granted, so one that was not part of this request counts
            // as granted; the results then overwrite them. For example, if only location was asked
            // for and denied, storage stays granted, location is denied and the else branch runs.
            Map<String, Integer> perms = new HashMap<>();
            perms.put(WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

            for (int i = 0; i < permissions.length; i++)
                perms.put(permissions[i], grantResults[i]);

            // Check for WRITE_EXTERNAL_STORAGE and ACCESS_FINE_LOCATION
            if (perms.get(WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && perms.get(ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Permissions granted, initialize app

                initialize();

            } else {
                // Permission Denied
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // The explanation dialog appears only when the system says a rationale should
                    // be shown; otherwise nothing more happens and initialize does not run.
                    new AlertDialog.Builder(this)
                            .setMessage("Write to external storage and location service permissions are required for this app.\n\n")
                            .setPositiveButton("Yes", new MainActivityClickListener(this))
                            .setNegativeButton("No", new MainFinishListener(this))
                            .show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the flag set in onPause.
        settings.paused = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public String getDeviceAddress() {
        return (bluetoothFragment != null) ? bluetoothFragment.deviceAddress : "";
    }

    @Override
    public GoogleConnectionHandler getAnalyticsTracker() {
        // Always returns null.
        return null;
    }

    @Override
    public SamplePidReader getSampleReader() {
        return sampleReader;
    }

    @Override
    public void disconnect() {
        // Only asks the controller, when one exists, to show its charging window.
        if (obdController != null)
            obdController.showChargingWindow(true);
    }

    @Override
    public DataLogger getTelemetry() {
        return this.logger;
    }

    @Override
    public ZipRecorder getZipRecorder() {
        return this.zipRecorder;

    }

    public boolean isGpsEnabled() {
        // Returns false until initialize has fetched the location manager.
        if (locationManager != null) return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        else return false;
    }

    protected void confirmExit() {

        // Uses the traditional theme; exiting is left to the Yes listener.
        new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL)
                .setMessage("Do you want to exit application?")
                .setPositiveButton("Yes", new ExitDialogClickListener(this))
                .setNegativeButton("No", new NoOpDialogClickListener(this))
                .show();
    }
}
