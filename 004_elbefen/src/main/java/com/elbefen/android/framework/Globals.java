package com.elbefen.android.framework;

public class Globals
{

    // EEG constants
    // ************************************************************************************************
    static public final int EVU_EEG_CHANNEL_COUNT = 2;
    static public final int PRE_FILTER_STABILIZATION_TIME_MS = 500;
    static public final int EEG_EPOCH_DURATION_MS = 3000; // 3.0seconds
    /**
     * EEG samples per second per channel; with the 3000 ms epoch above, one epoch holds 256 * 3 =
     * 768 samples per channel.
     */
    static public final int EVU_EEG_CHANNEL_RATE = 256;

    // EVU Impedance signal generator.
    // ************************************************************************************************
    static public final float IMPEDANCE_SIGNAL_FREQ = 10F;

    /**
     * Duration value meaning the session has no fixed end; being negative, it cannot be mistaken
     * for a real duration in milliseconds.
     */
    static public final int INFINITE_SESSION_DURATION = -1;

    // General constants for session data
    // ************************************************************************************************

    static public final int EPOCH_ID_INVALID = -1; // to indicate an invalid Epoch ID ( N.B not the same as 0 epoch Id
                                                   // representing the baseline )

    /*
     * Initial size of the arrays holding epoch statistics
     */
    static public final int EPOCH_STATS_ARRAY_INITIAL_SIZE = 10;
    /**
     * Epoch statistics arrays start with room for ten epochs and grow ten at a time, so the
     * eleventh epoch triggers the first grow to twenty.
     */
    static public final int EPOCH_STATS_ARRAY_GROW_SIZE = 10; // arrays of epoch statistics are grown by ten epochs at
                                                              // a time

    static public final int BASELINE_EPOCH_INDEX = 0;
    /**
     * Epoch index 0 is always the baseline, so real feedback epochs start at index 1.
     */
    static public final int FIRST_EPOCH_INDEX = BASELINE_EPOCH_INDEX + 1; // the index of the first epoch after the baseline


    /**
     * Default buffering time to hold onto signal buffers for the epochs in milliseconds
     */
    static public final int DEFAULT_BUFFERING_TIME_IN_MILLISSECONDS = 5 * 60 * 1000;

    /**
     * Debounce time for the back button
     */
    static public final int DEFAULT_BACK_BACK_TIMEOUT = 1000;

    /**
     * Default rate for sampling the skin conductance values
     *
     */
    static public final double SC_TEMP_NOMINAL_SAMPLE_RATE = 15;

    /**
     * Prefix for the device name
     */
    static final public String DEVICE_NAME_PREFIX = "";

    /**
     * Intent Extra identifier for passing session configuration
     */
    static final public String INTENT_EXTRA_SESSION_CONFIGURATION = "session_configuration";
    /**
     * Intent extra keys; sender and receiver must use the same string for a value to be found.
     */
    static final public String INTENT_EXTRA_REPORT_GENERATOR_PARAMS = "report_generator_params";
    static final public String INTENT_EXTRA_REPORT_PATH = "report_path";
    static final public String INTENT_EXTRA_USER_IDENTIFIER = "user_identifier";

    /**
     * Sessions Summary filename
     */
    static final public String SESSIONS_SUMMARY_FILENAME = "sessions_summary.xml";

    /**
     * Session recording descriptor filename
     */
    static final public String SESSION_RECORDING_DESCRIPTOR_FILENAME = "recorded_data_desc.xml";

    // TPS DEMO SPECIFIC CONSTANTS
    // ======================================================================

    // INTENT Request Codes
    public static final int TPS_DEMO_INTENT_REQUEST_CONNECT_DEVICE = 1;
    /**
     * Request codes only need to differ from each other, so each result can be matched to the
     * request that started it.
     */
    public static final int TPS_DEMO_INTENT_REQUEST_ENABLE_BT = 2;

    /**
     * Presumably milliseconds between polls, going by the other millisecond intervals here.
     */
    public static final int TPS_DEMO_DEFAULT_SIMU_POLLING_INTERVAL = 50;
    /**
     * Channel indices run 0 to 8 inclusive, so there are nine channels, not eight.
     */
    public static final int TPS_DEMO_HIGHEST_CHANNEL_INDEX = 8; // the highest index of data channels 0 - 8
    public static final int TPS_DEMO_DEFAULT_SAMPLE_BUFFER_SIZE = 2048;
    public static final float TPS_DEMO_BVP_RAW_SAMPLE_RATE = 300.0F;

    public static final float DEFAULT_HR_IN_BPM = 60F;
    public static final float TPS_DEMO_NOMINAL_ACC_SAMPLE_RATE = 75.0F;
    public static final int TPS_DEMO_UPDATE_FREQ = 10; // with min rate of 10samples per/sec the max update rate is 100ms
    /**
     * Derived from the update frequency: 1000 / 10 = 100 ms between graph updates. Integer
     * division truncates if the frequency does not divide 1000.
     */
    public static final int TPS_DEMO_UPDATE_INTERVAL = (1000 / TPS_DEMO_UPDATE_FREQ); // update graphs each N mSecs
    /**
     * At the 100 ms base interval, 1000 ms means the pulse graph changes on every tenth iteration.
     */
    public static final int TPS_DEMO_UPDATE_INTERVAL_BVP = 1000; // only update the pulse graph every 10th iteration

    /**
     * The threshold for a value above which the patient is considered connected
     */
    static final public float PATIENT_CONNECTED_THRESHOLD_VALUE = 0.1F;

    /**
     * The period used when deciding whether the patient is connected
     */
    static final public int PATIENT_CONNECTED_THRESHOLD_PERIOD = 200;

    // Accelerometer and impedance control commands
    static final public String EVU_DISABLE_ACCELEROMETER = "a";
    /**
     * Command strings differ only by case, lower case disabling and upper case enabling, so the
     * case must be kept.
     */
    static final public String EVU_ENABLE_ACCELEROMETER = "A";
    static final public boolean DEFAULT_TPS_ACCELEROMETER = true; // TPS default is to send & process
    // accelerometer data

    static final public boolean DEFAULT_EVU_ACCELEROMETER = false; // EVU default is NOT to send &
    // process accelerometer data
    static final public String EVU_DISABLE_IMPEDANCE = "z";
    /**
     * Same pattern for impedance: "z" disables and "Z" enables.
     */
    static final public String EVU_ENABLE_IMPEDANCE = "Z";
    static final public boolean DEFAULT_IMPEDANCE = false;

    // ACCELEROMETER CONTROL
    // ===========================================================================================
    static final public String TPS_DISABLE_ACCELEROMETER = "a";
    /**
     * Same strings as the EVU accelerometer commands.
     */
    static final public String TPS_ENABLE_ACCELEROMETER = "A";
}
