package com.ObbeDex;

/**
 * One "PIDs to display" slot: its label, the index of its entry in ObdController.pids and
 * whether that entry is read only while the slot is shown (persistent).
 */
public class RecordEntry {
    boolean enabled;
    int count;
    int level;
    String label;
    int pidIndex;
    boolean persistent;

    RecordEntry(String label, int pidIndex, boolean persistent) {
        this.label = label;
        this.pidIndex = pidIndex;
        this.persistent = persistent;
    }
}
