package com.elbefen.parser;

/** Defs class for EVU
 *
 */
public class EvuDefs {


    /** The number of words in the UART frame.
     * This does not count the idle method or RR word separately.
     * For the device, this is the number of bytes. For this library
     * it is the number of 16 words returned.
     * EVU = 11; TPS = 7
     * This value should equal the optimized value in the firmware code.
     */
    public static final int EVU_EEG_DEFS_FRAME_LENGTH =  ( 1 + (2 * 5) );  // EVU

    /** The number of physical input channels that this DLL supports
     * This value should equal the optimized value in the firmware code.
     * EVU = 2; TPS = 7
     */
    public static final int TPS_DEFS_PHYSICAL_CHANNEL_COUNT = 2 ;  // EVU


    /** The max size of any of the device serial number strings
     *
     */
    public static final int TPS_DEFS_SERIAL_NUMBER_STRING_LENGTH = 8;  // EVU


    /** The theoretical nomimal frame rate for the standard EVU
     * sample rate.
     * EVU = 256; TPS = 300
     */
    public static final int EVU_EEG_DEFS_NOMINAL_FRAME_RATE =  256;  // EVU

    /** The EVU's EEG channel's preamp gain
     *
     */
    public static final double EVU_EEG_DEFS_EEG_CHANNEL_PREAMP_GAIN =  10.0;  // EVU

    /** This value is used to adjust the offset of corrected EEG channel data
     *
     */
    public static final int EVU_EEG_DEFS_EEG_CHANNEL_OFFSET = ( 1 * 1000 );

    /** EEG converted raw count value to nanovolts
     *
     */
    public static final double EVU_EEG_DEFS_EEG_CHANNEL_NV_PER_COUNT =  2.0166666666666667e-10;

    /* Volts per ADC count
     */
    protected static final double LSB = 0.121 / Math.pow(2.0, 23.0);
    /* The ADS1298 differential input impedence
     */
    protected static final double RS = 2.00E8;
    /* The ADS1298 VICM command value (The EVU's AVdd voltage)
     */
    protected static final double VIC = 3.3;

    /** The number of ADC counts to volts
      * @param counts
     * @return the voltage value of the counts
     */

    public static final double countToVolts( double counts){
        // One count is 0.121 V divided by 2^23, roughly 1.44e-8 V, so 1000 counts give about
        // 1.44e-5 V.
        double volts;

        volts = counts * LSB;
        return volts;
    }

}
