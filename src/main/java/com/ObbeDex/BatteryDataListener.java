/*
 * Declares an empty interface; LocationService keeps its listener under this type.
 */
package com.ObbeDex;

public interface BatteryDataListener {
}
