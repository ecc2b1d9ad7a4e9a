package com.elbefen;

/**
 * Carries a TTLError code and a message built from that code's text.
 */
public class TTLException extends Exception
{

    /**
     * The code starts as E_UNDEFINED, so setting E_NONE in the default constructor counts as a
     * change and fills the message.
     */
    private TTLError mErrorCode = new TTLError();
    private TTLString mExceptionMessage = new TTLString();
    public TTLException() {
        setLastError(TTLError.E_NONE);
    }
    public TTLException(int errorCode) {
        setLastError(errorCode);
    }
    public TTLException(int errorCode, char[] pszAdditionalErrorDescription) {
        setLastError(errorCode, pszAdditionalErrorDescription);
    }
    public TTLException(int errorCode, String additionalErrorDescription) {
        // additionalErrorDescription must not be null, because toCharArray is called on it directly.
        setLastError(errorCode, additionalErrorDescription.toCharArray());
    }

    /************************************************************************************

     Set the last error.

     * @param errorCode Pass in a valid error code.
     * @param pszAdditionalErrorDescription Further info regarding the error to the message.
     * @return Returns true if this result represents an error.

     ***********************************************************************************/
    public boolean setLastError(int errorCode, char[] pszAdditionalErrorDescription)
    {
        // The message is only rebuilt when the code changes. Setting the same code again keeps the
        // previous text.
        if(mErrorCode.isEqual(errorCode) == false) {
            TTLString errorText = new TTLString();
            mErrorCode.setErrorCode(errorCode);
            mErrorCode.toString(errorText);
            mExceptionMessage.Format("%s\n%s", text(errorText), new String(pszAdditionalErrorDescription));
        }
        // Returns true for every code except E_NONE.
        return mErrorCode.isError();
    }

    public boolean setLastError(int errorCode) {
        if( mErrorCode.isEqual(errorCode) == false) {
            mErrorCode.setErrorCode(errorCode);
            mErrorCode.toString(mExceptionMessage);
        }
        return mErrorCode.isError();
    }

    /***************************************************************************
     * <p></p>
     * @param s Returns a string containing more details about the exception.
     * <p></p>
     **************************************************************************/
    public void toString( TTLString s)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());

        TTLString errorName = new TTLString();
        mErrorCode.toString(errorName);
        sb.append(": mErrorCode = " + mErrorCode.getErrorCode() + "(" + text(errorName) + ")");
        sb.append(", mExceptionMessage = " + text(mExceptionMessage));
        sb.append("\n");

        // Replaces the contents of s with the built text. s must not be null.
        s.assign(sb.toString().toCharArray());
    }

    /** the text of s without its trailing '\0' */
    private static String text(TTLString s) {
        return s.isNull() ? "" : new String(s.get(), 0, s.getLength());
    }
}
