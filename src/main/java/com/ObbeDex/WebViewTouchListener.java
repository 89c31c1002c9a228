/*
 * Feeds each touch on the web view to a gesture detector that reacts to double taps, and leaves
 * normal touch handling to the view.
 */
package com.ObbeDex;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class WebViewTouchListener implements View.OnTouchListener {

	Context context = null;

	TouchWebView webView = null;

	GestureDetector gestureDetector = null;

	WebViewTouchListener (Context context,TouchWebView webView) {
		super();
		
		this.context = context;
		this.webView = webView;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		((TouchWebView)v).getHitTestResult();
		event.getAction();
		
		// The detector is created on the first touch and reused after that.
		if (gestureDetector == null) {
			gestureDetector = new GestureDetector(context, new DoubleTapListener(this));
		}

		// The view passed in must be a TouchWebView, because onTouch casts it.
		gestureDetector.onTouchEvent(event);	
		return false; // return true prevents default processing
		
	}

}
