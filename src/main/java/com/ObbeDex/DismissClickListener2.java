/*
 * Click listener that sets its ChargingDialog's cancelled flag and then dismisses the dialog, so
 * the flag is already set during dismissal.
 */
package com.ObbeDex;

import android.view.View;

class DismissClickListener2 implements View.OnClickListener{
	final ChargingDialog dialog;
	@Override
	public void onClick(View v) {
		dialog.cancelled = true;
		dialog.dismiss();
	}
    DismissClickListener2(ChargingDialog dialog) {
        super();
        this.dialog = dialog;
    }

}
