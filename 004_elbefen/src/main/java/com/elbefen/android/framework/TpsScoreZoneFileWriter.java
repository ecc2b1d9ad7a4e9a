/*
 * Writes one CSV text row per skin conductance sample, filling the other columns from the latest
 * temperature, heart rate, motion value and motion state received before it. processChannelData is
 * the per-sample entry point: SC samples trigger writeOneRow, while the other channels only update
 * cached fields. Rows go to the superclass's mRandomAccessFile in the column order named in
 * TpsScoreZoneRecordedChannels.
 */
package com.elbefen.android.framework;

import com.elbefen.tps.InvalidRecordedChannelIndexException;
import com.elbefen.tps.TpsCSVFileWriter;
import com.elbefen.tps.TpsSingleSessionFileWriterCallbacks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

public class TpsScoreZoneFileWriter extends TpsCSVFileWriter {

	/**
	 * Latest value per channel; all start at 0, so rows written before a channel's first sample
	 * show 0 there.
	 */
	double mLastHR;
	double mLastTemp;
	double mLastSC;
	double mLastMotionDetectValue;
	int mLastMotionState;

	/**
	 * Tells the superclass how many recorded channels, five, this writer takes.
	 */
	public TpsScoreZoneFileWriter(File file, TpsSingleSessionFileWriterCallbacks parent) throws FileNotFoundException {
		super(file, TpsScoreZoneRecordedChannels.RECORDED_CHANNEL_COUNT, parent);
	}

	@Override
	public void processChannelData(int recordedChannelIndex, double sample) throws Exception {
		// SC acts as the row clock: the new SC value is stored before the row is written, so the
		// row carries it with whatever was cached for the rest. Indices matching no constant are
		// ignored.
		if ( recordedChannelIndex == TpsScoreZoneRecordedChannels.REC_CHAN_INDEX_SC ) {
			mLastSC = sample;
			writeOneRow();
		}
		else if ( recordedChannelIndex == TpsScoreZoneRecordedChannels.REC_CHAN_INDEX_TEMP ) {
			mLastTemp = sample;
		}
		else if ( recordedChannelIndex == TpsScoreZoneRecordedChannels.REC_CHAN_INDEX_HR ) {
			mLastHR = sample;
		}
		else if ( recordedChannelIndex == TpsScoreZoneRecordedChannels.REC_CHAN_INDEX_MOTION_DETECT ) {
			mLastMotionDetectValue = sample;
		}
		else if ( recordedChannelIndex == TpsScoreZoneRecordedChannels.REC_CHAN_INDEX_MOTION_STATE ) {
			// The cast truncates toward zero, e.g. 1.9 becomes 1.
			mLastMotionState = (int)(sample);
		}
	}

	protected void writeOneRow() throws InvalidRecordedChannelIndexException, IOException {
		StringBuilder strBuilder = new StringBuilder();

		// Column 0 always holds WRITER_COLUMN_DUMMY, which is 0, and column 1 holds
		// System.nanoTime(), a value that only measures elapsed time, not time of day.
		strBuilder.append(""+TpsScoreZoneRecordedChannels.WRITER_COLUMN_DUMMY);
		strBuilder.append(String.valueOf(getSeparator()) + System.nanoTime());
		// A null Locale applies no localization, so the decimal separator is always '.'; e.g. SC
		// 1.5 with "%6.3f" gives " 1.500", padded to width 6.
		strBuilder.append(getSeparator() + String.format((Locale) null, "%6.3f", mLastSC));
		strBuilder.append(getSeparator() + String.format((Locale) null, "%5.2f", mLastTemp));
		strBuilder.append(getSeparator() + String.format((Locale) null, "%4.1f", mLastHR));
		strBuilder.append(getSeparator() + String.format((Locale) null, "%6.3f", mLastMotionDetectValue));
		strBuilder.append(getSeparator() + String.format((Locale) null, "%d", mLastMotionState));
		
		// new line
		strBuilder.append("\n");
		
		mRandomAccessFile.writeBytes(strBuilder.toString());
	}

}
