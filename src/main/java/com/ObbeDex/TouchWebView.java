/*
 * WebView that installs its WebViewTouchListener lazily. Every dispatched touch event first makes
 * sure the listener exists and is set on the view, then passes on as usual.
 */
package com.ObbeDex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class TouchWebView extends WebView {

    WebViewTouchListener touchListener;
    Context context;

    /**
     * Sets the static scroll positions in DashboardFragment back to 0.
     */
    public void resetTouchState(){
        new DashboardFragment();
        DashboardFragment.scrollY = 0;
        DashboardFragment.scrollX = 0;
    }

    public TouchWebView(Context context) {
        super(context);
        this.context = context;
    }

    public TouchWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TouchWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void installTouchListener(){
        // Created on first use only, so later events reuse the same listener.
        if(touchListener == null) {
            touchListener = new WebViewTouchListener(context, this);
        }
        this.setOnTouchListener(touchListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        installTouchListener();
        return super.dispatchTouchEvent(event);
    }
}
