/*
 * Wraps a text file opened for either reading or writing and exchanges numbers with it one per
 * line. open closes any earlier file and stores a BufferedReader or BufferedWriter in a single
 * untyped field; scanFLT32 reads from a reader, while write and its wrappers writeFLT32 and
 * writeNewLine write to a writer, and each checks the field's exact class first. Failures surface
 * as TTLException with a TTLError code, except a failed open, which returns false.
 */
package com.elbefen;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

/*************************************************************************************

 File Wrapper

 ***********************************************************************************/
public class TTLFile
{
    public enum TPS_FILE_MODE {
        TPS_FILE_MODE_READ_ONLY,
        TPS_FILE_MODE_WRITE_ONLY,
    }
    /**
     * Null when no file is open, otherwise a BufferedReader or a BufferedWriter; the mode is
     * recovered by comparing getClass() against those two classes.
     */
    private Object mFile;

    /***************************************************************************
     * @param filename Open filename and throws TTLException when the filename is null.
     * @param mode Sets the file access mode.
     **************************************************************************/
    public TTLFile(char[] filename, TPS_FILE_MODE mode) throws TTLException {
        open(filename, mode);
    }

    /***************************************************************************
     * <p></p>
     * @throws TTLException Closes the file stream.  The exception is thrown
     * on an I/O error.
     * <p></p>
     **************************************************************************/
    public void close() throws TTLException {
        if(mFile == null) {
            return;
        }
        try {
            if (mFile.getClass() == BufferedReader.class) {
                ((BufferedReader) mFile).close();
            } else if (mFile.getClass() == BufferedWriter.class) {
                ((BufferedWriter)mFile).close();
            }
            // Cleared only after close returns normally, so if close throws, the field still
            // refers to the stream.
            mFile = null;
        } catch (IOException e) {
            throw new TTLException(TTLError.E_FILE_CLOSE, e.toString().toCharArray());
        }
    }
    /***************************************************************************
     * <p></p>
     * @return Returns true if no file is open.
     * <p></p>
     **************************************************************************/
    public boolean eof() {
        // Reports only whether a file is open, not whether a reader has passed its last line; end
        // of data shows up as E_FILE_EOF_REACHED from scanFLT32.
        if(mFile == null) {
            return true;
        } else {
            return false;
        }
    }

    /***************************************************************************
     * <p></p>
     * @return Returns true if the file was opened.
     * <p></p>
     * @throws TTLException Thrown when the filename is null.
     **************************************************************************/
    public boolean open(char[] pszFilename, TPS_FILE_MODE mode) throws TTLException {
        if(pszFilename == null) {
            throw new TTLException(TTLError.E_NULL_POINTER, "pathAndFilename");
        }
        // Any file already open is closed first, so one object never holds two streams; a failing
        // close throws before the new file is opened.
        close();

        try {
            String S = new String(pszFilename);
            switch (mode) {
                case TPS_FILE_MODE_READ_ONLY:
                    mFile = new BufferedReader(new FileReader(S));
                    break;
                case TPS_FILE_MODE_WRITE_ONLY:
                    mFile = new BufferedWriter(new FileWriter(S));
                    break;
                default:
                    mFile = null;
            }
        } catch (IOException e) {
            // A missing file or one that cannot be created lands here, leaving no file open and
            // making open return false instead of throwing.
            mFile = null;
        }//catch-IO
        return mFile != null;
    }

    /***************************************************************************
     * <p></p>
     * @return Returns the FLT32.
     * <p></p>
     * @throws TTLException
     **************************************************************************/
    public double scanFLT32() throws TTLException {
        if(mFile == null) {
            throw new TTLException(TTLError.E_NULL_POINTER, "mFile");
        }
        if(mFile.getClass() != BufferedReader.class) {
            throw new TTLException(TTLError.E_FILE_NOT_OPEN_FOR_READING, "mFile");
        }
        try {
            String line = ((BufferedReader) mFile).readLine();
            if(line == null) {
                throw new TTLException(TTLError.E_FILE_EOF_REACHED);
            }
            try {
                // Each line must hold exactly one number; parseFloat trims surrounding whitespace,
                // so " 2.5 " gives 2.5, while "2.5 3" fails. The float is widened to double on
                // return.
                return Float.parseFloat(line);
            } catch (NumberFormatException e) {
                throw new TTLException(TTLError.E_INVALID_NUMBER_FORMAT);
            }
        } catch (IOException e) {
            throw new TTLException(TTLError.E_FILE_IO_ERROR);
        }
    }
    public void writeNewLine() throws TTLException {
        write("\n".toCharArray());
    }

    /***************************************************************************
     * <p></p>
     * @param val Writes FLT32 to file as ascii.
     * <p></p>
     * @throws TTLException
     **************************************************************************/
    public void writeFLT32(double val) throws TTLException {
        // Prints six decimals with a dot, e.g. 2.5 becomes "2.500000"; no separator is added, so
        // callers follow it with writeNewLine to keep one value per line for scanFLT32.
        String s = String.format(Locale.US, "%f", val);
        write(s.toCharArray());
    }

    public boolean write(char[] s) throws TTLException {
        if(mFile == null) {
            throw new TTLException(TTLError.E_NULL_POINTER, "mFile");
        }
        if(mFile.getClass() != BufferedWriter.class) {
            throw new TTLException(TTLError.E_FILE_NOT_OPEN_FOR_WRITING, "mFile");
        }
        try {
            ((BufferedWriter) mFile).write(s);
            return true;
        } catch (Exception e) {
            throw new TTLException(TTLError.E_FILE_IO_ERROR);
        }
    }
}
