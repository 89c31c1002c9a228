package com.ObbeDex;

import android.widget.TextView;

class SettingsTextEditItem extends SettingsLabeledEntry {
  SettingsTextEditItem(SettingsAdapter adapter, TextView view) {
    super(adapter, view);
  }
}
