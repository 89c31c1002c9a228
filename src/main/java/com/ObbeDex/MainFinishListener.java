/*
 * Dialog button handler that finishes the main activity given to its constructor when clicked.
 */
package com.ObbeDex;

import android.content.DialogInterface;

class MainFinishListener implements DialogInterface.OnClickListener {
    MainFinishListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.finish();
    }

    final MainActivity activity;
}
