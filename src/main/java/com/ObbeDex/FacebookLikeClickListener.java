package com.ObbeDex;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the app's Facebook page, where it can be liked.
 */
class FacebookLikeClickListener implements View.OnClickListener {
	final MapFragment2 fragment;

	FacebookLikeClickListener(MapFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ObbeDex"));
		fragment.getActivity().startActivity(intent);
	}
}
