/*
 * Opens the app's store listing from the rating dialog, using the Amazon link on devices whose
 * manufacturer contains "amazon". appRated is recorded only after the store activity starts. When
 * no app can open the link, the dialog closes without saving anything.
 */
package com.ObbeDex;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import java.util.Locale;

class RateClickListener implements android.view.View.OnClickListener {
		final DashboardFragment owner;

		RateClickListener(DashboardFragment owner) {
			this.owner =owner;
		}

		@Override
		public void onClick(View v) {
			String link = "market://details?id=com.ObbeDex";
			// The manufacturer is lower-cased with the English locale, so the match does not
			// depend on the device language.
			if (Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).contains("amazon")) {
				link = "http://www.amazon.com/gp/mas/dl/android?p=com.ObbeDex";
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			try {
				owner.getActivity().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No app handles the store link: the dialog closes as with Later.
				owner.ratingDialog.dismiss();
				return;
			}

			// This is reached only when startActivity did not throw.
			owner.prefsEditor.putBoolean("appRated", true);
			owner.prefsEditor.apply();

			owner.ratingDialog.dismiss();
		}
		}
