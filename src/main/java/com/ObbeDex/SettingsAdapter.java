/*
 * Backs the settings list with the fragment's settingsItems and SharedPreferences. The constructor
 * creates the prefs, editor and item list on the fragment and fills the list from stored values.
 * getView picks a row layout per item, drawing two entries as spinners and the rest as checkboxes.
 * Checkbox clicks reach onClick, which stages the new value in the shared editor, runs any
 * item-specific action such as the email, WiFi, PID or route dialogs, and applies the edits at the
 * end. The dialog listeners are built with this adapter as their argument.
 */
package com.ObbeDex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import net.ObbeDex.R;
import common.text.builder.util.MessageBuilder;

public class SettingsAdapter extends BaseAdapter implements View.OnClickListener{
	
	private LayoutInflater inflater;
	/**
	 * Seeded from the vehicle's slotCount each time the PID dialog opens.
	 */
	int selectedPidCount;
	/**
	 * Holds the item of the last clicked checkbox, taken from the view tag in onClick.
	 */
	ItemInfo selectedItem;
	final SettingsFragment fragment;

	
	public SettingsAdapter(SettingsFragment host, Context context) {
		super();
		this.fragment = host;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		host.prefs = context.getSharedPreferences("ObbeDexPrefs", Context.MODE_MULTI_PROCESS);
		host.prefsEditor = host.prefs.edit();
		// Replaces the list the fragment created just before, so the order of the addItem calls
		// below is the row order getView uses by position.
		host.settingsItems = new ArrayList<ItemInfo>();

		// The preference key equals the item name, so onClick writes back under getName(). The
		// description starts with a newline because getView appends it straight to the name.
		MessageBuilder.addItem(
				"Celsius", 
				"\nUse Celsius instead of Fahrenheit", 
				host.prefs.getBoolean("Celsius", false), 
				host.settingsItems );
		
		MessageBuilder.addItem(
				"Kilometers", 
				"\nUse Kilometers instead of Miles", 
				host.prefs.getBoolean("Kilometers", false), 
				host.settingsItems );

		MessageBuilder.addItem(
				"Liters", 
				"\nUse Liters instead of US Gallons", 
				host.prefs.getBoolean("Liters", false), 
				host.settingsItems );

		MessageBuilder.addItem(
				"UK Gallons", 
				"\nUse UK instead of US Gallons", 
				host.prefs.getBoolean("UK Gallons", false), 
				host.settingsItems );

		
		MessageBuilder.addItem(
				"Reconnect to last device", 
				"\nReconnect to last connected device when app is started", 
				host.prefs.getBoolean("Reconnect to last device", true), 
				host.settingsItems );
		
		MessageBuilder.addItem(
				"Email debug log", 
				"\nEmail debug log to support/yourself", 
				host.prefs.getBoolean("Email debug log", false), 
				host.settingsItems );

		MessageBuilder.addItem(
				"Save PIDs", 
				"\nSave trip data to a file", 
				host.prefs.getBoolean("Save PIDs", false), 
				host.settingsItems );

		MessageBuilder.addItem(
				"Link to Dropbox", 
				"\nUpload the saved trip data files to Dropbox", 
				host.prefs.getBoolean("Link to Dropbox", false), 
				host.settingsItems );

		
		boolean defaultTesla = host.prefs.getBoolean("Bolt/Volt",false);
			MessageBuilder.addItem(
					"Bolt/Volt", 
					"\nBolt mode instead of Volt - Not implemented yet", 
					defaultTesla, 
					host.settingsItems );

		// getItemViewType matches "Model Year" in this name and draws the battery capacity
		// spinner, so this boolean is never shown.
		MessageBuilder.addItem(
					"Model Year 2010-2012", 
					"\nUse 16kWh battery instead of 16.5kWh", 
					defaultTesla, 
					host.settingsItems );

		MessageBuilder.addItem(
				"Screen timeout", 
				"\nDisable screen lock/timeout", 
				host.prefs.getBoolean("Screen timeout", true), 
				host.settingsItems );

		MessageBuilder.addItem(
				"ScanTool.net PowerSave", 
				"\nSwitch to PowerSave mode after 10min (must restart)", 
				host.prefs.getBoolean("ScanTool.net PowerSave", false), 
				host.settingsItems );

		MessageBuilder.addItem(
				"ELM327 Timing optimization", 
				"\nUse BT communication optimization (must restart)", 
				host.prefs.getBoolean("ELM327 Timing optimization", false), 
				host.settingsItems );

		MessageBuilder.addItem(
				"Night mode", 
				"\nSwitch to dark Dashboard background", 
				host.prefs.getBoolean("Night mode", true), 
				host.settingsItems );

		MessageBuilder.addItem(
				"HUD mode", 
				"\nMirror Dashboard image to be read in windshield", 
				host.prefs.getBoolean("HUD mode",false), 
				host.settingsItems );
		
		MessageBuilder.addItem(
				"Use GPS speed", 
				"\nShows GPS speed instead of OBD speed", 
				host.prefs.getBoolean("Use GPS speed", false), 
				host.settingsItems );

		MessageBuilder.addItem(
				"Map my Route", 
				"\nRecord the route with the car's data for the trip map", 
				host.prefs.getBoolean("Map my Route", false), 
				host.settingsItems );
		
		final boolean defaultBtFallback =host.prefs.getBoolean("BT fallback connection", true);
		MessageBuilder.addItem(
				"BT fallback connection", 
				"\nUncheck when experiencing BT issues", 
				defaultBtFallback, 
				host.settingsItems );

		// getItemViewType matches this name and draws the layout spinner instead of a checkbox.
		MessageBuilder.addItem(
				"Statistics tab layout", 
				"\n Row X Column", 
				defaultBtFallback, 
				host.settingsItems );

		
		MessageBuilder.addItem(
				"Play sound", 
				"\nPlay sound when friction brakes engage", 
				host.prefs.getBoolean("Play sound", false), 
				host.settingsItems );

		boolean defaultWifi = host.prefs.getBoolean("WiFi Adapter", false);
		MessageBuilder.addItem(
				"WiFi Adapter", 
				"\nConnect to a WiFi adapter instead of BT (must restart App)", 
				defaultWifi, 
				host.settingsItems );

		MessageBuilder.addItem(
				"Demo mode", 
				"\nPlay the sample PIDs file instead of an adapter (must restart App)", 
				host.prefs.getBoolean("Demo mode", false), 
				host.settingsItems );
		
		// Always starts unchecked; onClick opens the PID picker and unchecks it again, so the
		// entry acts as a button.
		MessageBuilder.addItem(
				"PIDs to display", 
				"\nSelect list of PIDs shown on bottom right section of Dashboard", 
				false, 
				host.settingsItems );
	}
	
