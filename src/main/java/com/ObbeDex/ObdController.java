package com.ObbeDex;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteException;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Talks to the ELM327 adapter through the BluetoothFragment: answers the ATZ handshake, sends the
 * set-up commands, then requests the enabled PIDs one after another. Each reply is decoded into
 * its entry of pids; after every cycle the derived values fill the dashboard JSON objects, the
 * CSV log, the daily averages, the statistics and the charging window.
 */
public class ObdController implements BatteryDataListener, TripListener {
    // Fixed indexes of the PID table (21, 32-34, 37-38 and the cells are also used by other classes)
    static final int RPM = 2, SPEED = 3, COOLANT_TEMP = 4, TIMING = 5, SOC = 6, FUEL_RATE = 7,
            TRANS_TEMP = 8, BAT_TEMP = 9, PE_TEMP = 10, BAT_HEATER = 11, MGA_POWER = 12,
            MGB_POWER = 13, FRICTION_BRAKE = 14, TRANS_ISS = 15, TRANS_OSS = 16, CABIN_HEATER = 17,
            BAT_PUMP = 18, AMPS = 19, VOLTS = 20, CELL_MAX = 21, TOTAL_POWER = 22, SOC_USABLE = 23,
            REMAINING_ENERGY = 24, TRACTION_KWH = 25, REGEN_KWH = 26, CABIN_KWH = 27,
            DISTANCE = 28, KM_KWH = 29, AVG_SPEED = 30, CLUTCH_SLIP = 31, CLUTCH_C1 = 32,
            CLUTCH_C2 = 33, CLUTCH_C3 = 34, EV_DISTANCE = 35, CELL_MIN = 36, CELL_AVG = 37,
            CELL_DELTA = 38, FUEL_MILEAGE = 39, TRIP_TIME = 40, KWH_CYCLE = 41, INSTANT_KM_KWH = 42,
            FIRST_CELL = 43, LAST_CELL = 138;

    MainActivity activity;
    BluetoothFragment bluetoothFragment;
    PowerIntegrator scanTracker = new PowerIntegrator();
    LocationService stateListener;
    MapFragment2 powerCallback;
    TripSample[] pids;
    RecordEntry[] slotPids;
    String[] slotLabels;
    boolean[] slotSelected;
    int slotCount;
    double positiveEnergy, negativeEnergy;
    boolean speedKnown;
    double maxSpeedCap;
    double speedOld, speedPrev;
    int pollCounter;
    Handler handler = new Handler();
    PidRetryRunnable pollTask = new PidRetryRunnable(this);
    int pollDelay = 1500;
    String lastCommand;

    private DataLogger logger;
    private AppSettings settings;
    private AudioController audio;
    private SettingsStore settingsStore;
    private DashboardJsonHelper json;
    private PidDatabase store;
    private ChargingDialog chargingDialog;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
    // 0 idle, 1 waiting for the ATZ banner, 2 adapter set-up, 3 polling
    private int phase;
    private boolean scanTool;
    private List<String> setupCommands = new ArrayList<>();
    private int current = -1, lastDecoded = -1, cycle, cellLimit = 10;
    private long lastCycleTime;
    private double tripHours, traction, regen, cabinKwh, distance, evDistance, batHeatMinutes;
    private double powerMin, powerMax, startSocUsable = -1;
    private boolean celsius, brakeEngaged;
    private double distanceFactor = 1, litersPerUnit = 1;
    // statistics: battery temperature in 5 degree bins from -20 C, usable SOC in 10 % bins;
    // two counts per bin: engine off, engine running
    private long[] batTempLimits = new long[16];
    private int[] batTempHistogram = new int[32];
    private long[] socLimits = new long[11];
    private int[] socHistogram = new int[22];
    // daily averages kept in the database
    private int[] dailyIndexes = {BAT_TEMP, SOC_USABLE};
    private RunningAverage[] dailyAverages = {new RunningAverage(), new RunningAverage()};
    private String dailyDay;
    private int deltaCycles;

