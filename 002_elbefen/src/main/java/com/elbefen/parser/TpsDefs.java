package com.elbefen.parser;

/**
 * Constants common across the classes in the Thought Technology library.
 *
 * @see TpsParser
 * @see TpsChannels
 * @see TpsFrame
 * @see TpsSerialNumberRR
 * @see BaseChannels
 */
public class TpsDefs {

    /*****************************************************************************************************/
    /*                                          Versioning                                               */
    /*****************************************************************************************************/
    /**
     * The major revision number of the Thought Technology Library for the Tablet and EVU.
     */
    public static final int TPS_DEFS_LIBRARY_VERSION_MAJOR = 1;

    /**
     * The minor revision number of the Thought Technology Library for the Tablet and EVU.
     */
    public static final int TPS_DEFS_LIBRARY_VERSION_MINOR = 3;

    /**
     * The bugfix revision number of the Thought Technology Library for the Tablet and EVU.
     */
    public static final int TPS_DEFS_LIBRARY_VERSION_BUGFIX = 0;

    /**
     * The build/variant revision number of the Thought Technology Library for the Tablet and EVU.
     */
    public static final int TPS_DEFS_LIBRARY_VERSION_BUILD = 6;


    /*****************************************************************************************************/
    /*                                          Versions                                                 */
    /*****************************************************************************************************/


    /**
     * First Beta10 Firmware the supported encrypted serial numbers
     */
    public static final int TPS_FW_BETA_10_REVISION = 25;

    /**
     * This firmware fixed a number reporting problem with the BVP channel.
     */
    public static final int TPS_FW_BETA_11_REVISION = 27;

    /**
     * This firmware added the ability to recognize and adjust the firmware params when using an EVU.
     */
    public static final int TPS_FW_BETA_12_REVISION = 28;

    /***********************************************************************************************/
    /*                                        Constants                                            */
    /***********************************************************************************************/

    /**
     * The total number of words in the UART frame.
     * This does not count the Idle word or RR word separately.  Only counts the 16-word values
     * that the accelerometers, sensors, etc.
     * For Thought Technology's BioData Tablet the value is <b>7</b>.  For the EVU the value is <b>11</b>.
     * This value should equal the optimized value in the firmware code.
     */
    public static final int TPS_DEFS_FRAME_LENGTH = 7;

    /**
     * @internal
     * TODO:  discuss with firmware
     *
     * The amount of time, in firmware sensor clock cycles, that must pass where no samples are
     * dropped before all transients in the circuitry are assumed to have settled to a mostly
     * stable value.
     * This value should equal the optimized value in the firmware code.
     * If the sample rate is 300Hz then this is 32 / 300 or 0.106667 second of data.
     */
    public static final int TPS_DEFS_SETTLE_THRESHOLD_FC = 32;  // TPS

    /**
     * The number of fields in the serial number RR.
     */
    public static final int TPS_DEFS_SN_RR_FIELD_COUNT = 4;

    /**
     * The number of physical input channels that this DLL supports
     * This value should equal the optimized value in the firmware code.
     */
    public static final int TPS_DEFS_PHYSICAL_CHANNEL_COUNT = 7;

    /*****************************************************************************************************/
    /*                             TODO:  pull data from firmware                                        */
    /*****************************************************************************************************/
    /**
     * The number of shift register shifts needed
     * each time a new sample is requested.
     */
    public static final int TPS_DEFS_LFSR_SHIFTS = 3;

    /**
     * The max size of any of the device serial number strings
     */
    public static final int TPS_DEFS_SERIAL_NUMBER_STRING_LENGTH = 8;

    /**
     * The nominal (i.e., standard desired) BVP sample rate that Thought Technology recommends.
     */
    public static final int TPS_DEFAULT_BVP_SAMPLE_RATE = 300;

    /**
     * The battery level reporting rate.
     */
    public static final int TPS_DEFS_BATTERY_LEVEL_RATE = 10;

    /**
     * The minimum counts value for the sensor temperature transducer.
     */
    public static final int TPS_DEFS_TEMP_MIN_COUNT_VALUE = 1773; // 5C is the min working temp

    /**
     * The maximum counts value for the sensor temperature transducer.
     */
    public static final int TPS_DEFS_TEMP_MAX_COUNT_VALUE = 3127; // 35C is the max working temp

    /**
     * The Skin conductance maximum value in counts.
     */
    public static final int TPS_DEFS_SC_MAX_COUNT_VALUE = 4018;  // 18uS is the max working SC


    /**
     * @internal
     *
     * RR Application flag bits
     *
     * @see TpsParser#onDeviceFlagRRReceived()
     */
    public static final int TPS_DEFS_APP_FLAGS_BATT_LEVEL_CRITICAL = 0x8000;//0b1000_0000_0000_0000;
    /**
     * Application flag bits sit at the top of a 16-bit RR word; each constant is a single-bit mask
     * for that word.
     */
    public static final int TPS_DEFS_APP_FLAGS_BATT_LEVEL_LOW = 0x4000;//0b0100_0000_0000_0000;
    /**
     * This flag shares the RR word with the battery flags, so tests must mask rather than compare
     * the whole word.
     */
    public static final int TPS_DEFS_APP_FLAGS_LD = 0x2000;//0b0010_0000_0000_0000;


}
