/*
 * On dialog dismissal, applies the edits pending in the settings fragment's preference editor.
 */
package com.ObbeDex;

import android.content.DialogInterface;

class SettingsDismissListener implements DialogInterface.OnDismissListener {

    final SettingsAdapter settings;

    SettingsDismissListener(SettingsAdapter adapter) {
        this.settings = adapter;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        settings.fragment.prefsEditor.apply();
    }
}