    public ObdController(MainActivity activity, DataLogger logger, AppSettings settings, AudioController audio,
                         SettingsStore settingsStore, short apiMode) {
        this.activity = activity;
        this.logger = logger;
        this.settings = settings;
        this.audio = audio;
        this.settingsStore = settingsStore;
        json = new DashboardJsonHelper(activity);
        store = new PidDatabase(activity);
        scanTracker.setListener(this);

        pids = new TripSample[LAST_CELL + 2];
        // Standard SAE J1979 mode 01 PIDs where one exists; the hybrid values are mode 22 DIDs
        // 0x4301-0x4313 and the 96 cell voltages 0x4181-0x41E0 (2 bytes, mV). A null request is
        // a value derived from the others after each cycle.
        pids[0] = new TripSample(0x0100, "PIDS_SUPPORTED", "0100", 4, 1, 0, false);
        pids[1] = new TripSample(0x0101, "MONITOR_STATUS", "0101", 4, 1, 0, false);
        pids[RPM] = new TripSample(0x010C, "ENGINE_RPM", "010C", 2, 0.25, 0, false);
        pids[SPEED] = new TripSample(0x010D, "VEHICLE_SPEED", "010D", 1, 1, 0, false);
        pids[COOLANT_TEMP] = new TripSample(0x0105, "COOLANT_TEMP", "0105", 1, 1, -40, false);
        pids[TIMING] = new TripSample(0x010E, "TIMING_ADVANCE", "010E", 1, 0.5, -64, false);
        pids[SOC] = new TripSample(0x015B, "HV_BATTERY_SOC", "015B", 1, 100 / 255.0, 0, false);
        pids[FUEL_RATE] = new TripSample(0x015E, "FUEL_RATE", "015E", 2, 0.05, 0, false);
        pids[TRANS_TEMP] = new TripSample(0x224301, "TRANS_TEMP", "224301", 1, 1, -40, false);
        pids[BAT_TEMP] = new TripSample(0x224302, "HV_BATTERY_TEMP", "224302", 1, 1, -40, false);
        pids[PE_TEMP] = new TripSample(0x224303, "PE_COOLANT_TEMP", "224303", 1, 1, -40, false);
        pids[BAT_HEATER] = new TripSample(0x224304, "BAT_HEATER", "224304", 1, 1, 0, false);
        pids[MGA_POWER] = new TripSample(0x224305, "MGA_POWER", "224305", 2, 0.01, 0, true);
        pids[MGB_POWER] = new TripSample(0x224306, "MGB_POWER", "224306", 2, 0.01, 0, true);
        pids[FRICTION_BRAKE] = new TripSample(0x224307, "FRICTION_BRAKE", "224307", 1, 1, 0, false);
        pids[TRANS_ISS] = new TripSample(0x224308, "TRANS_ISS", "224308", 2, 1, 0, false);
        pids[TRANS_OSS] = new TripSample(0x224309, "TRANS_OSS", "224309", 2, 1, 0, false);
        pids[CABIN_HEATER] = new TripSample(0x22430A, "CABIN_HEATER_POWER", "22430A", 2, 0.001, 0, false);
        pids[BAT_PUMP] = new TripSample(0x22430B, "BAT_COOLANT_PUMP_RPM", "22430B", 2, 1, 0, false);
        pids[AMPS] = new TripSample(0x22430C, "HV_BATTERY_AMPS", "22430C", 2, 0.1, 0, true);
        pids[VOLTS] = new TripSample(0x22430D, "HV_BATTERY_VOLTAGE", "22430D", 2, 0.01, 0, false);
        pids[CELL_MAX] = new TripSample(0x224313, "HV_CELL_VOLTAGE_MAX", "224313", 2, 0.001, 0, false);
        pids[CLUTCH_SLIP] = new TripSample(0x22430E, "CLUTCH_SLIP", "22430E", 2, 1, 0, true);
        pids[CLUTCH_C1] = new TripSample(0x22430F, "CLUTCH_C1", "22430F", 2, 1, 0, true);
        pids[CLUTCH_C2] = new TripSample(0x224310, "CLUTCH_C2", "224310", 2, 1, 0, true);
        pids[CLUTCH_C3] = new TripSample(0x224311, "CLUTCH_C3", "224311", 2, 1, 0, true);
        pids[CELL_MIN] = new TripSample(0x224312, "HV_CELL_VOLTAGE_MIN", "224312", 2, 0.001, 0, false);
        String[] derived = {"TOTAL_POWER", "SOC_USABLE", "REMAINING_ENERGY", "TRACTION_KWH", "REGEN_KWH",
                "CABIN_HEAT_KWH", "TRIP_DISTANCE", "KM_KWH", "AVG_SPEED"};
        for (int i = 0; i < derived.length; i++)
            pids[TOTAL_POWER + i] = new TripSample(0xDE00 + TOTAL_POWER + i, derived[i], null, 0, 1, 0, false);
        pids[EV_DISTANCE] = new TripSample(0xDE00 + EV_DISTANCE, "EV_DISTANCE", null, 0, 1, 0, false);
        derived = new String[]{"HV_CELL_VOLTAGE_AVG", "HV_CELL_VOLTAGE_DELTA", "FUEL_MILEAGE", "TRIP_TIME",
                "KWH_USED_CYCLE", "INSTANT_KM_KWH"};
        for (int i = 0; i < derived.length; i++)
            pids[CELL_AVG + i] = new TripSample(0xDE00 + CELL_AVG + i, derived[i], null, 0, 1, 0, false);
        for (int cell = 1; cell <= 96; cell++) {
            String request = "22" + Integer.toHexString(0x4180 + cell).toUpperCase();
            pids[42 + cell] = new TripSample(0x224180 + cell, "CELL_" + cell, request, 2, 0.001, 0, false);
            pids[42 + cell].enabled = false;
        }
        pids[LAST_CELL + 1] = new TripSample(-1, "END", null, 0, 1, 0, false);
        pids[0].enabled = false;
        pids[1].enabled = false;

        slotPids = new RecordEntry[]{new RecordEntry("Engine RPM", RPM, false),
                new RecordEntry("Timing advance", TIMING, true),
                new RecordEntry("Transmission input speed", TRANS_ISS, true),
                new RecordEntry("Transmission output speed", TRANS_OSS, true),
                new RecordEntry("Clutch slip", CLUTCH_SLIP, true),
                new RecordEntry("Cell voltage min/avg/max", CELL_MIN, true),
                new RecordEntry("Cabin heater power", CABIN_HEATER, false),
                new RecordEntry("Battery coolant pump", BAT_PUMP, true),
                new RecordEntry("Fuel mileage", FUEL_MILEAGE, false)};
        slotLabels = new String[slotPids.length];
        slotSelected = new boolean[slotPids.length];
        for (int i = 0; i < slotPids.length; i++)
            slotLabels[i] = slotPids[i].label;
        for (int i = 0; i < batTempLimits.length; i++)
            batTempLimits[i] = -20 + 5 * i;
        for (int i = 0; i < socLimits.length; i++)
            socLimits[i] = 10 * i;
        applyUnits();
    }

