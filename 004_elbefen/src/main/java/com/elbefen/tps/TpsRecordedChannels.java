/*
 * Fixed slot numbers for each recorded channel, so per-channel arrays and lookups can use a name
 * instead of a raw position.
 */
package com.elbefen.tps;

public class TpsRecordedChannels {
	public static final int TPS_REC_CHAN_INDEX_RAW_BVP = 0;
	public static final int TPS_REC_CHAN_INDEX_SC = 1;
	public static final int TPS_REC_CHAN_INDEX_TEMP = 2;
	public static final int TPS_REC_CHAN_INDEX_ACC_X = 3;
	public static final int TPS_REC_CHAN_INDEX_ACC_Y = 4;
	public static final int TPS_REC_CHAN_INDEX_ACC_Z = 5;
	public static final int TPS_REC_CHAN_INDEX_BVP_BIAS = 6;
	public static final int TPS_REC_CHAN_INDEX_FRAME_COUNT = 7;
	public static final int TPS_REC_CHAN_INDEX_MOTION_DETECT = 8;
	public static final int TPS_REC_CHAN_INDEX_HR = 9;
	public static final int TPS_REC_CHAN_INDEX_EPOCH_ID = 10;
	public static final int TPS_REC_CHAN_INDEX_EPOCH_MEAN_HR = 11;
	public static final int TPS_REC_CHAN_INDEX_EPOCH_MEAN_SC = 12;
	public static final int TPS_REC_CHAN_INDEX_EPOCH_MEAN_TEMP = 13;
	public static final int TPS_REC_CHAN_INDEX_BATT = 14;
	public static final int TPS_REC_CHAN_INDEX_GPS_LONGITUDE = 15;
	public static final int TPS_REC_CHAN_INDEX_GPS_LATITUDE = 16;
	/**
	 * The count stops at the battery slot, so an array sized with it has 15 entries (0 to 14) and
	 * no room for the GPS indices 15 and 16.
	 */
	public static final int TPS_REC_CHAN_COUNT = TPS_REC_CHAN_INDEX_BATT + 1;

}
