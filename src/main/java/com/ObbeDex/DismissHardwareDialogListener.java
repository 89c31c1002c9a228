package com.ObbeDex;

import android.view.View;

class DismissHardwareDialogListener implements View.OnClickListener {
  final MainActivity activity;
  DismissHardwareDialogListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    // Only closes the hardware dialog and saves nothing.
    activity.hardwareDialog.dismiss();
  }
}