    /**
     * Takes the units from the settings and the "PIDs to display" slots from the stored PIDMask;
     * a slot's entry (and its companions) is read while the slot is selected.
     */
    public void applyUnits() {
        celsius = settings.celsius;
        distanceFactor = settings.kilometers ? 1 : 1 / 1.609;
        litersPerUnit = settings.liters ? 1 : settings.ukGallons ? 4.546 : 3.785;
        settings.pidMask = activity.prefs.getInt("PIDMask", 0x1f);
        slotCount = 0;
        for (int i = 0; i < slotPids.length; i++) {
            slotSelected[i] = (settings.pidMask & (1 << i)) != 0;
            if (slotSelected[i]) {
                slotCount++;
                pids[slotPids[i].pidIndex].enabled = true;
            } else if (slotPids[i].persistent)
                pids[slotPids[i].pidIndex].enabled = false;
        }
        pids[CLUTCH_C1].enabled = pids[CLUTCH_C2].enabled = pids[CLUTCH_C3].enabled = pids[CLUTCH_SLIP].enabled;
        pids[CELL_MAX].enabled = pids[CELL_MIN].enabled;
    }

    /**
     * Opens the database; if it cannot be opened the user may quit or go on without it.
     */
    public void checkStorage() {
        try {
            store.open();
        } catch (SQLiteException e) {
            new AlertDialog.Builder(activity)
                    .setTitle("Database")
                    .setMessage("Cannot open the database: " + e.getMessage())
                    .setPositiveButton("OK", new FinishOnClickListener(this))
                    .setNegativeButton("Exit", new ExitOnClickListener(this))
                    .setNeutralButton("Continue", new NoOpOnClickListener(this))
                    .show();
        }
    }

