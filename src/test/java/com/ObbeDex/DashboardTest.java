/*
 * Robolectric checks for the dashboard fragment: the objects sent to its web page once loaded,
 * copying and pasting the scroll position, the night-mode toggle, the double-tap reset and the
 * prompt that asks the user to rate the app. Each test stores preferences that skip the startup
 * dialogs, starts MainActivity on the dashboard tab and then drives the fragment through its menu
 * handler, its web view or its dialog. A page load is stood in for by calling the web view's own
 * clients, after which the looper is run so the fragment's reply is sent.
 */
package com.ObbeDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.os.SystemClock;

import net.ObbeDex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** The dashboard page, its menu, the double tap and the rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Written before dashboard() is called when a value must be in place at startup, and read
     * after menu actions to see what they stored.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        prefs = app.getSharedPreferences("ObbeDexPrefs", Context.MODE_MULTI_PROCESS);
        prefs.edit().putBoolean("Agreement", true).putBoolean("requiredHW", true)
                .putString("versionCheckUrl", "http://127.0.0.1:9/info.json")
                .putString("zipUploadUrl", "http://127.0.0.1:9").commit();
    }

    /**
     * Selecting tab 0 and running the looper makes the fragment attach its web view before it is
     * returned.
     */
    private DashboardFragment dashboard() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getActionBar().setSelectedNavigationItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.dashboard;
    }

    /** The page has loaded: its clients hear of it as from the web view. */
    private static void pageLoaded(TouchWebView page) {
        // Both clients are called: the page client for the finished load and the chrome client at
        // 100 % progress. The idle afterwards lets the fragment send what it queued.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadedPageGetsTheObjectsWithThePidMask() {
        // A mask of 0x03 must reach the page as m_PIDMask 3.
        prefs.edit().putInt("PIDMask", 0x03).commit();
        DashboardFragment dashboard = dashboard();
        pageLoaded(dashboard.webView);
        // the settings object goes first, the GasEngine object last
        String url = shadowOf(dashboard.webView).getLastLoadedUrl();
        // The objects travel as a JSON string inside a JavaScript call, which is why the quotes
        // are escaped twice.
        assertTrue(url, url.startsWith("javascript:onmessage(\"") && url.contains("\\\"Type\\\":\\\"GasEngine\\\""));
        assertTrue(url, url.contains("\\\"m_PIDMask\\\":3"));
    }

    @Test
    public void copiedLayoutIsPastedBackAndNightModeToggles() {
        DashboardFragment dashboard = dashboard();
        TouchWebView page = dashboard.webView;
        page.scrollTo(30, 40);
        // Copy stores the scroll position 30, 40. The page is scrolled back to 0, 0, so only the
        // paste can bring those values back.
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.action_copy_layout));
        page.scrollTo(0, 0);
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.action_paste_layout));
        // Paste reloads the gauge page; the scroll is restored only after that load has finished.
        assertEquals("file:///android_asset/highcharts-gauge.html", shadowOf(page).getLastLoadedUrl());
        pageLoaded(page);
        assertEquals(30, page.getScrollX());
        assertEquals(40, page.getScrollY());

        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.action_switch_to_night_mode));
        // The first toggle stores false and the second stores true, so each selection flips the
        // stored value.
        assertFalse(prefs.getBoolean("Night mode", true));
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.action_switch_to_night_mode));
        assertTrue(prefs.getBoolean("Night mode", false));
    }

    @Test
    public void doubleTapResetsTheScroll() {
        TouchWebView page = dashboard().webView;
        // The scroll fields are static, so they are set directly and shared by every dashboard
        // instance.
        DashboardFragment.scrollX = 30;
        DashboardFragment.scrollY = 40;
        long now = SystemClock.uptimeMillis();
        for (int tap = 0; tap < 2; tap++) {
            // Two down-up pairs 100 ms apart, each pressed for 20 ms, fall within the platform's
            // double-tap timeout.
            page.dispatchTouchEvent(MotionEvent.obtain(now, now + tap * 100, MotionEvent.ACTION_DOWN, 10, 10, 0));
            page.dispatchTouchEvent(MotionEvent.obtain(now, now + tap * 100 + 20, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        assertEquals(0, DashboardFragment.scrollX);
        assertEquals(0, DashboardFragment.scrollY);
    }

    @Test
    public void ratePromptOpensTheStoreAndIsNotAskedAgain() {
        // A last use time of 0 together with 31 for the total usage is the case in which the
        // fragment shows the prompt at startup.
        prefs.edit().putLong("lastAppUseTime", 0).putLong("totalAppUsage", 31).commit();
        DashboardFragment dashboard = dashboard();
        assertTrue(dashboard.ratingDialog.isShowing());
        dashboard.ratingDialog.findViewById(R.id.Yes).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // appRated is set only after the store view has been started.
        assertTrue(prefs.getBoolean("appRated", false));
        assertFalse(dashboard.ratingDialog.isShowing());
    }

    @Test
    public void rateWithoutAStoreAppClosesThePromptUnrated() {
        prefs.edit().putLong("lastAppUseTime", 0).putLong("totalAppUsage", 31).commit();
        DashboardFragment dashboard = dashboard();
        // Robolectric now throws when no activity can handle a started intent, which stands for a
        // device without a store app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        dashboard.ratingDialog.findViewById(R.id.Yes).performClick();
        // The start failed, so the app stays unrated, yet the prompt still closes.
        assertFalse(prefs.getBoolean("appRated", false));
        assertFalse(dashboard.ratingDialog.isShowing());
    }
}
