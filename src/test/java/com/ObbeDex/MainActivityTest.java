/*
 * Robolectric checks for MainActivity at startup: the disclaimer and hardware notices until the
 * user agrees, the seven action-bar tabs and the fragments they open, and the confirmation shown
 * when the back key is pressed. grantPermissions grants storage and location and points the
 * network URLs at the local machine but leaves Agreement unset, so each test decides whether the
 * startup dialogs appear. Tests that need the tabs also store Agreement and requiredHW before the
 * activity is built.
 */
package com.ObbeDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;

import net.ObbeDex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The start of the app, its disclaimer, its seven tabs and the back key. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Called before each activity is built, because the activity checks the permissions while it
     * starts.
     */
    private static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // the version check and the zip upload go to this machine only
        app.getSharedPreferences("ObbeDexPrefs", Context.MODE_PRIVATE).edit()
                .putString("versionCheckUrl", "http://127.0.0.1:9/info.json")
                .putString("zipUploadUrl", "http://127.0.0.1:9").commit();
    }

    @Test
    public void disclaimerStaysUntilAgreedAndIsNotShownAgain() {
        // Agreement is not stored here, so the activity shows its disclaimer on first start.
        grantPermissions();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.disclaimerDialog.isShowing());
        // The hardware notice is shown once, on top of the disclaimer.
        assertTrue(activity.hardwareDialog.isShowing());
        // Closing the hardware notice leaves the disclaimer open; each dialog needs its own Agreed
        // click.
        activity.hardwareDialog.findViewById(R.id.Agreed).performClick();
        assertFalse(activity.hardwareDialog.isShowing());
        assertTrue(activity.disclaimerDialog.isShowing());

        activity.disclaimerDialog.findViewById(R.id.Agreed).performClick();
        assertFalse(activity.disclaimerDialog.isShowing());
        // The Agreed click stores Agreement, which the next start reads.
        assertTrue(activity.prefs.getBoolean("Agreement", false));

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On the second start neither dialog is created, so both fields stay null.
        assertEquals(null, again.disclaimerDialog);
        assertEquals(null, again.hardwareDialog);
    }

    @Test
    public void sevenTabsOpenTheirFragments() {
        grantPermissions();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("ObbeDexPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("Agreement", true).putBoolean("requiredHW", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // With the permissions held, initialize() has run.
        assertNotNull(activity.locationServices);
        ActionBar bar = activity.getActionBar();
        String[] labels = {"DashBoard", "Statistics", "BattCell", "Settings", "Bluetooth", "Help", "Maps"};
        Class<?>[] fragments = {DashboardFragment.class, StatisticsFragment.class, BatteryCellFragment.class,
                SettingsFragment.class, BluetoothFragment.class, HelpFragment.class, MapFragment2.class};
        assertEquals(7, bar.getTabCount());
        // The Connection tab starts selected.
        assertEquals(4, bar.getSelectedNavigationIndex());
        for (int i = 0; i < 7; i++) {
            assertEquals(labels[i], bar.getTabAt(i).getText());
            // Each tab is selected in turn; its pending transaction is run and the looper idled,
            // so the fragment is found under its label as its tag and is the activity's current
            // fragment.
            bar.selectTab(bar.getTabAt(i));
            activity.getFragmentManager().executePendingTransactions();
            ShadowLooper.idleMainLooper();
            assertNotNull(activity.getFragmentManager().findFragmentByTag(labels[i]));
            assertTrue(fragments[i].isInstance(activity.currentFragment));
        }
        // The Help tab loads its page.
        bar.selectTab(bar.getTabAt(5));
        ShadowLooper.idleMainLooper();
        WebView help = activity.getFragmentManager().findFragmentByTag("Help").getView().findViewById(R.id.webview);
        assertEquals("https://app-help.example/", shadowOf(help).getLastLoadedUrl());
    }

    @Test
    public void backKeyAsksBeforeExit() {
        grantPermissions();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("ObbeDexPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("Agreement", true).putBoolean("requiredHW", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // onKeyDown returns true, meaning the key was consumed and the activity did not close.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
