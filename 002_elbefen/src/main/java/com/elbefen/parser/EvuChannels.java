package com.elbefen.parser;

/**
 * This class provides constants for extracting samples from a {@link FrameCursor}.
 *
 * @see FrameCursor#getSample(short)
 */
public class EvuChannels {

    /***********************************************************************************************/
    /*                                        Constants                                            */
    /***********************************************************************************************/

    /**
     * The index of {@link com.elbefen.parser.BaseChannels#FAST_CHANNEL}
     * used to access the decoded the EEG <b>A</b> data from
     * the EVU.
     */
    public static final short EVU_EEG_CHANNEL_A = 0;

    /**
     * The index of the accelerometer x-axis channel.
     */
    public static final short EVU_EEG_CHANNEL_ACC_X_AXIS = 1;

    /**
     * The index of the accelerometer y-axis channel.
     */
    public static final short EVU_EEG_CHANNEL_ACC_Y_AXIS = 2;

    /**
     * The index of the accelerometer z-axis channel.
     */
    public static final short EVU_EEG_CHANNEL_ACC_Z_AXIS = 3;

    /**
     * The index of {@link com.elbefen.parser.BaseChannels#NEXT_AVAILABLE_CHANNEL}
     * used to access the decoded the EEG <b>B</b> data from
     * the EVU.
     */
    public static final short EVU_EEG_CHANNEL_B = 4;

    /***********************************************************************************************/
    /*                                        Constructors                                         */
    /***********************************************************************************************/
    private EvuChannels() {}
}
