/*
 * Empty marker type; PowerIntegrator casts its listener to ObdController.
 */
package com.ObbeDex;

public interface TripListener {
}
