/*
 * Writes debug text to one file: writeString sends each string's bytes and flushes at once,
 * dumpArrayOfReal formats a double array through it, and close flushes and releases the stream.
 */
package com.elbefen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class DebugFileWriter
{
    private FileOutputStream mFop;
    private File mFile;
    public DebugFileWriter(String pathAndFilename) throws IOException {
        mFop = null;
        mFile = null;
        mFile = new File(pathAndFilename);
        // FileOutputStream creates the file or truncates an existing one, so each writer starts
        // from an empty file.
        mFop = new FileOutputStream(mFile);
        if(!mFile.exists()) {
            mFile.createNewFile();
        }
    }
    public void close() throws IOException {
        if(mFop != null) {
            mFop.flush();
            mFop.close();
            mFop = null;
        }
        mFile = null;
    }
    public void dumpArrayOfReal(double[] aRs) {
        if(aRs == null) {
            return;
        }
        final int ARRAY_SIZE = aRs.length;
        final int COLS_PER_ROW = 4;
        int arrayIndex = 0;
        int columnIndex = 0;
        try {
            writeString("Array size: " + ARRAY_SIZE + "\n\n");
            for(arrayIndex = 0; arrayIndex < ARRAY_SIZE; ++arrayIndex) {
                // Each entry is the index padded to four digits and the value signed with six
                // decimals, e.g. index 3 holding 1.5 gives "[0003] +1.500000, "; Locale.US keeps
                // the decimal point a dot.
                String outString = String.format(Locale.US, "[%04d] %+.6f, ", arrayIndex, aRs[arrayIndex]);
                writeString(outString);
                ++columnIndex;
                // After four entries a newline starts the next row, so ten values fill two full
                // rows and a third row holding two.
                if(columnIndex >= COLS_PER_ROW) {
                    columnIndex = 0;
                    writeString("\n");
                }
            }
            writeString("\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public void writeString(String s) throws IOException {
        byte[] contentInBytes = s.getBytes();
        mFop.write(contentInBytes);
        mFop.flush();
    }

}
