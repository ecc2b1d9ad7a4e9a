package com.elbefen.parser;

import junit.framework.Assert;

/**
 * Battery level monitor built for {@link TpsParser}, but can be a stand-alone class.
 *
 * @see TpsParser
 * @see BatteryChargeState
 */
public class BatteryLevelMonitor extends TpsDebugging {

    /*****************************************************************************************************/
    /*                                       Constants                                                   */
    /*****************************************************************************************************/
    /**
     * The amount of time that must pass after a state change before another state change is
     * accepted.  Set to a value of <tt>30000 ms</tt> or 30 seconds.
     */
    private static final int STATE_CHANGE_HOLDOFF_TIME_MS = 30000;  // 30 seconds * 1000 ms/sec

    /**
     * The battery voltage level, in mV, at or above which the battery is full.
     */
    private static final int BATTERY_LEVEL_FULL_MV = 4046;

    /**
     * The battery voltage level, in mV, at or above which the battery is highly charged.
     */
    private static final int BATTERY_LEVEL_HIGH_MV = 3896;

    /**
     * The battery voltage level, in mV, at or above which the battery is medium charged.
     */
    private static final int BATTERY_LEVEL_MEDIUM_MV = 3750;

    /**
     * The battery voltage level, in mV, at or above which the battery is low; below it the
     * battery is critical.
     */
    private static final int BATTERY_LEVEL_LOW_MV = 3680;

    /**
     * The battery voltage level, in mV, of the critical battery.
     */
    private static final int BATTERY_LEVEL_CRITICAL_MV = 3600;

    /*****************************************************************************************************/
    /*                                       Member Variables                                            */
    /*****************************************************************************************************/

    /**
     * The amount of time a sample is estimated to be
     * valid.
     * <p>
     * This values is computed by:<br/>
     * <pre>
     * dTms = ( 1 / <sample rate in Hz> ) * 1000
     * </pre>
     * </p>
     */
    private double mSampleTimeMs;

    /**
     * The amount of time left, in ms, before
     * another state change is accepted.
     */
    private double mHoldOffTimerMs;

    /**
     * The current battery charge state.
     *
     * @see BatteryChargeState
     */
    private BatteryChargeState mState;
    /**
     * Callback class.
     */
    private BatteryLevelMonitorCallback mCallback;


    /*****************************************************************************************************/
    /*                                        Constructors                                               */
    /*****************************************************************************************************/

    /**
     * Constructor with defaults.  The default constructor sets the
     * debugging level to verbose, sets the sample rate to 10Hz
     * and does not set a callback.
     */
    public BatteryLevelMonitor() {
        // A rate of 10 Hz gives a sample time of 100 ms, so the 30 s hold-off spans 300 samples.
        init(TpsDefs.TPS_DEFS_BATTERY_LEVEL_RATE, null);
    }

    /**
     * Constructor used by actual {@link TpsParser}.
     *
     * @param hz       the rate that the battery level will be reported
     * @param callback where to provide callback info
     */
    public BatteryLevelMonitor(double hz, BatteryLevelMonitorCallback callback) {
        // The rate must be greater than zero; init asserts this before anything is stored.
        init(hz, callback);
    }

    /*****************************************************************************************************/
    /*                                         Initialization                                            */
    /*****************************************************************************************************/


    public void init(double hz, BatteryLevelMonitorCallback callback) {
        // init always forces verbose debugging, so any level set before construction is
        // overwritten here.
        setDebuggingLevel(
                TPS_DEBUG_LEVEL_VERBOSE
        );
        // The assertion runs before any field is assigned, so a rejected rate leaves the object's
        // fields at their prior values.
        Assert.assertTrue("The rate has to be greater than zero.", hz > 0);
        mCallback = callback;
        mHoldOffTimerMs = 0;
        mState = BatteryChargeState.UNKNOWN;

        // Example: hz = 10 gives s = 0.1 and a sample time of 100 ms; hz = 300 gives about 3.333
        // ms.
        double s = 1 / hz;
        mSampleTimeMs = s * 1000;
    }

    /*****************************************************************************************************/
    /*                                            Public Methods                                         */
    /*****************************************************************************************************/