    public PidDatabase getStore() {
        return store;
    }

    public void onAgreementAccepted() {
        logLine("Disclaimer accepted\n");
    }

    public boolean isScanTool() {
        return scanTool;
    }

    public void logLine(String line) {
        logger.writeDebug(timeFormat.format(new Date()) + " " + line);
    }

    /** Switches the 96 cell-voltage PIDs on or off. */
    public void setCellFlags(boolean on) {
        for (int i = FIRST_CELL; i <= LAST_CELL; i++)
            pids[i].enabled = on;
    }

    /** The cells are read every limit-th polling cycle. */
    public void setCellLimit(int limit) {
        cellLimit = limit;
    }

    /** A new connection is being opened: the adapter's banner is awaited and the trip restarts. */
    public void onConnecting() {
        stopPolling();
        phase = 1;
        current = -1;
        lastDecoded = -1;
        lastCycleTime = 0;
        tripHours = traction = regen = cabinKwh = distance = evDistance = batHeatMinutes = 0;
        powerMin = powerMax = 0;
        startSocUsable = -1;
    }

    /** The link is gone: the last SOC is kept, every value is cleared. */
    public void onDisconnected() {
        stopQueries();
        if (pids[SOC].hasValue) {
            settings.setLastKnownSoc(pids[SOC].value);
            settings.getPrefsEditor().putFloat("lastKnownSoc", (float) pids[SOC].value).apply();
        }
        for (int i = 0; pids[i].pid >= 0; i++) {
            pids[i].value = 0;
            pids[i].hasValue = false;
        }
    }

    /** The power peaks (m_totalPowerMin/Max) start again from zero. */
    public void hardResetPeakValues() {
        powerMin = powerMax = 0;
    }

    public void stopQueries() {
        phase = 0;
        stopPolling();
    }

    public void stopPolling() {
        handler.removeCallbacks(pollTask);
    }

    /** Shows the charging window; while it is shown each cycle updates it. */
    public void disconnect(boolean showChargingWindow) {
        if (showChargingWindow) {
            chargingDialog = new ChargingDialog();
            chargingDialog.show(activity.getFragmentManager(), "ChargingDialog");
        } else if (chargingDialog != null)
            chargingDialog.dismiss();
    }

    /**
     * One framed reply from the adapter. The ATZ banner completes the connection, the replies to
     * the set-up commands start polling, and every later reply is decoded before the next request.
     */
    public void parseResponse(String response) throws JSONException {
        String data = response.replaceAll("[\\s>]", "").toUpperCase();
        if (phase == 1) {
            if (!data.contains("ELM327"))
                return;
            // ScanTool.net adapters name their STN chip in the banner
            scanTool = data.contains("STN");
            logLine("Adapter " + data + "\n");
            bluetoothFragment.onConnectionEstablished();
            setupCommands.clear();
            setupCommands.add("ATE0\r");
            setupCommands.add("ATSP0\r");
            if (settings.isElm327TimingOptimization())
                setupCommands.add("ATAT2\r");
            if (scanTool && settings.isScanToolPowerSave())
                setupCommands.add("STSLU on, on\r");
            phase = 2;
            send(setupCommands.remove(0));
        } else if (phase == 2) {
            if (setupCommands.isEmpty()) {
                phase = 3;
                sendNext();
            } else
                send(setupCommands.remove(0));
        } else if (phase == 3) {
            if (onReceive(data))
                sendNext();
        }
    }

