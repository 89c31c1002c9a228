/*
 * Adds nothing; only the adapter reaches WifiIpTextWatcher, and the view is dropped.
 */
package com.ObbeDex;

import android.widget.TextView;

class SettingsTextItem extends WifiIpTextWatcher {
  SettingsTextItem(SettingsAdapter adapter, TextView view) {
    super(adapter);
  }
}