    /**
     * Adds a sample to the battery charge level monitor.  Instead of passing the raw ADC sample,
     * the voltage in millivolts should be pre-computed.
     *
     * @param batteryLevelSample the battery charge state sample value.
     */
    public void addSample(short batteryLevelSample) {

        // Each sample counts down one sample period of the hold-off; the timer only runs while
        // samples arrive, not by wall-clock time.
        if (mHoldOffTimerMs > 0) {
            mHoldOffTimerMs -= mSampleTimeMs;
        }
        // The countdown can overshoot below zero when the hold-off is not a whole number of sample
        // periods; it is clamped because setState only accepts a change when the timer is exactly
        // zero.
        if (mHoldOffTimerMs < 0) {
            mHoldOffTimerMs = 0;
        }

        // Thresholds are tested from highest to lowest, so each sample maps to exactly one state;
        // the sample is compared in millivolts, not raw ADC counts.
        if (batteryLevelSample >= BATTERY_LEVEL_FULL_MV) {
            setState(BatteryChargeState.FULL);
        } else if (batteryLevelSample >= BATTERY_LEVEL_HIGH_MV) {
            setState(BatteryChargeState.HIGH);
        } else if (batteryLevelSample >= BATTERY_LEVEL_MEDIUM_MV) {
            setState(BatteryChargeState.MEDIUM);
        } else if (batteryLevelSample >= BATTERY_LEVEL_LOW_MV) {
            setState(BatteryChargeState.LOW);
        } else {
            // Anything below the low threshold is critical, including negative values from a short
            // that has wrapped.
            setState(BatteryChargeState.CRITICAL);
        }

    }

    /**
     * @return the current state of the battery.
     * @see BatteryChargeState
     */
    public BatteryChargeState getState() {
        return mState;
    }

    /**
     * Attaches the callback, e.g. to a parser.
     *
     * @param parent reference to the {@link BatteryLevelMonitorCallback} interface as implemented by
     *               a class.
     */
    public void registerBatteryLevelMonitorCallback(BatteryLevelMonitorCallback parent) {
        // Replaces any earlier callback; passing null silences notifications.
        mCallback = parent;
    }

    /**
     * Resets the hold-off timer and the state to unknown.
     */
    public void reset() {
        // The timer is cleared first so the change to UNKNOWN is not blocked by a pending
        // hold-off.
        mHoldOffTimerMs = 0;
        setState(BatteryChargeState.UNKNOWN);
    }

    /*****************************************************************************************************/
    /*                                        Private Methods                                            */
    /*****************************************************************************************************/

    private void setState(BatteryChargeState newState) {
        // A change is accepted only when the state differs and no hold-off is running; requests
        // during the hold-off are dropped, not queued, and the next sample after it expires will
        // request again.
        if ((getState() != newState) && (0 == mHoldOffTimerMs)) {
            mState = newState;
            // Moving to UNKNOWN does not start a hold-off, so the first real reading after a reset
            // is applied at once.
            if (BatteryChargeState.UNKNOWN != newState) {
                mHoldOffTimerMs = STATE_CHANGE_HOLDOFF_TIME_MS;
            }
            // The callback fires only on an accepted change, after mState is updated, so
            // getState() inside the callback already returns the new state.
            if (null != mCallback) {
                mCallback.onBatteryChargeStateChanged(newState);
            }
        }
    }

    /**
     * Output goes through the info trace, so nothing prints below the info debugging level.
     */
    private void debugPrintStateString(BatteryChargeState state) {
        tpsTraceInfo("BatteryChargeState::");
        switch (state) {
            case UNKNOWN:
                tpsTraceInfo("UNKNOWN");
                break;
            case CHARGING:
                tpsTraceInfo("CHARGING");
                break;
            case FULL:
                tpsTraceInfo("FULL");
                break;
            case HIGH:
                tpsTraceInfo("HIGH");
                break;
            case MEDIUM:
                tpsTraceInfo("MEDIUM");
                break;
            case LOW:
                tpsTraceInfo("LOW");
                break;
            case CRITICAL:
                tpsTraceInfo("CRITICAL");
                break;
            default:
                Assert.fail("Unexpected state");
                break;
        }
        tpsTraceInfo("\n");
    }

}
