package com.ObbeDex;

class ScrollRunnable implements Runnable {
    final DashboardFragment owner;

    ScrollRunnable(DashboardFragment f){
        owner = f;
    }

    @Override
    public void run() {
        // Restores the scroll position held in DashboardFragment's static fields.
        owner.webView.scrollTo(DashboardFragment.scrollX, DashboardFragment.scrollY);
    }
}
