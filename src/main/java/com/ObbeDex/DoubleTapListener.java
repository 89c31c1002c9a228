/*
 * Resets the zoom of the touch listener's web view when a double tap is detected.
 */
package com.ObbeDex;

import android.view.GestureDetector;
import android.view.MotionEvent;

class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {

    final WebViewTouchListener touchListener;

    DoubleTapListener(WebViewTouchListener touchListener) {
        super();
        this.touchListener = touchListener;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // onDoubleTapEvent fires for each event inside the double-tap gesture, so this reset can
        // run several times per tap.
        touchListener.webView.setInitialScale(90);
        touchListener.webView.resetTouchState();

        return true;
    }
}
