/*
 * Fills a JSONObject through typed put helpers and hands it to the fragment tagged "DashBoard"
 * through sendToWebView. Each put helper prints and swallows JSONException, so a failed put just
 * leaves that key out and the caller carries on.
 */
package com.ObbeDex;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardJsonHelper {
    /**
     * Each updateDashboard call overwrites this with the fragment-manager lookup. It becomes null
     * when no fragment carries the tag, and that update is then dropped.
     */
    DashboardFragment dashboard = new DashboardFragment();
    private MainActivity activity;

    public DashboardJsonHelper(MainActivity activity) {

        this.activity = activity;
    }

    /**
     * Updates the dashboard view with data from the JSONObject
     *
     * @param params the values to show
     */
    public void updateDashboard(JSONObject params) {
        // This gets the "DashBoard" Fragment

        dashboard = (DashboardFragment) activity.getFragmentManager().findFragmentByTag("DashBoard");


        if (dashboard != null) {
            dashboard.sendToWebView(params);
        }

    }

    /**
     * JSONObject.put throws for a null key or a NaN or infinite value, and here that only prints a
     * stack trace.
     */
    public void putDouble(JSONObject params, String key, double data) {
        try {
            params.put(key, data);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public void putInt(JSONObject params, String key, int data) {
        try {
            params.put(key, data);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public void putString(JSONObject params, String key, String data) {
        try {
            params.put(key, data);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public void putBoolean(JSONObject params, String key, boolean data) {
        try {
            params.put(key, data);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

}
