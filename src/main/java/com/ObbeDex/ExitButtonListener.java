/*
 * Exit button on the disclaimer: it closes the dialog, finishes the activity, then ends the
 * process.
 */
package com.ObbeDex;

import android.view.View;

class ExitButtonListener implements View.OnClickListener {
  final MainActivity activity;

  ExitButtonListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.disclaimerDialog.dismiss();
    activity.finish();
    System.exit(0);
  }
}
