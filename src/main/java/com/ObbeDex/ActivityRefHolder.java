/*
 * Takes a DashboardFragment in its constructor and keeps nothing from it.
 */
package com.ObbeDex;

class ActivityRefHolder {

    ActivityRefHolder(DashboardFragment fragment) {}
}
