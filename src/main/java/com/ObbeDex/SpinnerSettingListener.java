/*
 * Saves a spinner's selected position in preferences, under a key chosen by the kind given at
 * construction.
 */
package com.ObbeDex;

import android.view.View;
import android.widget.AdapterView;

public class SpinnerSettingListener implements AdapterView.OnItemSelectedListener {

  /**
   * With 2 the landscape statistics layout key is used, with 1 the battery capacity key; any other
   * value writes no key but apply is still called.
   */
  private int settingKind;

  final SettingsAdapter owner;
  public SpinnerSettingListener(SettingsAdapter adapter, int settingKind) {
    owner = adapter;
    this.settingKind = settingKind;
  }

  @Override public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    if (settingKind == 2) {
      owner.fragment.prefsEditor.putInt("Landscape Statistics Layout", pos);
    }

    if (settingKind == 1) {
      owner.fragment.prefsEditor.putInt("Battery Capacity", pos);
    }

    owner.fragment.prefsEditor.apply();
  }

  @Override public void onNothingSelected(AdapterView<?> parent) {
  }
}
