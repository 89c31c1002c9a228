package com.ObbeDex;

public class RecordEntry {
    boolean enabled;
    int count;
    int level;
    String label;
}
