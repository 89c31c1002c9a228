/*
 * Reads the user's stored preferences into fields and applies their side effects: the
 * keep-screen-on flag, the PID logging runnable, sound and Dropbox linking. It also builds the
 * JSON messages the dashboard page receives. The constructor seeds five data JSON objects.
 * onPageLoaded then calls loadSettings, adds screen size, orientation and units to the settings
 * object, and sends it followed by the five data objects. playSound and dropboxLinked keep the
 * state from the previous load, so repeated loads act only when those preferences change. Other
 * classes read and adjust the loaded values through the getters and setters.
 */
package com.ObbeDex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.WindowManager;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSettings {
    /*package private*/ void loadSettings()
    {
        // The defaults 65 and 18.8 apply only when the keys were never stored; the values are
        // exposed through getSocUsableA and getSocUsableB.
        socUsableA = prefs.getFloat("m_socUsable_a", 65);
        socUsableB = prefs.getFloat("m_socUsable_b", (float) 18.8);

        ///Default value of Scan Tool power save is false

        scanToolPowerSave = prefs.getBoolean("ScanTool.net PowerSave", false);

        ///Default value of ELM327 timing optimization is false
        elm327TimingOptimization = prefs.getBoolean("ELM327 Timing optimization", false);

        // Stored as an int index with default 0 and handed out unchanged by
        // getLandscapeStatisticsLayout.
        landscapeStatisticsLayout = prefs.getInt("Landscape Statistics Layout", 0);

        ///Default value of Use GPS speed is false
        useGpsSpeed = prefs.getBoolean("Use GPS speed", false);

        // The toast is only a warning: useGpsSpeed stays true even though the GPS service is off.
        if (useGpsSpeed && !activity.isGpsEnabled()) {
            Toast toast = Toast.makeText(activity.getApplicationContext(), "GPS speed is enable but GPS service disable", Toast.LENGTH_SHORT);
            toast.show();
        }

        //Default value of Night mode is true

        boolean enabled = prefs.getBoolean("Night mode", true);

        // nightMode is later copied into the settings JSON as NightMode by onPageLoaded.
        if (enabled)
            nightMode = true;
        else
            nightMode = false;

        //Default value of HUD mode is false

        enabled = prefs.getBoolean("HUD mode", false);
        // hudMode reaches the dashboard as the HUD key in onPageLoaded.
        if (enabled)
            hudMode = true;
        else
            hudMode = false;

        // These unit flags are read again by onPageLoaded, which calls this method first, so
        // they must be set here.
        celsius = prefs.getBoolean("Celsius", false);
        kilometers = prefs.getBoolean("Kilometers", false);
        liters = prefs.getBoolean("Liters", false);
        ukGallons = prefs.getBoolean("UK Gallons", false);

        // kmDistanceUnit mirrors the Kilometers preference, and distanceDivisor switches between
        // 1000 and 1609 metres per unit. For example, 3218 m gives 3218 / 1609 = 2 miles, or about
        // 3.2 km with the 1000 divisor.
        if (kilometers) {
            kmDistanceUnit = true;
            distanceDivisor = 1000;
        } else {
            kmDistanceUnit = false;
            distanceDivisor = 1609;
        }

        boolean savePids = prefs.getBoolean("Save PIDs", false);

        // Each load with Save PIDs on posts uiRunnable again after exitDelayMs.
        if (savePids) {
            activity.handler.postDelayed(activity.uiRunnable, activity.exitDelayMs);
        }

        // With logging off, the CSV log is closed and any pending uiRunnable is removed. The null
        // check matters because removeCallbacks is skipped when no runnable exists.
        if (!savePids) {
            logger.closeCsvLog();
            /// if PID Logging is off, stop the runnable timer
            if (activity.uiRunnable != null)
                activity.handler.removeCallbacks(activity.uiRunnable);
        }

        // The preference holds an index into the switch below, not a capacity; the default index 1
        // selects 16.5 kWh.
        int batCap = prefs.getInt("Battery Capacity", 1);

        // Cases 0 to 2 keep 5.6 kWh in reserve, so case 2 gives 17.1 - 5.6 = 11.5 kWh usable. Case
        // 3 uses a fixed 13.8 kWh instead of the 12.8 the subtraction would give. Any other index
        // gets the same values as case 1.
        switch (batCap)  //kWh of the battery used in the vehicle
        {
            case 0:
                batteryCapacity = 16;
                usableBatteryKwh = batteryCapacity - 5.6;
                break;
            case 1:
                batteryCapacity = 16.5;
                usableBatteryKwh = batteryCapacity - 5.6;
                break;
            case 2:
                batteryCapacity = 17.1;
                usableBatteryKwh = batteryCapacity - 5.6;
                break;
            case 3:
                batteryCapacity = 18.4;
                usableBatteryKwh = 13.8d;
                break;
            default:
                //if something funny happens, we will act like it's a 16.5 kWh battery
                batteryCapacity = 16.5;
                usableBatteryKwh = batteryCapacity - 5.6;
                break;
        }

        //Default value of Screen timeout is true, which keeps the screen on
        enabled = prefs.getBoolean("Screen timeout", true);
        // The flag is set or cleared on every load, so turning the preference off takes effect
        // without a restart.
        if (enabled) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The stored float is widened to double; 0 is used when no SOC was ever saved.
        lastKnownSoc = prefs.getFloat("lastKnownSoc", 0);

        canMonitoring = prefs.getBoolean("CAN Monitoring", false);

        //Default value of Play sound is false

        enabled = prefs.getBoolean("Play sound", false);

        // Only the off-to-on change initialises audio and loads the external settings. Only
        // on-to-off restores the saved audio mode, and it does so just when audio was initialised
        // earlier. An unchanged preference does nothing.
        if (!playSound && enabled) {
            playSound = true;
            soundController.initAudio();
            settingsStore.loadExternalSettings();
        } else if (playSound && !enabled) {
            playSound = false;
            if(soundController.initialized == true)
                soundController.audioManager.setMode(soundController.savedAudioMode);
        }

        //Default value of WiFi Adapter is false

        wifiAdapter = prefs.getBoolean("WiFi Adapter", false);

        //Default value of Link to Dropbox is false

        enabled = prefs.getBoolean("Link to Dropbox", false);
        // Linking needs an off-to-on change and no WiFi adapter. When the WiFi adapter blocks it,
        // dropboxLinked stays false, so each later load retries and shows the toast again. The
        // link and sync threads start only if linkDropbox left the manager linked.
        if (!dropboxLinked && enabled) {
            if (wifiAdapter) {
                Toast toast = Toast.makeText(activity.getApplicationContext(), "Cannot enabled Dropbox for WiFi Dongles", Toast.LENGTH_SHORT);
                toast.show();
            } else {
                dropboxLinked = true;
                dropboxManager.linkDropbox();
                if (dropboxManager.linked == true) {
                    dropboxManager.startLinkThread();
                    dropboxManager.startSyncThread();
                }
            }
        } else if (dropboxLinked && !enabled) {
            dropboxLinked = false;
            dropboxManager.unlinkDropbox();
        }

        pidPoke = prefs.getBoolean("PID Poke", false);
    }

    /**
     * Writes the current settings to the debug log. Some values come from fields filled by
     * loadSettings, and others are read fresh from preferences with the same defaults. The
     * Bluetooth fallback and previous connection type keys are read only here, with defaults true
     * and -1.
     */
    void dumpSettings() {
        logger.writeDebug("build  " + Build.VERSION.INCREMENTAL + "\n");
        logger.writeDebug("SocUsable_a " + (double) socUsableA + "\n");
        logger.writeDebug("SocUsable_b " + socUsableB + "\n");
        logger.writeDebug("ScanToolPowerSave " + scanToolPowerSave + "\n");
        logger.writeDebug("ELM327TimingOptimization " + elm327TimingOptimization + "\n");
        logger.writeDebug("LandscapeStatisticsLayout " + landscapeStatisticsLayout + "\n");
        logger.writeDebug("Celsius " + celsius + "\n");
        logger.writeDebug("Kilometers " + kilometers + "\n");
        logger.writeDebug("Liters " + liters + "\n");
        logger.writeDebug("UK Gallons " + ukGallons + "\n");
        logger.writeDebug("BatteryCapacity " + batteryCapacity + "\n");

        logger.writeDebug("SavePIDS " + prefs.getBoolean("Save PIDs", false) + "\n");

        logger.writeDebug("BT fallback connection " + prefs.getBoolean("BT fallback connection", true) + "\n");

        logger.writeDebug("Use GPS speed " + prefs.getBoolean("Use GPS speed", false) + "\n");
        logger.writeDebug("Previous_BT_Connection_Type " + prefs.getInt("Previous_BT_Connection_Type", -1) + "\n");

        logger.writeDebug("Wifi " + prefs.getBoolean("WiFi Adapter", false) + "\n");

        logger.writeDebug("Dropbox " + prefs.getBoolean("Link to Dropbox", false) + "\n");

        logger.writeDebug("Night mode " + prefs.getBoolean("Night mode", true) + "\n");
        logger.writeDebug("HUD mode " + prefs.getBoolean("HUD mode", false) + "\n");

        logger.writeDebug("Play sound " + prefs.getBoolean("Play sound", false) + "\n");
    }
    /**
     * Every data JSON object is seeded with zero placeholders and a "Type" tag, so the dashboard
     * receives all keys before live data arrives. settingsJson stays empty until onPageLoaded
     * fills it.
     */
    AppSettings(MainActivity activity, DataLogger logger, DropboxHelper dropboxManager, AudioController soundController, SettingsStore settingsStore)
    {
        this.activity = activity;
        this.logger = logger;
        this.dropboxManager = dropboxManager;
        this.soundController = soundController;
        this.settingsStore = settingsStore;
        this.jsonWriter = new DashboardJsonHelper(activity);
        // All settings share the single ObbeDexPrefs file. The one editor created here is handed
        // out by getPrefsEditor, so other classes write through the same editor.
        prefs = activity.getApplicationContext().getSharedPreferences("ObbeDexPrefs", Context.MODE_MULTI_PROCESS);
        prefsEditor = prefs.edit();
        gasEngineJson = new JSONObject();
        tempJson = new JSONObject();
        energyJson = new JSONObject();
        efficiencyJson = new JSONObject();
        powerJson = new JSONObject();
        settingsJson = new JSONObject();

        try {
            gasEngineJson.put("m_rpm", 0);
            gasEngineJson.put("m_timingAdvance", 0);
            gasEngineJson.put("m_transmissionISS", 0);
            gasEngineJson.put("m_transmissionOSS", 0);
            gasEngineJson.put("m_clutchC1", 0);
            gasEngineJson.put("m_clutchC2", 0);
            gasEngineJson.put("m_clutchC3", 0);
            gasEngineJson.put("m_speed", 0);
            gasEngineJson.put("m_avgSpeed", 0);
            gasEngineJson.put("m_kwpkmh", 0);
            gasEngineJson.put("m_tripTime", 0);
            gasEngineJson.put("m_evKmCumul", 0);
            gasEngineJson.put("m_CabinHeaterPower", 0);
            gasEngineJson.put("m_batteryCellVoltageMin", 0);
            gasEngineJson.put("m_batteryCellVoltageAvg", 0);
            gasEngineJson.put("m_batteryCellVoltageMax", 0);
            gasEngineJson.put("m_BatCoolantPumpRPM", 0);
            gasEngineJson.put("m_fuelMileage", 0);
            gasEngineJson.put("m_PIDMask", 0);
            gasEngineJson.put("Type", "GasEngine");

        } catch (JSONException e) {
            // Each object has its own try block, so a failure while seeding one leaves the others
            // filled; the exception is only printed.
            e.printStackTrace();
        }
        try {
            tempJson.put("m_transTemp", 0);
            tempJson.put("m_coolantTemp", 0);
            tempJson.put("m_hvbatteryTemp", 0);
            tempJson.put("m_powerelectronicscoolerTemp", 0);
            tempJson.put("BatHeaterRunning", 0);
            tempJson.put("Type", "Temp");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            energyJson.put("m_tractionPowerkwh", 1);
            energyJson.put("m_tractionPowerRegenkwh", 0);
            energyJson.put("m_elecPowerkwh", 0);
            energyJson.put("m_cabinHeatkwh", 0);
            energyJson.put("m_batHeatCumul", 0);
            energyJson.put("m_kwhUsedThisCycle", 0);
            energyJson.put("Type", "Energy");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            efficiencyJson.put("m_kmKwh", 0);
            efficiencyJson.put("m_kwh100km", 0);
            efficiencyJson.put("remainingEnergy", 0);
            efficiencyJson.put("m_socUsable", 0);
            efficiencyJson.put("m_soc", 0);
            efficiencyJson.put("Type", "Efficiency");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            powerJson.put("m_mgaPower", 0);
            powerJson.put("m_mgbPower", 0);
            powerJson.put("TotalPower", 0);
            powerJson.put("frictionBrakes", 0);
            powerJson.put("m_totalPowerMin", 0);
            powerJson.put("m_totalPowerMax", 0);
            powerJson.put("m_dischargeAmps", 0);
            powerJson.put("m_kmKwhInstant", 0);
            powerJson.put("m_hvVolts", 0);
            powerJson.put("Type", "Power");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

		/**
		 * Computes in double and truncates to short, so 37 gives 98.6 and becomes 98, while -40
		 * stays -40.
		 */
		short toFahrenheit(short c) {
			return (short) (c * 9.0 / 5.0 + 32.0);
		}

		void setLastKnownSoc(double lastKnownSoc) {
			this.lastKnownSoc = lastKnownSoc;
		}

		void setSocUsableA(float socUsableA) {
			this.socUsableA = socUsableA;
		}

		void setElm327TimingOptimization(boolean elm327TimingOptimization) {
			this.elm327TimingOptimization = elm327TimingOptimization;
		}

		int getLandscapeStatisticsLayout() {
			return landscapeStatisticsLayout;
		}

		/**
		 * Truncates toward zero: 100 gives 37.77 and becomes 37, and 0 gives -17.77 and becomes
		 * -17.
		 */
		short toCelsius(short f) {
			return (short) ((f - 32.0) * 5.0 / 9.0);
		}

		void setSocUsableB(float socUsableB) {
			this.socUsableB = socUsableB;
		}

		void setRedrawEnabled(boolean redrawEnabled) {
			this.redrawEnabled = redrawEnabled;
		}

		/**
		 * Must run loadSettings first because the unit, night and HUD flags written below come
		 * from it. Each call reloads every preference, which also reapplies their side effects.
		 */
		void onPageLoaded()
    {

        loadSettings();
        jsonWriter.putString(settingsJson, "Sleep", "0");
        jsonWriter.putString(settingsJson, "Type", "Settings");
        jsonWriter.putBoolean(settingsJson, "Redraw", true);
        float density = activity.getResources().getDisplayMetrics().density;

        float screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        float screenWidth = activity.getResources().getDisplayMetrics().widthPixels;

        int statusBarHeight = 0;
        // getIdentifier returns 0 when the resource is not found, which leaves the status bar
        // height at 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
	        statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
	    }

        int actionBarHeight = 0;
        final TypedArray styledAttributes = activity.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize});
        // Falls back to 0 when the theme defines no action bar size; the TypedArray must be
        // recycled after use.
        actionBarHeight = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();

        float height;
        // Portrait subtracts the action bar twice. For example, 1920 px high with a 72 px status
        // bar, a 168 px action bar and density 3 gives (1920 - 72 - 336) / 3 = 504 dp.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            height = screenHeight - statusBarHeight - actionBarHeight;
        } else {
            height = screenHeight - statusBarHeight - actionBarHeight * 2;
        }

        // Both sizes are sent in density-independent units: 1080 px wide at density 3 is 360 dp.
        height = height / density;
        float width = screenWidth / density;

        jsonWriter.putDouble(settingsJson, "Height", height);
        jsonWriter.putDouble(settingsJson, "Width", width);

        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            jsonWriter.putString(settingsJson, "Orientation", "Landscape");
        } else {
            jsonWriter.putString(settingsJson, "Orientation", "Portrait");
        }

        if (celsius)
            jsonWriter.putString(settingsJson, "TemperatureUnit", "c");
        else
            jsonWriter.putString(settingsJson, "TemperatureUnit", "f");

        if (kilometers)
            jsonWriter.putString(settingsJson, "DistanceUnit", "km");
        else
            jsonWriter.putString(settingsJson, "DistanceUnit", "ml");

        // Liters take precedence over UK gallons; when neither is set the unit is US gallons.
        if (liters)
            jsonWriter.putString(settingsJson, "VolumeUnit", "l");
        else if (ukGallons)
            jsonWriter.putString(settingsJson, "VolumeUnit", "gluk");
        else
            jsonWriter.putString(settingsJson, "VolumeUnit", "glus");

        jsonWriter.putBoolean(settingsJson, "NightMode", nightMode);
        jsonWriter.putBoolean(settingsJson, "HUD", hudMode);

        // The mask defaults to 0x1f and is copied into the engine object before that object is
        // sent, so the dashboard receives the stored mask.
        pidMask = prefs.getInt("PIDMask", 0x1f);
        jsonWriter.putInt(gasEngineJson, "m_PIDMask", pidMask);

        jsonWriter.updateDashboard(settingsJson);

        jsonWriter.updateDashboard(powerJson);
        jsonWriter.updateDashboard(tempJson);
        jsonWriter.updateDashboard(energyJson);
        jsonWriter.updateDashboard(efficiencyJson);
        jsonWriter.updateDashboard(gasEngineJson);

    }

    /**
     * Returns the shared editor; callers must apply or commit their own changes.
     */
    SharedPreferences.Editor getPrefsEditor() {
        return prefsEditor;
    }

    boolean isElm327TimingOptimization() {
        return elm327TimingOptimization;
    }

    boolean isScanToolPowerSave() {
        return scanToolPowerSave;
    }

    double getLastKnownSoc() {
        return lastKnownSoc;
    }

    JSONObject getEfficiencyJson() {
        return efficiencyJson;
    }

    JSONObject getEnergyJson() {
        return energyJson;
    }

    JSONObject getGasEngineJson() {
        return gasEngineJson;
    }

    JSONObject getPowerJson() {
        return powerJson;
    }

    JSONObject getTempJson() {
        return tempJson;
    }

    boolean isKmDistanceUnit() {
        return kmDistanceUnit;
    }

    boolean isRedrawEnabled() {
        return redrawEnabled;
    }

    double getSocUsableA() {
        return socUsableA;
    }

    double getSocUsableB() {
        return socUsableB;
    }

    double getUsableBatteryKwh() {
        return usableBatteryKwh;
    }

    private MainActivity activity;


    private DataLogger logger;
    private DropboxHelper dropboxManager;
    private AudioController soundController;
    private SettingsStore settingsStore;
    private DashboardJsonHelper jsonWriter;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    private JSONObject gasEngineJson;
    JSONObject tempJson;
    private JSONObject energyJson;
    private JSONObject efficiencyJson;
    private JSONObject powerJson;
    private JSONObject settingsJson;

    /**
     * The initial 16.5 matches the capacity of battery index 1; loadSettings replaces it.
     */
    double batteryCapacity = 16.5; //kWh of the battery used in the vehicle
    /**
     * Stays 0 until loadSettings runs the battery switch.
     */
    private double usableBatteryKwh;
    private double lastKnownSoc;
    /**
     * kmDistanceUnit and distanceDivisor start in kilometre mode and are replaced on each load.
     */
    private boolean kmDistanceUnit = true;
    private float socUsableA;
    private float socUsableB;
    private boolean scanToolPowerSave;
    private boolean elm327TimingOptimization;
    private int landscapeStatisticsLayout;
    private boolean nightMode;
    private boolean hudMode;
    /**
     * Read through isRedrawEnabled and changed only by setRedrawEnabled; onPageLoaded sends Redraw
     * as true regardless.
     */
    private boolean redrawEnabled = true;
    boolean celsius;
    boolean kilometers;
    boolean liters;
    boolean ukGallons;
    int distanceDivisor = 1000;
    boolean pidPoke;

    /**
     * Holds the state from the previous load, so loadSettings can tell when the Play sound
     * preference changed.
     */
    boolean playSound;

    /**
     * Set only when a link is attempted without a WiFi adapter, and cleared when the preference is
     * turned off.
     */
    boolean dropboxLinked;


    boolean canMonitoring;
    boolean useGpsSpeed;
    int pidMask;
    boolean wifiAdapter;
    boolean paused;
}
