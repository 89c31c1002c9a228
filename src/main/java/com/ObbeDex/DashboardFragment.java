/*
 * Hosts the dashboard: a WebView showing a local gauge page, run by a host activity that must
 * implement NetworkCallback. The activity reaches the fragment through attach(this) and
 * sendToWebView, which calls the page's onmessage with a quoted JSON string, and the page calls
 * back through two JavaScript interfaces. The options menu shows and triggers reconnection, saves
 * and restores the web view's scroll and zoom in shared preferences, toggles night mode, and opens
 * database import or export pickers. Usage minutes are counted between onResume and onPause and,
 * with a five-day gap, decide whether a rating dialog appears when the view is created.
 */
package com.ObbeDex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.ObbeDex.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment extends Fragment{
	TouchWebView webView;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * Static, so one value is shared by every instance of the fragment; set from preferences or
	 * from the live web view before each reload of the gauge page.
	 */
	static int scrollX;
	static int scrollY;
	static boolean restoringLayout;
	float zoom;
	long startTime;
	protected Dialog ratingDialog;
	long sessionStart;
	NetworkCallback listener ;
	boolean nightMode;
	long totalUsage;
	Menu optionsMenu;
	View rootView;

	/**
	 * Sets the reconnect icon: green when connected, green-red while connecting, red when closed.
	 * Does nothing before the menu exists or for a null state. DONTKNOW asks the listener, which
	 * gives green if connected; otherwise it falls through to CLOSE and shows red.
	 */
	public void updateConnectionIcon(ConnectionState state){
		if (optionsMenu == null)return;
		MenuItem item = optionsMenu.findItem(R.id.action_bt_reconnect);		
		if (item == null) return;
		if (state == null) return;
		switch (state){
		case CONNECTED:
			item.setIcon(R.drawable.ic_action_refresh_green1);
			return;
		case ONGOING:
			item.setIcon(R.drawable.ic_action_refresh_greenred_bt);
			return;
		case DONTKNOW:
			if (listener.isConnected()){
				item.setIcon(R.drawable.ic_action_refresh_green1);
				return;
			}
		case CLOSE:
			item.setIcon(R.drawable.ic_action_refresh_red1);
			return;
		default: 
			return;

		}
	}
	@Override
	// Obtain the listener to send back results to Activity
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The cast fails unless the host implements NetworkCallback; attach then gives the
			// host a reference to this fragment.
			listener = (NetworkCallback) activity;
			listener.attach(this);

		} catch (ClassCastException e) {
			// The hosting activity has not implemented our callback interface

			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");

		}
	}
	/**
	 * JSONObject.quote turns the serialized message into a JavaScript string literal, so the
	 * page's onmessage receives the JSON text as a single string argument; nothing is sent before
	 * the view exists.
	 */
	public void sendToWebView(JSONObject message){
		if (webView != null)webView.loadUrl("javascript:onmessage(" + JSONObject.quote(String.valueOf(message)) + ");");
	}
	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		// Kept so updateConnectionIcon can find the reconnect item later; DONTKNOW then takes the
		// first icon from the listener's current state.
		optionsMenu = menu;
		menu.clear();
		menuInflater.inflate(R.menu.menu, menu);
		updateConnectionIcon(ConnectionState.DONTKNOW);		
	}
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(
				R.layout.tab_dashboard, container, false);
		setHasOptionsMenu(true);
		Tracker tracker = ((Analytics) getActivity().getApplication()).getTracker(TrackerId.APP_TRACKER);
		tracker.setScreenName("Dashboard");
		// Send a screen view.
		tracker.send(new HitBuilders.AppViewBuilder().build());

		// Restores the last saved scroll position and zoom percent, with 100 meaning no zoom when
		// nothing was saved.
		prefs = getActivity().getSharedPreferences("ObbeDexPrefs", Context.MODE_MULTI_PROCESS);
		prefsEditor = prefs.edit();
		scrollX = prefs.getInt("webviewInitialScrollX", 0);
		scrollY = prefs.getInt("webviewInitialScrollY", 0);
		zoom = prefs.getFloat("webviewInitialZoom", 100);
		prefs.getInt("webviewInitialOrientation", 0);
		startTime = System.currentTimeMillis();
		webView = rootView.findViewById(R.id.webview);
		// Two Java objects are exposed to the page's JavaScript under the names jsinterface and
		// sendMessage.
		webView.addJavascriptInterface(new ActivityRefHolder(this), "jsinterface");
		webView.addJavascriptInterface(new ActivityRefHolderH(this), "sendMessage");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(true); 
		webView.getSettings().setAllowContentAccess(true);
		webView.getSettings().setUseWideViewPort(true);

		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);

		webView.setClickable(false);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);
		webView.setInitialScale(100);
		webView.setWebViewClient(new SimpleWebViewClient(this, null));
		webView.setWebChromeClient(new WebChromeClient());
		webView.setBackgroundColor(0xff040440);
		restoringLayout = false;
		webView.loadUrl("file:///android_asset/highcharts-gauge.html");
		webView.setWebViewClient(new DashboardWebViewClient(this));
		webView.setWebChromeClient(new DashboardChromeClient(this));

		// The rating prompt appears only while appRated is unset. 5*24*60*60*1000 is 432,000,000
		// ms, or five days, and totalUsage counts minutes. So a user last asked six days ago with
		// 45 minutes of use sees the dialog, and both counters are reset first.
		if(!prefs.getBoolean("appRated", false)){
			sessionStart = System.currentTimeMillis();
			long lastAskedTime = prefs.getLong("lastAppUseTime", 0);
			totalUsage = prefs.getLong("totalAppUsage", 0);
			if (((lastAskedTime + (5 *24 * 60 * 60 * 1000)) < System.currentTimeMillis()) && (totalUsage > 30)) {
				prefsEditor.putLong("lastAppUseTime", System.currentTimeMillis());
				prefsEditor.putLong("totalAppUsage", 0);
				prefsEditor.apply();
				ratingDialog = new Dialog(getActivity(), R.style.PauseDialog);

				ratingDialog.setContentView(R.layout.app_rated_dialog);
				ratingDialog.setTitle("Feedback!");
				ratingDialog.setCancelable(false);
				ratingDialog.show();

				ratingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				Button Rate = ratingDialog.findViewById(R.id.Yes);
				Button Later = ratingDialog.findViewById(R.id.Later);
				Rate.setOnClickListener(new RateClickListener(this));
				Later.setOnClickListener(new DismissClickListener(this));
			}

		}
		return rootView;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// An item with id 0 is consumed with no action.
		case 0:
            
			return true;
		case R.id.action_bt_reconnect:
			// A reconnect is attempted only when not connected. The request is made only if both
			// device name and address are non-empty. The stored protocol defaults to 1 and is narrowed
			// to short.
			if (!listener.isConnected()){

				Tracker tracker = ((Analytics) getActivity().getApplication()).getTracker(TrackerId.APP_TRACKER);
				tracker.send(new HitBuilders.EventBuilder()                 
						.setCategory("Button")
						.setAction("Reconnect")                 
						.setLabel(listener.getDeviceName())                 
						.build());

				item.setIcon(R.drawable.ic_action_refresh_greenred_bt );
				if (!listener.getDeviceAddress().isEmpty() && !listener.getDeviceName().isEmpty()) {
					listener.requestConnect(listener.getDeviceName(), listener.getDeviceAddress(), (short)prefs.getInt("Previous_BT_Connection_Type", 1));
				}
			}else{
				Toast toast = Toast.makeText(getActivity(), (new StringBuilder()).append("Already connected to ").append(listener.getDeviceName()).append("\n").toString(), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

			}
			return true;
		case R.id.action_copy_layout:
			// Stores the scale as a percent, so a scale of 1.25 is saved as 125, the unit
			// setInitialScale takes on paste.
			prefsEditor.putInt("webviewInitialScrollX",webView.getScrollX());
			prefsEditor.putInt("webviewInitialScrollY",webView.getScrollY());
			prefsEditor.putFloat("webviewInitialZoom",webView.getScale()  * 100);
			prefsEditor.putInt("webviewInitialOrientation",getResources().getConfiguration().orientation);
			prefsEditor.apply();
			Toast toast = Toast.makeText(getActivity(), "Display configuration Saved. Use Paste icon to restore", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return true;
		case R.id.action_paste_layout:
			// Reloads the page at the saved zoom; restoringLayout marks this load as a layout
			// restore, with the saved scroll values left in the static fields.
			scrollX = prefs.getInt("webviewInitialScrollX", 0);
			scrollY = prefs.getInt("webviewInitialScrollY", 0);
			zoom = prefs.getFloat("webviewInitialZoom", 100);
			webView.setInitialScale((int)zoom);
			restoringLayout = true;
			webView.loadUrl("file:///android_asset/highcharts-gauge.html");
			return true;
		case R.id.action_switch_to_night_mode:
			// The stored value defaults to true, so the first toggle turns night mode off: true is
			// read, inverted to false and saved.
			if (prefs.getBoolean("Night mode", true))
				nightMode = true;
			else
				nightMode = false;
			nightMode = !nightMode;
			prefsEditor.putBoolean("Night mode",nightMode );
			prefsEditor.apply();
			scrollX = webView.getScrollX();
			scrollY = webView.getScrollY();
			zoom = webView.getScale();
			JSONObject js = new JSONObject();
			try {
				js.put("NightMode", nightMode );
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sendToWebView(js);
			// Reloads at the current zoom converted to percent, so a scale of 1.5 gives 150.
			webView.setInitialScale((int)(100 * webView.getScale()));
			restoringLayout = true;
			webView.loadUrl("file:///android_asset/highcharts-gauge.html");
			return true;
		case R.id.action_show_charging_window:
			// This item only asks the listener to disconnect.
			listener.disconnect();
			return true;
		// The picker's result comes back to MainActivity.onActivityResult: 1 imports, 2 exports.
		case R.id.action_import_db:
			getActivity().startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), 1);
			return true;
		case R.id.action_export_db:
			getActivity().startActivityForResult(new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*").putExtra(Intent.EXTRA_TITLE, getString(R.string.DB_NAME)), 2);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		Log.e("DEBUG", "OnPause of DashBoardFragment");
		super.onPause();
		totalUsage = prefs.getLong("totalAppUsage", 0);
		// Integer division truncates, so a 150,000 ms session adds 2 minutes and anything under 60
		// s adds nothing.
		totalUsage = totalUsage + ((System.currentTimeMillis() - sessionStart) / 1000) / 60;
		//		Time is in millisecond so subtracting it and then dividing by 
		//		1000 will give time in seconds. Further dividing it by 60 will 
		//		convert it into minutes
		prefsEditor.putLong("totalAppUsage", totalUsage);
		prefsEditor.apply();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Usage is counted from each resume, so onPause adds only the time since then.
		sessionStart = System.currentTimeMillis();
	}
}
