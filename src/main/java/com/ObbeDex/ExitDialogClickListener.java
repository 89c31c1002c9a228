/*
 * Dialog button handler that finishes the main activity, whichever button index is passed.
 */
package com.ObbeDex;

import android.content.DialogInterface;

class ExitDialogClickListener implements DialogInterface.OnClickListener {
  final MainActivity activity;
  ExitDialogClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.finish();
  }
}
