/*
 * Click handler that only dismisses the owning dashboard fragment's rating dialog.
 */
package com.ObbeDex;

import android.view.View;

class DismissClickListener implements android.view.View.OnClickListener{
	final DashboardFragment owner;

	DismissClickListener(DashboardFragment owner) {
		this.owner =owner;
	}

		@Override
		public void onClick(View v) {
			owner.ratingDialog.dismiss();
		}


	}
