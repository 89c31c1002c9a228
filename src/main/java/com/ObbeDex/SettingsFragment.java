/*
 * Shows the app settings as a list. onAttach takes the host from the activity, and onCreateView
 * builds a SettingsAdapter that fills settingsItems and the prefs. onStop asks the host to reload
 * settings and reapply units, so onAttach must have set host before either of these runs.
 */
package com.ObbeDex;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import net.ObbeDex.R;

/**
 * Fragment listing the app settings
 *
 */
public class SettingsFragment extends ListFragment {

	List settingsItems;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	SettingsHost host;


	/**
	 * Matches the five-PID limit in the adapter's "Select up to 5 PIDs" dialog title.
	 */
	short maxSelectedPids = 5;
	SettingsAdapter adapter;

 @Override
 public void onAttach(Activity activity) {
     super.onAttach(activity);
     
     try {                
         // An activity that does not implement SettingsHost fails here with a ClassCastException.
         host = (SettingsHost) activity;
     } catch (ClassCastException e) {
         throw new ClassCastException(activity.toString()
                 + " must implement OnHeadlineSelectedListener");
     }
 }
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		settingsItems = new ArrayList<ItemInfo>();

		Tracker myTracker = ((Analytics) getActivity().getApplication()).getTracker(
		TrackerId.APP_TRACKER);
		myTracker.setScreenName("Settings");
		myTracker.send(new HitBuilders.AppViewBuilder().build());

		adapter = new SettingsAdapter(this,getActivity());
		setListAdapter(adapter);
		host.getDatabase();
		host.refreshSettings();

		return inflater.inflate(R.layout.activity_checkbox, container, false);

	}


	Dialog wifiDialog;
	Dialog analyticsDialog;
	TextView wifiIpView;
	TextView wifiPortView;
	
	String wifiIp;
	int wifiPort;

	@Override
	public void onStop() {
		// The reload happens when the screen stops, so edits the adapter applied take effect on
		// leaving settings.
		host.getCurrentState().loadSettings();
		host.getVehicle().applyUnits();
		super.onStop();
    }	

}
