package com.elbefen.parser;

/**
 * Battery charge state is an estimate as to the usable battery load that is remaining based on the
 * measured battery voltage.
 *
 * @see BatteryLevelMonitor
 */
public enum BatteryChargeState {
    /**
     * The default state.
     */
    UNKNOWN,
    /**
     * The battery is charging.
     **/
    CHARGING,
    /**
     * The battery is fully charged.
     */
    FULL,
    /**
     * The battery has more than half a charge remaining.
     */
    HIGH,
    /**
     * The battery has less than half a charge remaining.
     */
    MEDIUM,
    /**
     * There is very little battery charge remaining.
     */
    LOW,
    /**
     * There is virtually no battery charge remaining.
     */
    CRITICAL;
}
