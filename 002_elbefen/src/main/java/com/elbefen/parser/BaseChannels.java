package com.elbefen.parser;

/**
 * This class provides constants for extracting samples from a {@link FrameCursor}.
 *
 * @see FrameCursor#getSample(short)
 */
 public class BaseChannels {

    /***********************************************************************************************/
    /*                                     Channel Constants                                       */
    /***********************************************************************************************/

    /**
     * * The index of {@link TpsChannels#TPS_CHANNEL_BVP_RAW} or {@link EvuChannels#EVU_EEG_CHANNEL_A}.
     */
    public static final short FAST_CHANNEL = 0;

    /**
     * *  The index of {@link TpsChannels#TPS_CHANNEL_ACC_X_AXIS} or {@link EvuChannels#EVU_EEG_CHANNEL_ACC_X_AXIS}.
     * * The x-axis data channel.
     */
    public static final short ACC_X_AXIS_CHANNEL = 1;

    /**
     * *  The index of {@link TpsChannels#TPS_CHANNEL_ACC_Y_AXIS} or {@link EvuChannels#EVU_EEG_CHANNEL_ACC_Y_AXIS}.
     * * The y-axis data channel.
     */
    public static final short ACC_Y_AXIS_CHANNEL = 2;

    /**
     * * The index of {@link TpsChannels#TPS_CHANNEL_ACC_Z_AXIS} or {@link EvuChannels#EVU_EEG_CHANNEL_ACC_Z_AXIS}.
     * * The z-axis data channel.
     */
    public static final short ACC_Z_AXIS_CHANNEL = 3;

    /**
     * * An indicator of where the other (i.e., non base) channels start.
     */
    public static final short NEXT_AVAILABLE_CHANNEL = 4;


}
