/*
 * Dialog button handler that does nothing; the activity passed to the constructor is not kept.
 */
package com.ObbeDex;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
  NoOpDialogClickListener(MainActivity mainActivity) {
  }

  @Override
  public void onClick(DialogInterface v, int buttonId) {
  }
}
