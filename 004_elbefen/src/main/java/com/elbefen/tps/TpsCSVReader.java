/*
 * Replays a recorded CSV file at real-time pace and hands each field value, with its column index,
 * to a TpsCSVReaderCallback. Callers invoke processTicks() again and again: the first call only
 * records the start time. Each later call turns elapsed milliseconds into a tick target through
 * the tick rate and reads whole rows until that many newlines have been consumed. When the file
 * ends or a read fails, the stream is closed and later calls only advance the counter.
 */
package com.elbefen.tps;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

class TpsCSVReader {
    private final int MAX_FIELD_SIZE = 32;
    private final int MAX_RECORDED_CHANNELS = 32;
    private final long INVALID_VALUE = -1;
    private final int END_OF_LINE = 10;
    private final int SEPARATOR = 44;

    private InputStream mIS;
    private boolean mOpened;
    private boolean mMarkSupported;
    private boolean mShortCircuitReadFile;
    private long mLastTickCount;
    private double[] mRecordedChannelData;
    private int mRecordedChannelIndex;
    private TpsCSVReaderCallback mCB;
    private double mTickRate;
    private long mFirstTickCount;
    /**
     * Counts consumed newlines, starting at INVALID_VALUE (-1), so the first row read brings it to
     * 0.
     */
    private long mProcessedTickCounts;
    private int mFieldBufferIndex;
    private char[] mFieldBuffer;


    public TpsCSVReader(File file, double tickrate, TpsCSVReaderCallback cb) throws FileNotFoundException {

        mIS = null;
        mOpened = false;
        mMarkSupported = false;

        mShortCircuitReadFile = false;
        mRecordedChannelIndex = 0;
        mLastTickCount = INVALID_VALUE;
        mTickRate = 0.0;
        mFirstTickCount = INVALID_VALUE;
        mProcessedTickCounts = INVALID_VALUE;
        mFieldBufferIndex = 0;

        mIS = new BufferedInputStream(new FileInputStream(file));
        mCB = cb;
        mOpened = true;
        mTickRate = tickrate;
        mRecordedChannelData = new double[MAX_RECORDED_CHANNELS];
        mFieldBuffer = new char[MAX_FIELD_SIZE];

        if (mIS.markSupported()) {
            mMarkSupported = true;
        }
    }

    public void processTicks() {
        long currentTimeMillis;
        long currentTicksToProcess;
        currentTimeMillis = System.currentTimeMillis();

        // First call: only remember the start time
        if (INVALID_VALUE == mLastTickCount) {

            mFirstTickCount = currentTimeMillis;
        } else {
            double msSinceStart;
            double timeElapsed;
            double currentTicksToProcessRaw;

            // Example at 100 ticks per second: 50 ms after the first call gives 5.0 elapsed ticks,
            // and with mProcessedTickCounts still -1 that is 6 ticks to process; the cast drops
            // any fraction, and processTicks(6) reads rows until the counter reaches 5.
            msSinceStart = currentTimeMillis - mFirstTickCount;
            timeElapsed = msSinceStart * mTickRate / 1000.0;

            currentTicksToProcessRaw = timeElapsed - mProcessedTickCounts;
            currentTicksToProcess = (long) currentTicksToProcessRaw;

            processTicks(currentTicksToProcess);
        }

        mLastTickCount = currentTimeMillis;
    }

    /**
     * Reads the buffer up to its 0 terminator, taking each digit's value from its low four bits.
     * Digits before a point build retval * 10 + digit; digits after it add digit * 0.1, 0.01 and
     * so on, and spaces, commas and newlines are skipped. "12.5" gives 1, 12, then 12.5; a buffer
     * with no terminator returns -1.
     */
    public double parseField() {
        double retval = 0;
        double numeric = 0;
        double powerOfTen = 10;
        boolean hasDecimalPoint = false;

        for (int i = 0; i < mFieldBuffer.length; ++i) {
            char c = mFieldBuffer[i];

            switch (c) {
                case ' ':
                case '\n':
                case ',':
                    break;
                case 0:
                    return retval;
                case '.':
                    hasDecimalPoint = true;
                    powerOfTen = 0.1;
                    break;
                default: //Numeric field
                    numeric = (c & 0x0F);
                    if (hasDecimalPoint == true) {
                        retval = retval + numeric * powerOfTen;
                        powerOfTen = powerOfTen / 10.0;
                    } else {
                        retval = retval * powerOfTen;
                        retval = retval + numeric;
                    }

                    break;
            }
        }
        return -1;
    }

    private void getNextFieldValue() throws IOException {
        // NOTE:  Expects to be called while pointing at first character to parse
        // PRECONDITION:  mIS is open and pointing to the beginning of a field

        char c;
        while (mFieldBufferIndex < mFieldBuffer.length) {

            int read = mIS.read();
            if (read == -1) {
                // End of file: let processTicks() close the stream
                throw new EOFException();
            }
            c = (char) read;
            switch (c) {
                case '\n':
                    // Bump the processedTicks; the field index restarts for the next row below
                    mProcessedTickCounts++;
                    //no-break:  Fall into the case below to finish up processing of the channel data row
                case ',':
                    // Finish out the field with a null character
                    mFieldBuffer[mFieldBufferIndex] = 0;

                    mCB.onChannelData(mRecordedChannelIndex, parseField());
                    mFieldBufferIndex = 0;
                    // A newline ends the row, so the next field is column 0 again; a comma moves
                    // on to the next column.
                    mRecordedChannelIndex = ('\n' == c) ? 0 : mRecordedChannelIndex + 1;
                    return;
                default:
                    mFieldBuffer[mFieldBufferIndex] = c;
                    mFieldBufferIndex++;
            }
        }
    }

    public void processTicks(long tickCount) {
        long targetTickCount = mProcessedTickCounts + tickCount;
        // With the stream gone or short-circuiting on, ticks are only counted, so the time base
        // keeps matching the elapsed time.
        if (true == mShortCircuitReadFile || null == mIS) {
            mProcessedTickCounts += tickCount;
            return;
        }
        if (mIS != null) {
            try {
                // Each getNextFieldValue call reads one field, and only a field ending in a
                // newline advances mProcessedTickCounts, so the loop always stops at a row
                // boundary.
                while (targetTickCount > mProcessedTickCounts) {
                    getNextFieldValue();
                }
            } catch (IOException e) {
                tickCount = 0;

                try {
                    // Closing and nulling mIS sends every later call through the early return
                    // above.
                    mIS.close();
                    mIS = null;
                } catch (IOException ex) {
                    mIS = null;
                }
            }
        }
    }

    public boolean isOpened() {
        return mOpened;
    }
}
