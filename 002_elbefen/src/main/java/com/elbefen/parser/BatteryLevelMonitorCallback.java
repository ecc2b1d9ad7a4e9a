package com.elbefen.parser;

/**
 * The required callback class definition for the {@link BatteryLevelMonitor} class.
 */
public interface BatteryLevelMonitorCallback {
    /**
     * Callback executed when the battery charge state has changed.
     *
     * @param newState the new state.
     */
    void onBatteryChargeStateChanged(BatteryChargeState newState);
}
