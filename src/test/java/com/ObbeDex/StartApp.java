package com.ObbeDex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elm327.Elm327Adapter;

import net.ObbeDex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

/**
 * Not a test: the README's start command. Starts MainActivity under Robolectric on a fresh
 * install, with the ELM327 stand-in listening on 127.0.0.1 and the Wi-Fi settings pointed at it,
 * and prints what the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The port comes from the adapterPort system property, default 35000; with 0 the system
        // picks a free port.
        ServerSocket adapter = Elm327Adapter.listen(Integer.getInteger("adapterPort", 35000));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        // getLocalPort gives the port actually bound, so the app's Wi-Fi port matches even when 0
        // was asked for.
        app.getSharedPreferences("ObbeDexPrefs", Context.MODE_MULTI_PROCESS).edit().putBoolean("WiFi Adapter", true)
                .putString("Wifi IP", "127.0.0.1").putInt("Wifi Port", adapter.getLocalPort())
                // the version check and the zip upload stay on this machine
                .putString("versionCheckUrl", "http://127.0.0.1:9/info.json")
                .putString("zipUploadUrl", "http://127.0.0.1:9").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        show("Hardware requirement", activity.hardwareDialog);
        activity.hardwareDialog.findViewById(R.id.Agreed).performClick();
        show("Disclaimer", activity.disclaimerDialog);
        activity.disclaimerDialog.findViewById(R.id.Agreed).performClick();

        ActionBar bar = activity.getActionBar();
        StringBuilder tabs = new StringBuilder();
        // Marks the selected tab in brackets, e.g. "  Stats [Connect]" when the second tab is
        // selected.
        for (int i = 0; i < bar.getTabCount(); i++)
            tabs.append(i == bar.getSelectedNavigationIndex() ? " [" : "  ").append(bar.getTabAt(i).getText())
                    .append(i == bar.getSelectedNavigationIndex() ? "]" : "");
        System.out.println("== Tabs:" + tabs);
        show("Connection tab", activity.bluetoothFragment.getView());

        System.out.println("== Wi-Fi adapter at 127.0.0.1:" + adapter.getLocalPort());
        activity.connectWifiAdapter();
        // Up to 200 rounds of 25 ms, about 5 seconds; idling runs work queued on the main looper,
        // and the sleep gives the adapter threads time to answer.
        for (int i = 0; i < 200 && activity.settings.getPowerJson().optDouble("m_hvVolts") <= 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        System.out.println("== " + activity.bluetoothFragment.statusText + ", tab "
                + bar.getSelectedTab().getText() + " selected; the dashboard page receives:");
        for (Object json : new Object[] {activity.settings.getPowerJson(), activity.settings.getTempJson(),
                activity.settings.getEnergyJson(), activity.settings.getEfficiencyJson(),
                activity.settings.getGasEngineJson()})
            System.out.println("   " + json);
        // Disconnects the app before closing the server socket; closing it ends the accept loop.
        activity.bluetoothFragment.disconnect(false);
        adapter.close();
    }

    private static void show(String title, Dialog dialog) {
        show(title, dialog.getWindow().getDecorView());
    }

    private static void show(String title, View view) {
        System.out.println("== " + title + ":");
        print(view);
    }

    private static void print(View view) {
        // Buttons and check boxes extend TextView, so their labels print too; views with empty
        // text are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("   " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
