/*
 * Disables the adapter's selected settings item and saves that. It then closes the analytics
 * dialog, redraws the list and hard-resets peak values.
 */
package com.ObbeDex;

import android.view.View;

class DisableItemClickListener implements View.OnClickListener {
  final SettingsAdapter owner;

  DisableItemClickListener(SettingsAdapter adapter) {
    owner = adapter;
  }

  @Override
  public void onClick(View view) {
    owner.selectedItem.setEnabled(false);
    // The preference key is the item's own name, so each item keeps a separate flag.
    owner.fragment.prefsEditor.putBoolean(owner.selectedItem.getName(), false);
    owner.fragment.prefsEditor.apply();
    owner.fragment.analyticsDialog.dismiss();
    owner.fragment.adapter.notifyDataSetChanged();
    owner.fragment.host.hardResetPeakValues();
  }
}
