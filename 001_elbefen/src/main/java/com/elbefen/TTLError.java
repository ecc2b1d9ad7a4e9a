/*
 * Holds one integer error code and turns it into readable text: the constants name the codes, the
 * setters and comparisons read or replace the single stored code, and toString writes a fixed
 * message for that code into a caller-supplied TTLString. A default object starts at E_UNDEFINED,
 * which isError already treats as an error, since only E_NONE counts as no error.
 */
package com.elbefen;

public class TTLError
{
    /**
     * Codes from -1 through 14 are defined; each must stay distinct, because toString switches on
     * the value and isEqual compares it directly.
     */
    public static final int E_UNDEFINED                         = -1;
    public static final int E_NONE                              = 0;
    public static final int E_NULL_POINTER                      = 1;
    public static final int E_REQUIRED_PARAM_NULL               = 2;
    public static final int E_MEMORY_ALLOCATION_FAILED          = 3;
    public static final int E_INVALID_NUMBER_FORMAT             = 4;
    public static final int E_TIME_UNABLE_TO_GET_CLOCK_RESOLUTION = 5;

    public static final int E_FILE_OPENING_FAILED               = 6;
    public static final int E_FILE_NOT_OPEN_FOR_READING         = 7;
    public static final int E_FILE_NOT_OPEN_FOR_WRITING         = 8;
    public static final int E_FILE_HANDLE_IS_NULL               = 9;
    public static final int E_FILE_CLOSE                        = 10;
    public static final int E_FILE_CREATION_FAILED              = 11;
    public static final int E_FILENAME_IS_NULL                  = 12;
    public static final int E_FILE_IO_ERROR                     = 13;
    public static final int E_FILE_EOF_REACHED                  = 14;

    /**
     * The only state; every method reads or replaces this one value.
     */
    private int mErrorCode;

    /***************************************************************************
     * default constructor
     **************************************************************************/
    public TTLError()
    {
        // E_UNDEFINED is -1, not E_NONE, so a freshly built object reports isError() as true until
        // a code is set.
        mErrorCode = E_UNDEFINED;
    }
    public TTLError(int errorCode) {
        mErrorCode = errorCode;
    }

    /***************************************************************************
     * <p></p>
     * @return Returns the current error code.
     * <p></p>
     **************************************************************************/
    public int getErrorCode() {
        return mErrorCode;
    }

    /***************************************************************************
     * <p></p>
     * @param newErrorCode Sets the error code.
     * <p></p>
     **************************************************************************/
    public void setErrorCode(int newErrorCode) {
        // Any int is accepted without checking it against the constants; values with no case in
        // toString print as undefined.
        mErrorCode = newErrorCode;
    }

    /***************************************************************************
     * <p></p>
     * @return Returns true if there is a current error; otherwise false.
     * <p></p>
     **************************************************************************/
    public boolean isError() {
        // Any value but 0 counts as an error, including E_UNDEFINED and numbers outside the
        // defined list.
        return (mErrorCode != E_NONE);
    }

    /***************************************************************************
     * <p></p>
     * @return Returns true if the assigned error code is identical to this error object.
     * <p></p>
     **************************************************************************/
    public boolean isEqual(int errorCode) {
        return (errorCode == mErrorCode);
    }

    /***************************************************************************
     * <p></p>
     * @param errorString Receives a representative string for the error code.
     * <p></p>
     **************************************************************************/
    public void toString( TTLString errorString)
    {
        // Replaces the whole content of errorString through assign, so earlier text in it is lost;
        // errorString must not be null.
        switch(mErrorCode)
        {
            case E_NONE:
                errorString.assign("No error.");
                break;
            case E_NULL_POINTER:
                // The message ends with a colon; TTLException puts its extra description after it
                // on the next line.
                errorString.assign("The following object or pointer wasn't initialized:");
                break;
            case E_REQUIRED_PARAM_NULL:
                errorString.assign("A required parameter was null.");
                break;
            case E_MEMORY_ALLOCATION_FAILED:
                errorString.assign("A memory allocation failed.");
                break;
            case E_INVALID_NUMBER_FORMAT:
                errorString.assign("Parsing a number failed.");
                break;
            case E_FILE_OPENING_FAILED:
                errorString.assign("Failed to open file.");
                break;
            case E_FILE_NOT_OPEN_FOR_READING:
                errorString.assign("The file object was not opened for reading.");
                break;
            case E_FILE_NOT_OPEN_FOR_WRITING:
                errorString.assign("The file object was not open for writing.");
                break;
            case E_FILE_HANDLE_IS_NULL:
                errorString.assign("The file handle is null.");
                break;
            case E_FILE_CLOSE:
                errorString.assign("Error on closing file.");
                break;
            case E_FILE_CREATION_FAILED:
                errorString.assign("The file creation failed.");
                break;
            case E_FILENAME_IS_NULL:
                errorString.assign("The filename parameter is null.");
                break;
            case E_FILE_IO_ERROR:
                errorString.assign("File I/O error.");
                break;
            case E_FILE_EOF_REACHED:
                errorString.assign("The end of the file was reached.");
                break;
            // Codes without a case, such as E_UNDEFINED, E_TIME_UNABLE_TO_GET_CLOCK_RESOLUTION or
            // any unknown number, fall here and read "Undefined error."
            default:
                errorString.assign("Undefined error.");
        }
    }
}
