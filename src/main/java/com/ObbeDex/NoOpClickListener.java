/*
 * Dialog button listener that does nothing; the activity argument is ignored.
 */
package com.ObbeDex;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
  NoOpClickListener(MainActivity activity) {
  }

  public void onClick(DialogInterface dialog, int which) {
  }
}
