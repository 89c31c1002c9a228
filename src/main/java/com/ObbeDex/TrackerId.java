package com.ObbeDex;

/**
 * Enum used to identify the tracker that needs to be used for tracking.
 */
public enum TrackerId {
    APP_TRACKER,
    GLOBAL_TRACKER,
    ECOMMERCE_TRACKER,
}