	@Override
	public int getCount() {
		return fragment.settingsItems.size();
	}

	@Override
	public Object getItem(int position) {
		return fragment.settingsItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// The type decides both which layout is inflated and how the row is filled.
		final int itemViewType = getItemViewType(position);
		
		 // A recycled row is reused as it is; ListView only passes back rows of the same view
		 // type, so spinner and checkbox layouts are not mixed.
		 if (row == null) {
		    if ((itemViewType==1)|| (itemViewType==2))
		       row = inflater.inflate(R.layout.spinner, parent, false);
		    else
		       row = inflater.inflate(R.layout.tab_settings, parent, false);
		 }

		
		if (itemViewType==1) {
			
				final Spinner spinner = row.findViewById(R.id.spinner1);
				final String[] batteryCapacities = new String[] {
					"16kWh(2010-2012)",
					"16.5kWh(2013-2015)",
					"17.1kWh(2015)",
					"18.4kWh(2016+)"
						};
				ArrayAdapter adapter = new ArrayAdapter(fragment.getActivity(), android.R.layout.simple_spinner_item, batteryCapacities);
				spinner.setAdapter(adapter);
				spinner.setOnItemSelectedListener(new SpinnerSettingListener(this,1) );
				// The stored index defaults to 1, which selects 16.5kWh(2013-2015).
				int index = fragment.prefs.getInt("Battery Capacity", 1);
				spinner.setSelection( index );
				
				TextView textView = row.findViewById(R.id.SpinnertextView);
				textView.setText("Battery Capacity");
					
		} else if (itemViewType==2) {
			
			final Spinner spinner = row.findViewById(R.id.spinner1);
			final String[] listLayout = new String[] {
				"1row x 1col",
				"2rows x 1col",
				"2rows x 2cols"
					};
			ArrayAdapter adapter = new ArrayAdapter(fragment.getActivity(), android.R.layout.simple_spinner_item, listLayout);
			spinner.setAdapter(adapter);
			spinner.setOnItemSelectedListener(new SpinnerSettingListener(this,2) );
			// The stored index defaults to 0, which selects 1row x 1col.
			int index = fragment.prefs.getInt("Landscape Statistics Layout", 0);
			spinner.setSelection( index );
			
			TextView textView = row.findViewById(R.id.SpinnertextView);
			textView.setText("Statistics tab layout\n Row X Column");
			
		} else {
				
			 int viewID = R.id.ListcheckBox1;
			 // The adapter itself handles clicks, and the item travels in the checkbox tag, so
			 // onClick needs no position.
			 row.findViewById(viewID).setOnClickListener(this);
		
			 ItemInfo item = (ItemInfo) fragment.settingsItems.get(position);
			    
			 CheckBox cbox = row.findViewById(viewID);
			 // The checked state is reset from the item on every bind, which is how
			 // notifyDataSetChanged clears a checkbox that onClick turned off.
			 cbox.setChecked( item.isEnabled() );
			 cbox.setTag( item );
			    
			 TextView textView = row.findViewById(R.id.ListtextView1);
			 textView.setText(
			     item.getName()
			     +item.getDescription()
			     );
		}

		return row;
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}
	
