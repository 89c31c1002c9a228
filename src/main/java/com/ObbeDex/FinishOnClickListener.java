/*
 * Dialog click listener that ends the controller's activity on any click, without checking which
 * button it was.
 */
package com.ObbeDex;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final ObdController owner;

    FinishOnClickListener(ObdController obdController) {
        owner = obdController;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.finish();
    }
}
