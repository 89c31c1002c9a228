/*
 * After each edit, copies the Wi-Fi IP text into the settings fragment and puts it into the
 * preference editor.
 */
package com.ObbeDex;

import android.text.Editable;
import android.text.TextWatcher;

public abstract class WifiIpTextWatcher implements TextWatcher {
  final SettingsAdapter owner;
  public WifiIpTextWatcher(SettingsAdapter owner) {
    this.owner = owner;
  }

  @Override public final void onTextChanged(CharSequence cs, int start, int before, int count) {}
  @Override public final void beforeTextChanged(CharSequence cs, int start, int count, int after) {}
  @Override public final void afterTextChanged(Editable s) {
    owner.fragment.wifiIp = s.toString();
    // No apply follows here, so the value is only staged in the editor.
    owner.fragment.prefsEditor.putString("Wifi IP", owner.fragment.wifiIp);
  }
}
