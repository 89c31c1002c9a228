package com.ObbeDex;

/**
 * One "PIDs to display" slot: its label, the index of its entry in ObdController.pids and
 * whether that entry is read only while the slot is shown (onlyWhenShown).
 */
public class PidDisplaySlot {
    boolean enabled;
    int count;
    int level;
    String label;
    int pidIndex;
    boolean onlyWhenShown;

    PidDisplaySlot(String label, int pidIndex, boolean onlyWhenShown) {
        this.label = label;
        this.pidIndex = pidIndex;
        this.onlyWhenShown = onlyWhenShown;
    }
}