	@Override
	public int getItemViewType(int position) {
		final ItemInfo item = (ItemInfo) fragment.settingsItems.get(position);
		if (item.getName().contains("Model Year")) {
			return 1;
		} else if (item.getName().contains("Statistics tab layout")) {
			return 2;
		}
		return 0;
	}
	
	@Override
	public void onClick(View view ) {
	     
	     // The item and the staged preference first follow the checkbox; the branches below may
	     // override both before apply.
	     selectedItem = (ItemInfo) view.getTag();
	     selectedItem.setEnabled( ((CheckBox) view).isChecked() );
	     fragment.prefsEditor.putBoolean(selectedItem.getName(), ((CheckBox) view).isChecked());
	     
	     // Email debug log is a one-shot action: the item and stored value are forced back to
	     // false and a send intent is built.
	     if (selectedItem.getName()=="Email debug log") {
	    	 selectedItem.setEnabled(false);
	    	 fragment.prefsEditor.putBoolean(selectedItem.getName(), false);
	    	 
				final Activity thisActivity = fragment.getActivity();
				PackageManager manager = thisActivity.getPackageManager();
				PackageInfo info;
				String versionNameInfo;
				try {
					info = manager.getPackageInfo(thisActivity.getPackageName(), 0);
					versionNameInfo = info.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					// If the package lookup fails, the email body shows "not available" as the
					// release.
					versionNameInfo = "not available";
					e.printStackTrace();
				}

				final Intent logIntent = new Intent(Intent.ACTION_SEND);
				logIntent.setType("message/rfc822");
				logIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
				logIntent.putExtra(Intent.EXTRA_SUBJECT, MessageBuilder.newBuilder("ObbeDex Debug log file ").append(Build.MODEL).toString());
				logIntent.putExtra(Intent.EXTRA_TEXT,
						"Thank you for sending this debug file to the ObbeDex developer.\nPlease just send this email adding below the description of the problem.\n"+
								"Problem description here:\n\n\n\n"+
								"Model:" + Build.MODEL + "\n" +
								"Device:" + Build.DEVICE + "\n" +
								"App release:" + versionNameInfo + "\n" +
								"Build:" + Build.VERSION.RELEASE + "\n" +
								"Display:" + Build.DISPLAY);
				final File debugFile = new File(Environment.getExternalStorageDirectory() + "/ObbeDex/OBD_Debug_Log.txt");
				// Without a readable log file, nothing is sent; the list is still refreshed and the
				// staged false applied below.
				if (debugFile.exists() && debugFile.canRead()) {
					final Uri debugUri = Uri.parse("file://" + debugFile);
					logIntent.putExtra(Intent.EXTRA_STREAM,debugUri);
					try {
						fragment.startActivity(Intent.createChooser(logIntent, "Send mail..."));
					} catch (ActivityNotFoundException err) {
					}
				}


				// Refreshing the list clears the checkbox
				fragment.adapter.notifyDataSetChanged();
	     }
	     
	     // Bolt/Volt cannot stay on: it is forced back to false and the list is refreshed.
	     if (selectedItem.getName()=="Bolt/Volt") {
	    	 
	    	 selectedItem.setEnabled(false);
	    	 fragment.prefsEditor.putBoolean(selectedItem.getName(), false);
	    	 
	    	 // Refreshing the list clears the checkbox
				fragment.adapter.notifyDataSetChanged();

	     }
	     
	     // Only turning WiFi on opens the dialog; unchecking just stages false.
	     if (selectedItem.getName()=="WiFi Adapter" && selectedItem.isEnabled()) {
	    	 fragment.wifiDialog = new Dialog(fragment.getActivity());
	    	 fragment.wifiDialog.setTitle("Set WiFi Adapter IP and Port");
		     LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		     View wifiView = inflater.inflate(R.layout.input_value, null, false);
		     fragment.wifiDialog.setContentView(wifiView);
		     fragment.wifiDialog.setCancelable(true);	     


					fragment.wifiIpView = fragment.wifiDialog.findViewById(R.id.InputAdapterIP);
					fragment.wifiIp = fragment.prefs.getString("Wifi IP","192.168.0.10");
					fragment.wifiIpView.setText(fragment.wifiIp);

					fragment.wifiPortView = fragment.wifiDialog.findViewById(R.id.InputAdapterPort);
					fragment.wifiPort = fragment.prefs.getInt("Wifi Port", 35000);
					fragment.wifiPortView.setText(Integer.toString(fragment.wifiPort,10));


				fragment.wifiIpView.addTextChangedListener(new SettingsTextItem(this,fragment.wifiIpView));
				fragment.wifiPortView.addTextChangedListener(new SettingsTextEditItem(this,fragment.wifiPortView));



				// Listeners for the two fields and for dismissal are all given this adapter, so
				// they can reach the fragment and its editor.
				fragment.wifiDialog.setOnDismissListener(new SettingsDismissListener(this));

				fragment.wifiDialog.show();

	     }
	     
			// The item is unchecked at once so it behaves as a button; the dialog lists the
			// vehicle's slotLabels with slotSelected as the starting checks.
			if (selectedItem.getName()=="PIDs to display" && selectedItem.isEnabled()) {
				selectedItem.setEnabled(false);
				fragment.prefsEditor.putBoolean(selectedItem.getName(), false);
				// Refreshing the list clears the checkbox
				fragment.adapter.notifyDataSetChanged();

				AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
				builder.setIcon(R.drawable.ic_launcher);
				builder.setTitle("Select up to 5 PIDs");
				// Seeded before the list opens, so the adapter's count starts from the vehicle's
				// current number of slots.
				selectedPidCount = fragment.host.getVehicle().slotCount;

				builder.setPositiveButton("Done", new DismissDialogListener(this));
				builder.setMultiChoiceItems(fragment.host.getVehicle().slotLabels, fragment.host.getVehicle().slotSelected,
						new PidMultiChoiceListener(this));
				builder.show();
			}

		// Turning route mapping on opens an agreement dialog whose two buttons get listeners given
		// this adapter.
		if (selectedItem.getName()=="Map my Route" && selectedItem.isEnabled()) {
			fragment.analyticsDialog = new Dialog(fragment.getActivity());
			fragment.analyticsDialog.setTitle("Analytics agreement");
			final LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View analyticsView = inflater.inflate(R.layout.analytics_agreement, null, false);
			fragment.analyticsDialog.setContentView(analyticsView);
			fragment.analyticsDialog.setCancelable(true);

			analyticsView.findViewById(R.id.AAAgreed).setOnClickListener(new ConfirmResetClickListener(this));
			analyticsView.findViewById(R.id.AACancel).setOnClickListener(new DisableItemClickListener(this));

			fragment.analyticsDialog.show();
		}




		// All staged edits, including the forced false values above, are written once here; apply
		// saves without blocking the click.
		fragment.prefsEditor.apply();

	     selectedItem.isEnabled();
	     
	 }




}
