/*
 * Scrolls the dashboard web view to the shared static scroll position when run.
 */
package com.ObbeDex;

class ScrollRunnable implements Runnable {
    final DashboardFragment owner;

    ScrollRunnable(DashboardFragment fragment){
        owner = fragment;
    }

    @Override
    public void run() {
        owner.webView.scrollTo(DashboardFragment.scrollX, DashboardFragment.scrollY);
    }
}
