/*
 * After each edit, parses the Wi-Fi port text and stores the number in the fragment and the
 * preference editor.
 */
package com.ObbeDex;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public abstract class WifiPortTextWatcher implements TextWatcher {
  final SettingsAdapter owner;
  private final TextView portView;

  public WifiPortTextWatcher(SettingsAdapter owner, TextView portView) {
    this.owner = owner;
    this.portView = portView;
  }

  @Override public final void onTextChanged(CharSequence cs, int start, int before, int count) {}
  @Override public final void beforeTextChanged(CharSequence cs, int start, int count, int after) {}
  @Override public final void afterTextChanged(Editable s) {
    String text = portView.getText().toString();
    boolean isPort = portView.length() > 0;
    String value = isPort ? portView.getEditableText().toString() : null;
    int port = 0;
    // Empty or non-numeric text, such as "80a", leaves port at 0, and 0 is then stored.
    try {
      port = Integer.parseInt(s.toString());
    }
    catch (NumberFormatException e) {

    }
    // The port is read from the edited text s, and the put is only staged in the editor, with no
    // apply here.
    owner.fragment.prefsEditor.putInt("Wifi Port", port);
    owner.fragment.wifiPort = port;
  }
}
