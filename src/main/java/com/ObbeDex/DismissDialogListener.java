/*
 * Dialog button listener that only dismisses the dialog; the adapter argument is not kept.
 */
package com.ObbeDex;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

  DismissDialogListener(SettingsAdapter adapter) {
  }

   public void onClick(DialogInterface dialog, int which) {
       dialog.dismiss();
     }
}
