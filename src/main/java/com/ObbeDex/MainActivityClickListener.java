/*
 * Dialog button listener that makes MainActivity run its permission check.
 */
package com.ObbeDex;

import android.content.DialogInterface;

class MainActivityClickListener implements DialogInterface.OnClickListener {
  final MainActivity activity;

  MainActivityClickListener(MainActivity activity) {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which) {
    activity.checkPermissions();
  }
}
