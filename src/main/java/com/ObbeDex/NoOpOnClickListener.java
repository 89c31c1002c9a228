/*
 * Dialog click listener that does nothing, whichever button is pressed.
 */
package com.ObbeDex;

import android.content.DialogInterface;

class NoOpOnClickListener implements DialogInterface.OnClickListener {
    NoOpOnClickListener(ObdController obdController) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) { /* no op */ }
}
