package com.elbefen.parser;

/**
 * This class provides constants for extracting samples from a {@link FrameCursor}.
 *
 * @see FrameCursor#getSample(short)
 */
public final class TpsChannels  {

    /***********************************************************************************************/
    /*                                        Constants                                            */
    /***********************************************************************************************/

    /**
     * The index of {@link BaseChannels#FAST_CHANNEL}
     * used to access the raw BVP data from Thought Technology's BioData Tablet.
     */
    public static final short TPS_CHANNEL_BVP_RAW = 0;

    /**
     * The index of the accelerometer x-axis channel.
     */
    public static final short TPS_CHANNEL_ACC_X_AXIS = 1;

    /**
     * The index of the accelerometer y-axis channel.
     */
    public static final short TPS_CHANNEL_ACC_Y_AXIS = 2;

    /**
     * The index of the accelerometer z-axis channel.
     */
    public static final short TPS_CHANNEL_ACC_Z_AXIS = 3;

    /**
     * The index of the <b>S</b>kin <b>C</b>onductance channel.
     */
    public static final short TPS_CHANNEL_SC = 4;

    /**
     * The index of the <b>TEMP</b>erature channel.
     */
    public static final short TPS_CHANNEL_TEMP = 5;

    /**
     * The index of <b>B</b>lood <b>V</b>olume <b>P</b>ulse bias channel.
     */
    public static final short TPS_CHANNEL_BVP_BIAS = 6;

    /**
     * The index of the <b>H</b>eart <b>R</b>ate.
     */
    public static final short TPS_CHANNEL_HR = 7;

    /***********************************************************************************************/
    /*                                        Constructors                                         */
    /***********************************************************************************************/
    private TpsChannels() {}
}
