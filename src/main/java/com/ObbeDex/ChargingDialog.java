/*
 * A dialog showing live charging voltage, current and power, plus clock times at which the battery
 * should reach 80% and full charge. onCreateView inflates the layout, keeps the five text views in
 * fields and fills in placeholder text. updateValues then rewrites those views each time it is
 * called. The cancelled flag is cleared when the view is built and set by onCancel, so callers can
 * tell whether the user cancelled the dialog.
 */
package com.ObbeDex;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.ObbeDex.R;

public class ChargingDialog extends DialogFragment {

	TextView voltageView;
	TextView currentView;
	TextView powerView;
	TextView fullChargeView;
	TextView eightyPercentView;
	/**
	 * Set by onCancel and reset to false in onCreateView, so it only reflects the current showing.
	 */
	boolean cancelled;

	public ChargingDialog() {
	}

	/**
	 * Voltage and current are cut down to one decimal, so 13.87 V shows as 13.8V. Power is the
	 * floor of their product, so 13.8 × 2.5 shows as 34.0W, because Math.floor returns a double.
	 * The two times are offsets in seconds from now.
	 */
	public void updateValues(double voltage, double current, int timeToFull, int timeToEighty) {
		// Calls made before onCreateView has stored the views are dropped.
		if (voltageView == null || currentView == null) {
			return;
		}
		voltageView.setText(new StringBuilder("Charging Voltage: ")
				.append(Math.floor(voltage * 10) / 10).append("V").toString());
		currentView.setText(new StringBuilder("Charging Current: ")
				.append(Math.floor(current * 10) / 10).append("A").toString());
		currentView.setText(new StringBuilder("Charging Current: ").append(Math.floor(current * 10) / 10)
				.append("A").toString());
		powerView.setText(new StringBuilder("Charging Power: ")
				.append(Math.floor(current * voltage)).append("W").toString());
		// 24-hour clock without seconds, in the device locale.
		SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());
		Calendar calendar = Calendar.getInstance();

		// time to full recharge
		if (timeToFull == 0) {
			fullChargeView.setText("Full charge: --");
		} else {
			calendar.setTime(new Date());
			calendar.add(Calendar.SECOND, timeToFull);
			calendar.set(Calendar.SECOND, 0);
			// Rounds the minute down to a multiple of 5. For example, 14:02 plus 1800 s gives
			// 14:32, which shows as 14:30.
			calendar.set(Calendar.MINUTE, 5 * (calendar.get(Calendar.MINUTE) / 5));
			calendar.getTime();
			String expectedTime = df.format(calendar.getTime());
			fullChargeView.setText("Full charge: " + expectedTime);
		}

		// time to 80% charge
		if (timeToEighty == 0) {
			eightyPercentView.setText("80% charge: Done");
		} else if (timeToEighty < 0) {
			eightyPercentView.setText("80% charge: --");
		} else {
			calendar.setTime(new Date());
			calendar.add(Calendar.SECOND, timeToEighty);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MINUTE, 5 * (calendar.get(Calendar.MINUTE) / 5));
			calendar.getTime();
			String expectedTime = df.format(calendar.getTime());
			eightyPercentView.setText("80% charge: " + expectedTime);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		cancelled = true;
	}

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 

		View dlgview = inflater.inflate(R.layout.charging_dialog, container, false);
		voltageView  = dlgview.findViewById(R.id.chargingVoltage);
		currentView = dlgview.findViewById(R.id.chargingCurrent);
		powerView  = dlgview.findViewById(R.id.chargingPower);
		fullChargeView  = dlgview.findViewById(R.id.chargingTime);
		eightyPercentView  = dlgview.findViewById(R.id.chargingTime80);
		// Removes the dialog's title bar. The window feature has to be requested before the
		// dialog's content is set, which is why it is done while the view is being built.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		voltageView.setText("Charging Voltage (V): 0.0"); 
		currentView.setText("Charging Current (A): 0.0");
		powerView.setText("Charging Power  (W): 0.0");
		fullChargeView.setText("Full charge: --");
		cancelled = false;
		// Touches outside the dialog do not close it, so it is left by back-press cancel or the
		// close button.
		getDialog().setCanceledOnTouchOutside(false);

		Button close = dlgview.findViewById(R.id.RoundButtonClose);
		close.setOnClickListener(new DismissClickListener2(this)); 
		return dlgview;
	}  
}
