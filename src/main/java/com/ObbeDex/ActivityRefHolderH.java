/*
 * Takes a DashboardFragment in its constructor and stores no state at all.
 */
package com.ObbeDex;

class ActivityRefHolderH {

    ActivityRefHolderH(DashboardFragment fragment) {
    }
}
