/*
 * Index constants for the score-zone writer: WRITER_COLUMN_* numbers the seven CSV columns in the
 * order writeOneRow appends them, and REC_CHAN_INDEX_* numbers the five incoming channels that
 * processChannelData dispatches on.
 */
package com.elbefen.android.framework;

public class TpsScoreZoneRecordedChannels {

	public static final int WRITER_COLUMN_DUMMY = 0;
	public static final int WRITER_COLUMN_TIMESTAMP = 1;
	public static final int WRITER_COLUMN_SC = 2;
	public static final int WRITER_COLUMN_TEMP = 3;
	public static final int WRITER_COLUMN_HR = 4;
	public static final int WRITER_COLUMN_MOTION = 5;
	public static final int WRITER_COLUMN_MOTION_STATE = 6;
	public static final int WRITER_COLUMN_COUNT = 7;
	
	/**
	 * Numbered apart from the columns: recorded SC is channel 0 but column 2.
	 */
	public static final int REC_CHAN_INDEX_SC = 0;
	public static final int REC_CHAN_INDEX_TEMP = 1;
	public static final int REC_CHAN_INDEX_HR = 2;
	public static final int REC_CHAN_INDEX_MOTION_DETECT = 3;
	public static final int REC_CHAN_INDEX_MOTION_STATE = 4;

	public static final int RECORDED_CHANNEL_COUNT = 5;
}
