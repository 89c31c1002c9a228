/*
 * Button handler that only closes the activity's hardware dialog.
 */
package com.ObbeDex;

import android.view.View;

class DismissDialogListener2 implements View.OnClickListener {
  final MainActivity activity;
  DismissDialogListener2(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.hardwareDialog.dismiss();
  }
}
