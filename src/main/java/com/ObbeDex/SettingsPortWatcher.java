package com.ObbeDex;

import android.widget.TextView;

class SettingsPortWatcher extends WifiPortTextWatcher {
  SettingsPortWatcher(SettingsAdapter adapter, TextView view) {
    super(adapter, view);
  }
}
