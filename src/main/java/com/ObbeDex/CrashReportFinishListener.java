/*
 * Dialog button handler that finishes the crash report activity given to its constructor whenever
 * the button is clicked.
 */
package com.ObbeDex;

import android.content.DialogInterface;

class CrashReportFinishListener implements DialogInterface.OnClickListener {
    CrashReportFinishListener(CrashReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.finish();
    }

    final CrashReportActivity activity;
}
