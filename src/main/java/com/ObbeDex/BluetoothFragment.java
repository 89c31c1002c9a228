/*
 * Connects the app to the vehicle adapter, either over a Bluetooth RFCOMM socket or through a
 * WifiConnector when the saved state selects the Wi-Fi adapter, and shows the paired devices and
 * the link status in a tab. onAttach sets up the host, handlers and timer tasks, and may reconnect
 * to the last saved device. requestConnect decides what a device choice means, and connectToDevice
 * starts an OutgoingBtThread. initializeAdapter starts the reader on the shared socket, sends ATZ
 * and arms a timeout. onConnectionEstablished saves the device and cancels the timers, while
 * disconnect closes the streams and the socket. Commands pass through a single-thread executor,
 * and a short connection log is gathered for analytics.
 */
package com.ObbeDex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.ObbeDex.R;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BluetoothFragment extends Fragment {
    /**
     * Host activity, cast in onAttach. It is static, so every instance sees the host that was
     * attached last.
     */
    static HostCallbacks mainHost;
    Activity activity;
    SocketConnection socketConnection;
    /**
     * initializeAdapter sets this true and disconnect sets it false. It gates writeToSocket and
     * picks the branch that requestConnect takes.
     */
    boolean connected;
    /**
     * Set by a successful connection so that the next disconnect records lastDisconnectMillis once
     * and then clears it.
     */
    private boolean wasConnected;
    public long lastDisconnectMillis;
    /**
     * Set true by every successful connection and never cleared in this class; while it is true,
     * onPause does not send the connection log.
     */
    private boolean wasConnectedAgain;
    int retryCount;
    /**
     * Address of the current device, compared with each request in requestConnect. onAttach sets
     * it to empty.
     */
    String deviceAddress;
    String deviceName;
    short connectionType;
    private OutgoingBtThread connectThread;
    private BluetoothReaderThread readThread;
    /**
     * When requestConnect asks for a new device while the old connection is still stopping, it
     * sets this flag and stores the wanted device in the three pending fields below.
     */
    boolean pendingSwitch;
    /**
     * Address of the attempt in progress. connectToDevice sets it, disconnect and
     * initializeAdapter reset it to empty, and requestConnect compares against it.
     */
    private String pendingAddress;
    String pendingDeviceAddress;
    String pendingDeviceName;
    short pendingConnectionType;
    /**
     * The static flags come in pairs. disconnect and requestConnect turn a pending switch into a
     * requested one and ask a running reader to stop. Being static, one value is shared by every
     * instance.
     */
    static boolean switchPending;
    static boolean switchRequested;
    static boolean readerRunning;
    static boolean stopRequested;
    /**
     * Main-thread handler for the ReconnectTask. initializeAdapter posts it timeoutMillis after
     * ATZ; connectToDevice, onConnectionEstablished and disconnect(true) remove it.
     */
    private Handler handler;
    private Runnable timeoutRunnable;
    /**
     * Handler for the ReconnectTimerTask. initializeAdapter removes it, and so do disconnect(true)
     * and a connection reached while reconnectCount is nonzero.
     */
    Handler uiHandler;
    Runnable uiRunnable;
    /* Timeout period for connection and waiting for response, in ms */
    private int timeoutMillis = 4000;
    /**
     * requestConnect zeroes this and retryStep, and so does a connection reached through a retry.
     * connectToDevice shows retryStep + 1 as the attempt number, so 0 appears as "(1)".
     */
    short reconnectCount;
    int reconnectDelayMillis = 7000;
    /**
     * requestConnect sets this true; disconnect(true) sets it false to end the retry cycle.
     */
    boolean allowRetry = true;
    String statusText;
    String wifiIp;
    /**
     * Read from the "Wifi Port" preference (default 35000). onActivityResult passes it as the
     * address string.
     */
    int wifiPort;
    short retryStep;
    private Set bondedDevices;
    ArrayAdapter deviceAdapter;
    private ListView deviceList;
    public TextView statusView;
    /**
     * onAttach sets this to 1 on every attach.
     */
    static int rfcommChannel;
    static BluetoothAdapter bluetoothAdapter;
    static Handler messageHandler;
    static final UUID SPP_UUID;
    /**
     * Socket created by the RFCOMM helpers. It is static, so disconnect closes whichever socket
     * was stored last, by any instance.
     */
    static BluetoothSocket bluetoothSocket;
    /**
     * writeToSocket writes here and skips the write while it is null; disconnect closes it.
     */
    OutputStream outputStream = null;
    SimpleDateFormat timeFormat;
    static short defaultConnectionType;
    static short NOPREFERENCE = 0;
    /* Tx lines written to the debug log, the first 50 only */
    int txLogCount;
    /**
     * Connection log made of markers such as ":AS-S-" or ":AI-F-" plus times. onPause sends it as
     * one analytics event and then empties it.
     */
    String logBuffer = "";
    /**
     * Set by every log append and cleared only after the log has been sent.
     */
    boolean logDirty;
    ApiMode protocolMode = ApiMode.SECURE_REGULAR_API;
    SecurityLevel connectPolicy;
    static Toast toast;
    /**
     * Set to 0 in the static block; while it is 1, requestConnect returns at once.
     */
    static short connectState;
    /**
     * Created on the first onCreateView; until then sendCommand cannot run.
     */
    private ExecutorService executor;
    static {
        SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        connectState = 0;
    }

    /**
     * Created in onAttach only in Wi-Fi mode, so it stays null in Bluetooth mode.
     */
    WifiConnector wifiConnection;

    /**
     * Inflates the tab and logs a "BT" screen view. In Wi-Fi mode it gives the list to the
     * WifiConnector with that connector's adapter; otherwise it fills the list with one row per
     * bonded device.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tab_bluetooth, container, false);

        Tracker tracker = ((Analytics) getActivity().getApplication())
                .getTracker(TrackerId.APP_TRACKER);
        tracker.setScreenName("BT");
        tracker.send(new HitBuilders.AppViewBuilder().build());


        // A single thread runs the sendCommand tasks one at a time, in the order they were
        // submitted. It is made once and kept while the view is recreated.
        if (executor == null)
            executor = Executors.newSingleThreadExecutor();
        statusView = view.findViewById(R.id.textstatus);
        deviceList = view.findViewById(R.id.listView1);
        statusView.setTextSize(16);

        // statusText outlives the view, so a recreated view shows the last status.
        setStatusText("Status: " + statusText);

        deviceList.setOnItemClickListener(new DeviceItemClickListener(this));
        if (mainHost.getCurrentState()
                .wifiAdapter) {
            if (wifiConnection != null) {
                wifiConnection.listView = deviceList;
                wifiConnection.listView.setAdapter(wifiConnection.adapter);
            }
        } else {
            if (bluetoothAdapter != null) {
                deviceAdapter = new ArrayAdapter(activity,
                        android.R.layout.simple_list_item_1);
                deviceList.setAdapter(deviceAdapter);

                bondedDevices = bluetoothAdapter
                        .getBondedDevices();
                // Each row holds the device name and, on a second line, its address.
                for (BluetoothDevice device : (Iterable<BluetoothDevice>) bondedDevices) {
                    deviceAdapter.add(device.getName() + "\n"
                            + device.getAddress());
                }
            } else {
                // No default adapter means the device has no Bluetooth, so the status reports that
                // and the list stays empty.
                if (statusView != null)
                    statusView.setText("Status: BT not supported");
                statusText = "Disconnected";
            }
        }

        return view;
    }

    /**
     * Sends the collected log as one "Connection issues" event, but only when something was logged
     * and no connection has yet succeeded in this fragment.
     */
    @Override
    public void onPause() {
        Log.e("DEBUG", "OnPause of BTFrag");
        super.onPause();

        if (logDirty && !wasConnectedAgain) {

            Tracker tracker = null;

            if (getActivity() != null && getActivity().getApplication() != null)
                tracker = ((Analytics) getActivity().getApplication())
                        .getTracker(TrackerId.APP_TRACKER);
            else
                debugLog("Closing connection:getActivity() is null\n");
            // Without a tracker the log is kept and logDirty stays set, so a later pause can send
            // it.
            if (tracker != null) {
                /*
                 * Sent value in Google Analytics is truncated to max 500
                 * characters
                 */
                logBuffer = logBuffer.substring(0, Math.min(logBuffer.length(),
                        500));
                tracker.send(new HitBuilders.EventBuilder().setCategory("BT")
                        .setAction("Connection issues").setLabel(logBuffer)
                        .build());
                logDirty = false;
                debugLog("analyticsDebugString:->" + logBuffer + "<-\n");
                logBuffer = "";
            }
        }

    }

    /**
     * Tears the link down in order. It stops vehicle queries, flags the switch and reader state,
     * resets the zip recorder, closes the stream and socket, and notifies the vehicle. With retry
     * false the host gets CLOSE; with retry true the state is left alone, but retrying and both
     * timers stop.
     */
    public void disconnect(boolean retry) {
        setStatusText(statusText);
        pendingAddress = "";
        mainHost.getVehicle().stopQueries();
        mainHost.refreshLocation();
        // A pending switch becomes a requested one, and a running reader is asked to stop.
        if (switchPending)
            switchRequested = true;
        if (readerRunning)
            stopRequested = true;

        mainHost.getZipRecorder()
                .reset();
        connected = false;
        // Only the first disconnect after a success records its time; later calls keep the earlier
        // value.
        if (wasConnected) {
            lastDisconnectMillis = System.currentTimeMillis();
            wasConnected = false;
        }
        if (bluetoothSocket != null) {
            if (outputStream != null)
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            // A failed socket close shows a dialog whose OK button runs FinishDialogClickListener.
            try {
                bluetoothSocket.close();
                if (statusView != null)
                    statusView.setText("Status: Disconnected");
                statusText = "Disconnected";
            } catch (IOException e) {
                String errorMessage = "Socket close failed: " + e.getMessage() + ".";
                new AlertDialog.Builder(activity)
                        .setTitle("Fatal Error")
                        .setMessage(
                                errorMessage + " Press OK to exit.")
                        .setPositiveButton("OK",
                                new FinishDialogClickListener(this))
                        .show();

            }
        }
        if (mainHost.getCurrentState()
                .wifiAdapter) {
            // The receiver is unregistered only while registered, and the flag is cleared so that
            // a second disconnect skips it.
            if (wifiConnection != null && wifiConnection.receiverRegistered) {
                wifiConnection.activity.unregisterReceiver(wifiConnection.receiver);
                wifiConnection.receiverRegistered = false;
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        mainHost.getVehicle().onDisconnected();
        debugLog("BT disconnected.\n");
        if (retry == false)
            mainHost.setConnection(ConnectionState.CLOSE);
        else {
            allowRetry = false;
            uiHandler.removeCallbacks(uiRunnable);
            handler.removeCallbacks(timeoutRunnable);
        }
    }

    /**
     * Handles a device choice and resets the retry state first. It returns without action while
     * connectState is 1, when the device is already connected, or when it is already pending.
     * During a pending switch a different device is stored and the running connection is asked to
     * stop. For example, if A is connected, no switch is pending and B is chosen, the code runs
     * disconnect(false) and then connectToDevice(B). With no connection, it connects directly.
     */
    public void requestConnect(String name, String address, short type) {
        if (connectState == 1)
            return;
        // A request from the user restarts the retry cycle at attempt 1.
        allowRetry = true;
        reconnectCount = 0;
        retryStep = 0;
        if (connected && deviceAddress.equals(address)) {
            /* Already connected to this device, just return */
            return;
        }

        if (switchPending && pendingAddress.equals(address)) {
            /* Already scheduled connection to a pending device, just return */
            return;
        }

        if (switchPending && !pendingAddress.equals(address)) {
            switchRequested = true;
            if (readerRunning)
                stopRequested = true;

            if (statusView != null)
                statusView.setText("Status: Stopping connection. Please Wait...");
            statusText = "Stopping connection. Please Wait...";
            pendingSwitch = true;
            pendingDeviceAddress = address;
            pendingDeviceName = name;
            pendingConnectionType = type;
            return;
        }
        if (connected && !deviceAddress.equals(address)) {
            disconnect(false);
            connectToDevice(address, name, type, SecurityLevel.DONTCARE);
            return;
        }

        if (connected == false) {
            connectToDevice(address, name, type, SecurityLevel.DONTCARE);
            return;
        }
        if (connected && deviceAddress.equals(address)) {
            if (deviceAddress.equals(address))
                Toast.makeText(activity, "Already connected to " + name, Toast.LENGTH_LONG).show();
            return;
        }
        if ((connected) && !switchPending) {
            disconnect(false);
            connectToDevice(address, name, type, SecurityLevel.DONTCARE);
        } else if (connected && switchPending) {
            if (switchPending)
                switchRequested = true;
            if (readerRunning)
                stopRequested = true;
            if (statusView != null)
                statusView.setText("Status: Stopping connection. Please Wait...");
            statusText = "Stopping connection. Please Wait...";
            pendingSwitch = true;
            pendingDeviceAddress = address;
            pendingDeviceName = name;
            pendingConnectionType = type;
        }
    }

    /**
     * Appends a marker with no time, used for failure markers and the start marker.
     */
    void appendRawLog(String str) {
        logBuffer += str;
        logDirty = true;
    }

    /**
     * Prefixes the marker with HH:mm:ss.SSS from timeFormat, which onAttach creates, so this must
     * run only after attach.
     */
    final void appendTimestampedLog(String str) {
        Date date = new Date(System.currentTimeMillis());
        String formattedDate = timeFormat.format(date);
        logBuffer += formattedDate + " " + str;
        logDirty = true;
    }

    /**
     * Writes one timestamped line to the host's telemetry debug output. The line is dropped when
     * there is no host or no telemetry.
     */
    final void debugLog(String str) {
        if (mainHost != null && mainHost.getTelemetry() != null) {
            Date date = new Date(System.currentTimeMillis());
            String formattedDate = timeFormat.format(date);
            mainHost.getTelemetry().writeDebug(formattedDate + " " + str);
        }
    }

    // Creating the RFComm Fallback connection using reflection
    final boolean connectSecureRfcomm(BluetoothDevice device, int channel) {

        // Finds createRfcommSocket(int) by reflection, calls it with the channel and stores the
        // result in the static socket. Returns true only if connect succeeds (marker ":AS-S-");
        // otherwise it logs ":AS-F-", closes the socket and returns false.
        Method method = null;
        try {
            method = device.getClass()
                    .getMethod("createRfcommSocket",
                            new Class[]{Integer.TYPE});
        } catch (NoSuchMethodException e) {
        }
        try {
            bluetoothSocket = (BluetoothSocket) method.invoke(device,
                    channel);
        } catch (IllegalAccessException e) {
        } catch (IllegalArgumentException e) {
        } catch (InvocationTargetException e) {
        }
        if (bluetoothSocket != null) {
            try {
                // connect blocks until the link is up or fails, so this belongs on a worker thread
                // such as the connect thread.
                bluetoothSocket.connect();
                appendTimestampedLog(":AS-S-");
                return true;
            } catch (IOException connectException) {
                // Connection error
                debugLog("ConnectChannel failed:" + connectException.getMessage()
                        + "\n");
                appendRawLog(":AS-F-");
                // The failed socket is closed so it does not stay open before the next attempt.
                try {
                    bluetoothSocket.close();

                } catch (IOException closeException) {
                    closeException.printStackTrace();
                    debugLog(closeException.toString());
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Same steps as connectSecureRfcomm, but through createInsecureRfcommSocket(int), with the
     * markers ":AI-S-" and ":AI-F-".
     */
    final boolean connectInsecureRfcomm(BluetoothDevice device,
                                        int channel) {
        Method method = null;
        try {
            method = device.getClass()
                    .getMethod("createInsecureRfcommSocket",
                            new Class[]{Integer.TYPE});
        } catch (NoSuchMethodException e) {
        }
        try {
            bluetoothSocket = (BluetoothSocket) method.invoke(device,
                    channel);
        } catch (IllegalAccessException e) {
        } catch (IllegalArgumentException e) {
        } catch (InvocationTargetException e) {
        }
        if (bluetoothSocket != null) {
            try {
                bluetoothSocket.connect();
                appendTimestampedLog(":AI-S-");
                return true;
            } catch (IOException connectException) {
                // Connection error
                debugLog("ConnectChannel failed:" + connectException.getMessage()
                        + "\n");
                appendRawLog(":AI-F-");
                try {
                    bluetoothSocket.close();

                } catch (IOException closeException) {
                    closeException.printStackTrace();
                    debugLog(closeException.toString());
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Returns true when the connection came from a retry cycle (reconnectCount nonzero); that path
     * also cancels the retry timer and resets the counters. Otherwise returns false.
     */
    public boolean onConnectionEstablished() {
        toast = Toast.makeText(activity, "Connected", Toast.LENGTH_LONG);
        toast.show();
        if (statusView != null)
            statusView.setText("Status: Connected");
        // wasConnected lets the next disconnect record its time; wasConnectedAgain stops onPause
        // from sending the failure log.
        wasConnected = true;
        wasConnectedAgain = true;
        mainHost.connectLocation();
        // While "Save PIDs" is on the trip is also recorded into zip files for the upload; the
        // disconnect closes the current one.
        ZipRecorder zip = mainHost.getZipRecorder();
        if (mainHost.getCurrentState().prefs.getBoolean("Save PIDs", false))
            zip.openZip("file" + zip.zipCounter + ".csv", "file" + zip.zipCounter + ".zip");
        // In Wi-Fi mode the SSID is saved under the key that onAttach reads to rejoin it.
        if (mainHost.getCurrentState()
                .wifiAdapter) {
            mainHost.getCurrentState().prefsEditor.putString("Previous_wifiSSID",
                    wifiConnection.getSsid());
            mainHost.getCurrentState().prefsEditor.apply();
        }

        setStatusText("Status: Connected to " + deviceName);
        statusText = "Connected to " + deviceName;
        // onAttach reads these three keys to reconnect to the last device with the same connection
        // type.
        mainHost.getCurrentState().prefsEditor
                .putString("Previous_BT_Device_Addr", deviceAddress);
        mainHost.getCurrentState().prefsEditor
                .putString("Previous_BT_Device_Name", deviceName);
        mainHost.getCurrentState().prefsEditor
                .putInt("Previous_BT_Connection_Type", connectionType);
        mainHost.getCurrentState().prefsEditor.apply();

        Tracker tracker = null;
        if (getActivity() != null && getActivity().getApplication() != null)
            tracker = ((Analytics) getActivity().getApplication())
                    .getTracker(TrackerId.APP_TRACKER);
        // Send a successful connection event.
        if (tracker != null)
            tracker.send(new HitBuilders.EventBuilder().setCategory("BT")
                    .setAction("Connection").setLabel("OK").build());
        // An IllegalStateException from setDisplayMode is caught so the connection still
        // completes.
        try {
            mainHost.setDisplayMode(0);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        mainHost.setConnection(ConnectionState.CONNECTED);
        // The connection came up, so the response timeout armed by initializeAdapter is cancelled.
        handler.removeCallbacks(timeoutRunnable);
        retryCount = 0;
        if (reconnectCount == 0)
            return false;
        else {
            uiHandler.removeCallbacks(uiRunnable);
            reconnectCount = 0;
            retryStep = 0;
            return true;
        }

    }

    /**
     * Wraps the command in a DeviceConnectTask on the executor. Once the executor is shut down,
     * the command is dropped with only a log line.
     */
    public void sendCommand(String command) {
        if (!executor.isShutdown())
            executor.submit(new DeviceConnectTask(this, command));
        else {
            Log.e("BluetoothFrag", "Cannot run thread");
        }
    }

    /**
     * Starts one attempt. It shows "Connecting to name (n)", logs it, records pendingAddress, sets
     * the state to ONGOING and cancels the response timeout, then starts an OutgoingBtThread. A
     * null address stops after the status updates. Both paths return true.
     */
    public boolean connectToDevice(String address, String name,
                                   short connectionType, SecurityLevel security) {
        Toast.makeText(activity, "Connecting to " + name + " (" + (retryStep + 1) + ")",
                Toast.LENGTH_SHORT).show();
        appendTimestampedLog("Con." + name + "-");
        statusText = "Trying to connect to " + name;
        setStatusText(statusText);
        pendingAddress = address;
        debugLog("Connecting BT to " + name + "-" + (retryStep + 1) + "\n");
        mainHost.setConnection(ConnectionState.ONGOING);
        handler.removeCallbacks(timeoutRunnable);
        if (address == null) {
            return true;
        }
        mainHost.getVehicle().onConnecting();
        connectThread = new OutgoingBtThread(this, address, name, connectionType,
                security);
        connectThread.start();

        return true;
    }

    /**
     * Takes the activity from the host and registers this fragment on the vehicle object.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        activity = mainHost.getActivity();
        mainHost.getVehicle().bluetoothFragment = this;
    }

    /**
     * Writes the command bytes in the platform default charset. It returns silently when not
     * connected or when there is no stream, and it ignores write errors. Only commands containing
     * ATLP are flushed at once.
     */
    public void writeToSocket(String command) {

        byte[] outputData;

        if (!connected || outputStream == null)
            return;

        if (command != null) {

            outputData = command.getBytes();

            try {
                outputStream.write(outputData);
                if (command.contains("ATLP"))
                    outputStream.flush();
            } catch (IOException e) {
            }
            // Remove write commands from log
            command = command.replaceAll("(\\r|>)", "");

            // Stripping carriage returns and '>' turns "ATZ\r" into "ATZ". The post-increment lets
            // counts 0 to 49 through, so only the first 50 commands are logged, and the count is
            // never reset here.
            if (txLogCount++ < 50) {
                debugLog("Tx:" + command + "\n");
            }
        }

    }

    // Starts the reader, resets the adapter and arms the response timeout
    final void initializeAdapter() {
        // The reader is started only when it is not already running.
        if (readerRunning == false) {
            readThread = new BluetoothReaderThread(this, bluetoothSocket);
            readThread.start();
        }

        // From here writeToSocket sends data. ATZ resets the adapter, and the timeout task fires
        // after timeoutMillis (4000 ms) unless onConnectionEstablished or connectToDevice removes
        // it first.
        connected = true;
        pendingAddress = "";
        sendCommand("ATZ\r");
        handler.postDelayed(timeoutRunnable, timeoutMillis);
        // An attempt is running, so the reconnect timer is cancelled to keep it from starting
        // another.
        uiHandler.removeCallbacks(uiRunnable);

    }

    /**
     * Updates the view only while it exists; callers set statusText separately so the text
     * survives view recreation.
     */
    public void setStatusText(String text) {
        if (statusView != null)
            statusView.setText(text);
    }

    /**
     * For request code 0, connects only when the WifiConnector has an SSID and a nonzero IP. The
     * port string is the address and "ssid-ip:port" is the name, for example "MyWifi-" + wifiIp +
     * ":35000" with the default port.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            Log.i("BTfrag",
                    "IP address:" + wifiConnection.getIpAddress());

            if (wifiConnection.getSsid() == null
                    || wifiConnection.getIpAddress() == 0)
                Toast.makeText(mainHost.getActivity(),
                        "Cannot connect ", Toast.LENGTH_LONG)
                        .show();
            else {
                connectToDevice(Integer.toString(wifiPort),
                        wifiConnection.getSsid() + "-"
                                + wifiIp + ":"
                                + Integer.toString(wifiPort),
                        NOPREFERENCE, SecurityLevel.DONTCARE);

                Toast.makeText(mainHost.getActivity(),
                        "Connect to " + wifiConnection.getSsid(),
                        Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Creates a BluetoothEventReceiver for this fragment and keeps no reference to it.
     */
    public BluetoothFragment() {
        new BluetoothEventReceiver(this);
    }

    /**
     * Sets up the state the other methods rely on: the host, time format, empty addresses, RFCOMM
     * channel 1, the handlers and timer tasks, and the "-St-release-" log marker. In Wi-Fi mode it
     * reads the IP and port and may rejoin the saved SSID. In Bluetooth mode it enables the
     * adapter and may reconnect to the saved address with the saved type (default 1).
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        this.activity = activity;
        try {
            // A host that does not implement HostCallbacks fails attach with a ClassCastException.
            mainHost = (HostCallbacks) activity;
            mainHost.setFragment(this);

        } catch (ClassCastException e) {
            throw new ClassCastException(
                    this.activity.toString()
                            + " must implement OnHeadlineSelectedListener");
        }

        mainHost.connectLocation();
        timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
        deviceAddress = "";
        pendingDeviceAddress = "";
        pendingAddress = "";
        rfcommChannel = 1;
        socketConnection = new SocketConnection();
        messageHandler = new Handler(new BluetoothMessageHandler(this));
        handler = new Handler();
        timeoutRunnable = new ReconnectTask(this);
        uiHandler = new Handler();
        uiRunnable = new ReconnectTimerTask(this);
        statusText = "Disconnected";
        boolean reconnect = mainHost
                .getCurrentState().prefs
                .getBoolean("Reconnect to last device", true);
        Context context = activity.getApplicationContext();
        PackageManager manager = context.getPackageManager();
        String packageName = context.getPackageName();
        String releaseName;
        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            releaseName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            releaseName = "not available";
        }

        appendRawLog("-St-" + releaseName + "-");
        if (mainHost.getCurrentState()
                .wifiAdapter) {
            wifiIp = mainHost.getCurrentState().prefs
                    .getString("Wifi IP", "192.168.0.10");
            wifiPort = mainHost.getCurrentState().prefs
                    .getInt("Wifi Port", 35000);
            wifiConnection = new WifiConnector((MainActivity) mainHost.getActivity(),
                    mainHost.getTelemetry(), this);
            if (reconnect) {
                String wifiSSID = mainHost.getCurrentState().prefs
                        .getString("Previous_wifiSSID", "");
                wifiConnection.connectTo(wifiSSID);
            }
        } else {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // Without Bluetooth hardware the method ends here and no reconnect is tried.
            if (bluetoothAdapter == null)
                return;
            else if (!bluetoothAdapter.isEnabled())
                bluetoothAdapter.enable();
            // Connect to last device
            if (!connected && reconnect) {
                String address = mainHost.getCurrentState().prefs
                        .getString("Previous_BT_Device_Addr", "");
                short connection = (short) mainHost.getCurrentState().prefs
                        .getInt("Previous_BT_Connection_Type", 1);

                if (!"".equals(address))
                    connectToDevice(address, mainHost.getCurrentState().prefs
                            .getString("Previous_BT_Device_Name", ""), connection, SecurityLevel.DONTCARE);

            }

        }
    }
}
