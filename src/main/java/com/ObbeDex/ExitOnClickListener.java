/*
 * Dialog click listener that finishes the controller's activity whichever button was pressed.
 */
package com.ObbeDex;

import android.content.DialogInterface;

class ExitOnClickListener implements DialogInterface.OnClickListener {
    final ObdController owner;

    ExitOnClickListener(ObdController obdController) {
        owner = obdController;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.finish();
    }
}