    /**
     * Decodes one reply (also the lines of the demo file) into the entry it answers. An echo, an
     * unknown reply or "NO DATA" sets no value. Decoding an entry at or before the previous one
     * first closes the cycle. While polling, a reply to another entry than the one asked for is a
     * late answer to a resent request: it is dropped and false is returned, so that one request
     * stays in flight.
     */
    public boolean onReceive(String response) throws JSONException {
        String data = response.replaceAll("[\\s>]", "").toUpperCase();
        if (lastCommand != null && data.startsWith(lastCommand.trim()))
            data = data.substring(lastCommand.trim().length());
        for (int i = 0; pids[i].pid >= 0; i++) {
            TripSample entry = pids[i];
            if (entry.reply == null || !data.startsWith(entry.reply)
                    || data.length() < entry.reply.length() + 2 * entry.bytes)
                continue;
            if (phase == 3 && i != current)
                return false;
            long raw;
            try {
                raw = Long.parseLong(data.substring(entry.reply.length(), entry.reply.length() + 2 * entry.bytes), 16);
            } catch (NumberFormatException e) {
                return true;
            }
            if (entry.signed && raw >= 1L << (8 * entry.bytes - 1))
                raw -= 1L << (8 * entry.bytes);
            if (i <= lastDecoded)
                finishCycle();
            lastDecoded = i;
            entry.value = raw * entry.scale + entry.offset;
            entry.hasValue = true;
            if (i >= FIRST_CELL && i <= LAST_CELL && activity.batteryFragment != null
                    && activity.batteryFragment.dataStore != null && activity.batteryFragment.cellChart != null)
                activity.batteryFragment.addSample(i - 42, (float) entry.value);
            return true;
        }
        return true;
    }

    /** Sends the next enabled request; the cells only every cellLimit-th cycle. */
    private void sendNext() {
        for (int n = 0; n <= LAST_CELL; n++) {
            current++;
            if (pids[current].pid < 0) {
                current = 0;
                cycle++;
            }
            boolean cellTurn = current < FIRST_CELL || cycle % cellLimit == 0;
            if (pids[current].enabled && pids[current].request != null && cellTurn) {
                send(pids[current].request + "\r");
                return;
            }
        }
    }

    private void send(String command) {
        lastCommand = command;
        pollCounter = 0;
        handler.removeCallbacks(pollTask);
        handler.postDelayed(pollTask, pollDelay);
        bluetoothFragment.sendCommand(command);
    }

    private double value(int index) {
        return pids[index].value;
    }

    private void set(int index, double value) {
        pids[index].value = value;
        pids[index].hasValue = true;
    }

    private double temp(int index) {
        return celsius ? value(index) : settings.toFahrenheit((short) value(index));
    }

