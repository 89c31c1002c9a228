/*
 * Confirms a reset: it closes the settings fragment's analytics dialog, then asks the host to
 * hard-reset the peak values.
 */
package com.ObbeDex;

import android.view.View;

class ConfirmResetClickListener implements View.OnClickListener {
  final SettingsAdapter owner;
  ConfirmResetClickListener(SettingsAdapter adapter) {
    owner = adapter;
  }

  @Override
  public void onClick(View view) {
    owner.fragment.analyticsDialog.dismiss();
    owner.fragment.host.hardResetPeakValues();
  }
}
