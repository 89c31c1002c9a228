/*
 * Shows a crash-report prompt as soon as the activity starts. YES hands the crash file name to
 * CrashEmailListener, and NO goes to CrashReportFinishListener.
 */
package com.ObbeDex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

public class CrashReportActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String attachFile;
		
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// The launching intent supplies the file name under "fileName"; getStringExtra gives null
		// when the extra is absent.
		attachFile = intent.getStringExtra("fileName");

		new AlertDialog.Builder(this,android.R.style.Theme_Holo_Dialog_NoActionBar)
		.setMessage("An unexpected error occured forcing ObbeDex to stop. \n\nSend crash report to help fixing this error? \n\nOnly application specific details are sent and can be reviewed the next step.")
	    .setPositiveButton("YES", new CrashEmailListener(this,attachFile))
	    .setNegativeButton("NO", new CrashReportFinishListener(this))
	     .show();
	}
}
