/*
 * Handles the disclaimer's accept button: it saves the agreement flag in preferences, tells the
 * OBD controller, closes the disclaimer and, if GPS is off, offers to open location settings.
 */
package com.ObbeDex;

import android.app.AlertDialog;
import android.view.View;

class AgreementAcceptListener implements View.OnClickListener {
  final MainActivity activity;
  AgreementAcceptListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.prefsEditor.putBoolean("Agreement", true);
    activity.prefsEditor.apply();
    activity.obdController.onAgreementAccepted();
    activity.disclaimerDialog.dismiss();
    // The GPS question is asked only after the agreement is stored and the disclaimer has closed.
    if (!activity.isGpsEnabled()) {
      new AlertDialog.Builder(activity)
          .setMessage("This application can use GPS to enhance speed reading accuracy.\n\n" +
                      "Do you want to enable the GPS?")
          .setPositiveButton("Yes", new LocationSettingsClickListener(activity))
          .setNegativeButton("No", new NoOpClickListener(activity))
          .show();
    }
  }
};
