/*
 * Adds nothing; passes the adapter and view to WifiPortTextWatcher.
 */
package com.ObbeDex;

import android.widget.TextView;

class SettingsTextEditItem extends WifiPortTextWatcher {
  SettingsTextEditItem(SettingsAdapter adapter, TextView view) {
    super(adapter, view);
  }
}