    /** Derives the cycle's values and hands them to the dashboard and the other consumers. */
    private void finishCycle() throws JSONException {
        long now = System.currentTimeMillis();
        double hours = lastCycleTime == 0 ? 0 : (now - lastCycleTime) / 3600000.0;
        lastCycleTime = now;
        // km/h; the GPS speed (already in the display unit) when chosen and known
        double speed = settings.useGpsSpeed && speedKnown ? maxSpeedCap / distanceFactor : value(SPEED);
        double power = value(VOLTS) * value(AMPS) / 1000;
        set(TOTAL_POWER, power);
        powerMin = Math.min(powerMin, power);
        powerMax = Math.max(powerMax, power);
        if (power > 0)
            traction += power * hours;
        else
            regen -= power * hours;
        cabinKwh += value(CABIN_HEATER) * hours;
        distance += speed * hours;
        if (value(RPM) == 0)
            evDistance += speed * hours;
        tripHours += hours;
        if (value(BAT_HEATER) > 0)
            batHeatMinutes += hours * 60;
        double socUsable = (value(SOC) - settings.getSocUsableB()) * 100 / settings.getSocUsableA();
        if (startSocUsable < 0)
            startSocUsable = socUsable;
        set(SOC_USABLE, socUsable);
        set(REMAINING_ENERGY, socUsable / 100 * settings.getUsableBatteryKwh());
        set(TRACTION_KWH, traction);
        set(REGEN_KWH, regen);
        set(CABIN_KWH, cabinKwh);
        set(DISTANCE, distance);
        set(KM_KWH, traction - regen > 0 ? distance / (traction - regen) : 0);
        set(AVG_SPEED, tripHours > 0 ? distance / tripHours : 0);
        set(EV_DISTANCE, evDistance);
        set(CELL_AVG, value(VOLTS) / 96);
        set(CELL_DELTA, (value(CELL_MAX) - value(CELL_MIN)) * 1000);
        set(FUEL_MILEAGE, value(FUEL_RATE) > 0 ? speed / value(FUEL_RATE) : 0);
        set(TRIP_TIME, tripHours * 60);
        set(KWH_CYCLE, (startSocUsable - socUsable) / 100 * settings.getUsableBatteryKwh());
        set(INSTANT_KM_KWH, power > 0 ? speed / power : 0);

        JSONObject p = settings.getPowerJson();
        p.put("m_mgaPower", value(MGA_POWER));
        p.put("m_mgbPower", value(MGB_POWER));
        p.put("TotalPower", power);
        p.put("frictionBrakes", value(FRICTION_BRAKE));
        p.put("m_totalPowerMin", powerMin);
        p.put("m_totalPowerMax", powerMax);
        p.put("m_dischargeAmps", value(AMPS));
        p.put("m_kmKwhInstant", value(INSTANT_KM_KWH) * distanceFactor);
        p.put("m_hvVolts", value(VOLTS));
        JSONObject t = settings.getTempJson();
        t.put("m_transTemp", temp(TRANS_TEMP));
        t.put("m_coolantTemp", temp(COOLANT_TEMP));
        t.put("m_hvbatteryTemp", temp(BAT_TEMP));
        t.put("m_powerelectronicscoolerTemp", temp(PE_TEMP));
        t.put("BatHeaterRunning", value(BAT_HEATER));
        JSONObject e = settings.getEnergyJson();
        e.put("m_tractionPowerkwh", traction);
        e.put("m_tractionPowerRegenkwh", regen);
        e.put("m_elecPowerkwh", traction - regen);
        e.put("m_cabinHeatkwh", cabinKwh);
        e.put("m_batHeatCumul", batHeatMinutes);
        e.put("m_kwhUsedThisCycle", value(KWH_CYCLE));
        JSONObject f = settings.getEfficiencyJson();
        f.put("m_kmKwh", value(KM_KWH) * distanceFactor);
        f.put("m_kwh100km", distance > 0 ? 100 * (traction - regen) / (distance * distanceFactor) : 0);
        f.put("remainingEnergy", value(REMAINING_ENERGY));
        f.put("m_socUsable", socUsable);
        f.put("m_soc", value(SOC));
        JSONObject g = settings.getGasEngineJson();
        g.put("m_rpm", value(RPM));
        g.put("m_timingAdvance", value(TIMING));
        g.put("m_transmissionISS", value(TRANS_ISS));
        g.put("m_transmissionOSS", value(TRANS_OSS));
        g.put("m_clutchC1", value(CLUTCH_C1));
        g.put("m_clutchC2", value(CLUTCH_C2));
        g.put("m_clutchC3", value(CLUTCH_C3));
        g.put("m_speed", speed * distanceFactor);
        g.put("m_avgSpeed", value(AVG_SPEED) * distanceFactor);
        g.put("m_kwpkmh", speed > 0 ? power / (speed * distanceFactor) : 0);
        g.put("m_tripTime", value(TRIP_TIME));
        g.put("m_evKmCumul", evDistance * distanceFactor);
        g.put("m_CabinHeaterPower", value(CABIN_HEATER));
        g.put("m_batteryCellVoltageMin", value(CELL_MIN));
        g.put("m_batteryCellVoltageAvg", value(CELL_AVG));
        g.put("m_batteryCellVoltageMax", value(CELL_MAX));
        g.put("m_BatCoolantPumpRPM", value(BAT_PUMP));
        g.put("m_fuelMileage", value(FUEL_MILEAGE) * distanceFactor * litersPerUnit);
        g.put("m_PIDMask", settings.pidMask);
        json.updateDashboard(p);
        json.updateDashboard(t);
        json.updateDashboard(e);
        json.updateDashboard(f);
        json.updateDashboard(g);

        if (logger.csvOpen)
            logger.writeCsvRow(pids);

        int engine = value(RPM) > 0 ? 1 : 0;
        int bin = (int) Math.floor((value(BAT_TEMP) + 20) / 5);
        batTempHistogram[2 * Math.max(0, Math.min(15, bin)) + engine]++;
        bin = (int) Math.floor(socUsable / 10);
        socHistogram[2 * Math.max(0, Math.min(10, bin)) + engine]++;

        if (store.isOpen()) {
            for (int i = 0; i < dailyIndexes.length; i++)
                dailyAverages[i].addSample(value(dailyIndexes[i]));
            if (++deltaCycles >= 60)
                finishDelta();
        }

        if (chargingDialog != null && chargingDialog.isAdded()) {
            double chargingKw = -power;
            double usable = settings.getUsableBatteryKwh();
            int toFull = chargingKw > 0 ? (int) ((usable - value(REMAINING_ENERGY)) / chargingKw * 3600) : 0;
            int toEighty = socUsable >= 80 ? 0 : chargingKw > 0 ? (int) ((80 - socUsable) / 100 * usable / chargingKw * 3600) : -1;
            chargingDialog.updateValues(value(VOLTS), -value(AMPS), toFull, toEighty);
        }

        boolean engaged = value(FRICTION_BRAKE) > 0 && speed > settingsStore.frictionBrakeLevel;
        if (engaged && !brakeEngaged && settings.playSound && audio.soundLoaded)
            audio.soundPool.play(audio.streamId, 1, 1, 1, 0, 1);
        brakeEngaged = engaged;
    }

