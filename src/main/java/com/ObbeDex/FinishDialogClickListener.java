/*
 * Dialog button handler that finishes the activity owning the Bluetooth fragment; the dialog and
 * button arguments are ignored.
 */
package com.ObbeDex;

import android.content.DialogInterface;

class FinishDialogClickListener implements DialogInterface.OnClickListener {
  final BluetoothFragment fragment;
  FinishDialogClickListener(BluetoothFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    fragment.activity.finish();
  }
}
