/*
 * Writes recorded session data as CSV text rows through the file handle inherited from
 * TpsFileWriter. processChannelData receives channel samples one at a time. In the fill-blanks
 * mode set by the constructor, each arrival of the raw BVP channel writes one complete row. The
 * row values come from the TpsSingleSessionFileWriterCallbacks object, which is asked for the
 * current value of every recorded channel, so it must be ready to answer before the first raw BVP
 * sample arrives.
 */
package com.elbefen.tps;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class TpsCSVFileWriter extends TpsFileWriter {

    private enum DATA_FORMAT_MODES {
        DFM_FILL_BLANKS,
        DFM_NO_FILL_BLANKS
    };


    private boolean mFirstReceived;
    private String mSeparator;
    private DATA_FORMAT_MODES mDataMode;
    private String mTickRowString;
    private boolean[] mRecordedChannelDataPresent;
    private double[] mRecordedChannelData;
    protected TpsSingleSessionFileWriterCallbacks mSSFWriterCB;

    public TpsCSVFileWriter(File recordedChannelFile,
                            int recordedChannelCount,
                            TpsSingleSessionFileWriterCallbacks oParent)
            throws FileNotFoundException {
        super(recordedChannelFile);

        setExportFileType(EXPORT_FILE_TYPE.EFT_CSV);

        // Placed before every channel value in a row, including the first value after the tick
        // count.
        mSeparator = ", ";
        mSSFWriterCB = oParent;
        mDataMode = DATA_FORMAT_MODES.DFM_FILL_BLANKS;
        mTickRowString = "";
        mFirstReceived = false;


        mRecordedChannelDataPresent = new boolean[recordedChannelCount];
        mRecordedChannelData = new double[recordedChannelCount];

    }


    public String getSeparator() {
        return mSeparator;
    }


    /**
     * Only the raw BVP channel index starts a row; samples for other indexes produce no output
     * here, so each row shows what the callback reports at that moment.
     */
    public void processChannelData(int recordedChannelIndex, double channelData) throws Exception {

        switch (mDataMode) {
            case DFM_FILL_BLANKS:
                // Check for new row of ticks
                if (recordedChannelIndex == TpsRecordedChannels.TPS_REC_CHAN_INDEX_RAW_BVP) {
                    writeTickRowFillingBlanks();
                }
                break;
            case DFM_NO_FILL_BLANKS:
                break;
            default:
                throw new Exception();
        }
    }


    /**
     * Maps each recorded-channel index to the callback getter for that value; an index without a
     * case throws InvalidRecordedChannelIndexException.
     */
    private double getRecordedChannelData(int recordedChannelIndex) throws InvalidRecordedChannelIndexException {
        switch (recordedChannelIndex) {
            case TpsRecordedChannels.TPS_REC_CHAN_INDEX_RAW_BVP:
            case TpsRecordedChannels.TPS_REC_CHAN_INDEX_SC:
            case TpsRecordedChannels.TPS_REC_CHAN_INDEX_TEMP:
            case TpsRecordedChannels.TPS_REC_CHAN_INDEX_ACC_X:
            case TpsRecordedChannels.TPS_REC_CHAN_INDEX_ACC_Y:
            case TpsRecordedChannels.TPS_REC_CHAN_INDEX_ACC_Z:
            case TpsRecordedChannels.TPS_REC_CHAN_INDEX_BVP_BIAS:
                return(mSSFWriterCB.getPhysicalChannelData(recordedChannelIndex));
            case TpsRecordedChannels.TPS_REC_CHAN_INDEX_FRAME_COUNT:
                return(mSSFWriterCB.getFrameCount());
            case TpsRecordedChannels.TPS_REC_CHAN_INDEX_MOTION_DETECT:
                return(mSSFWriterCB.getMotionDetectState());
            case TpsRecordedChannels.TPS_REC_CHAN_INDEX_HR:
                return(mSSFWriterCB.getCurrentHR());
            case TpsRecordedChannels.TPS_REC_CHAN_INDEX_EPOCH_ID:
                return(mSSFWriterCB.getEpochId());
            case TpsRecordedChannels.TPS_REC_CHAN_INDEX_EPOCH_MEAN_HR:
                return(mSSFWriterCB.getLastEpochMeanHr());
            case TpsRecordedChannels.TPS_REC_CHAN_INDEX_EPOCH_MEAN_SC:
                return(mSSFWriterCB.getLastEpochMeanSc());
            case TpsRecordedChannels.TPS_REC_CHAN_INDEX_EPOCH_MEAN_TEMP:
                return(mSSFWriterCB.getLastEpochMeanTemp());
            case TpsRecordedChannels.TPS_REC_CHAN_INDEX_BATT:
                return(mSSFWriterCB.getBatteryLevel());
            case TpsRecordedChannels.TPS_REC_CHAN_INDEX_GPS_LONGITUDE:
                return(mSSFWriterCB.getLastLongitude());
            case TpsRecordedChannels.TPS_REC_CHAN_INDEX_GPS_LATITUDE:
                return(mSSFWriterCB.getLastLatitude());
        }
        throw new InvalidRecordedChannelIndexException();
    }


    protected void writeTickRowFillingBlanks() throws InvalidRecordedChannelIndexException, IOException {

        StringBuilder rowBuilder = new StringBuilder();
        // With a tick count of 1200 and channel values 0.5 and 3.25, the row reads "1200, 0.5,
        // 3.25" and then a newline: the tick count first, then one separator and value per
        // channel.
        rowBuilder.append(mSSFWriterCB.getTickCount() + "");

        double recordedChannelData = 0.0;
        // Every index from 0 to TPS_REC_CHAN_COUNT - 1 needs a case in getRecordedChannelData; the
        // row is built in memory first, so a failing index throws before any of that row is
        // written.
        for( int recordedChannelIndex = 0; recordedChannelIndex < TpsRecordedChannels.TPS_REC_CHAN_COUNT; ++recordedChannelIndex) {

            recordedChannelData = getRecordedChannelData(recordedChannelIndex);
            rowBuilder.append(mSeparator + recordedChannelData);
        }

        rowBuilder.append("\n");
        mRandomAccessFile.writeBytes(rowBuilder.toString());
    }

}