    /**
     * Writes the pending daily averages into the day's row of the database: updated when there is
     * one, inserted otherwise. From midnight on the averages start again for the new day.
     */
    public void finishDelta() {
        String day = new SimpleDateFormat("yyyy_MM_dd", Locale.ENGLISH).format(new Date());
        if (dailyDay == null)
            dailyDay = day;
        for (int i = 0; i < dailyIndexes.length; i++) {
            RunningAverage average = dailyAverages[i];
            if (average.count == 0)
                continue;
            int pid = pids[dailyIndexes[i]].pid;
            float mean = (float) (average.sum / average.count);
            PidRecord row = store.getRecordByDate(pid, dailyDay);
            if (row != null)
                store.updateValue(row.getRowId(), pid, mean);
            else
                store.insertRecord(pid, mean);
            if (!dailyDay.equals(day))
                average.computeAverage();
        }
        dailyDay = day;
        deltaCycles = 0;
    }

    /**
     * Posts the landscape layout chosen in the settings and the histograms gathered from the
     * decoded values to the statistics page.
     */
    public void sendStatistics() {
        if (activity.statistics == null || activity.statistics.webView == null)
            return;
        activity.statistics.webView.loadUrl("javascript:onmessage('" + settings.getLandscapeStatisticsLayout()
                + "','LandscapeStatisticsLayout');");
        long[] limits = batTempLimits.clone();
        for (int i = 0; !celsius && i < limits.length; i++)
            limits[i] = settings.toFahrenheit((short) limits[i]);
        activity.statistics.postHistogram(batTempHistogram, limits, "BatteryTempHistogram");
        activity.statistics.postHistogram(socHistogram, socLimits, "SocUsableHistogram");
    }

    /** The climbing power from the altitude profile reaches the map's metrics overlay. */
    public void onPowerUpdate(double averagePower) {
        if (powerCallback != null)
            powerCallback.updateMetrics(averagePower / 1000, value(KM_KWH) * distanceFactor,
                    value(INSTANT_KM_KWH) * distanceFactor);
    }

    public void updateGpsFix(boolean fix, double gpsSpeed) {
        speedKnown = fix;
        maxSpeedCap = gpsSpeed;
    }

    /** A route point holding the current OBD values; the location service adds the position. */
    public GeoBounds buildSnapshot() {
        GeoBounds point = new GeoBounds();
        point.time = System.currentTimeMillis();
        point.power = value(TOTAL_POWER);
        point.speed = (int) (value(SPEED) * distanceFactor);
        point.instEfficiency = value(INSTANT_KM_KWH) * distanceFactor;
        point.avgEfficiency = value(KM_KWH) * distanceFactor;
        return point;
    }
}
