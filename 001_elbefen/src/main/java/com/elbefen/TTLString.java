package com.elbefen;

/*************************************************************************************

 String Wrapper

 ***********************************************************************************/
public class TTLString
{

    /**
     * When set, m_data always ends with one extra '\0'. m_dataLen counts that terminator;
     * getLength does not.
     */
    private char[] m_data;
    private int m_dataLen;

    /***************************************************************************
     * default constructor
     **************************************************************************/
    public TTLString() {
        initMembers();
    }

    public TTLString(final char[] newStr) {
        initMembers();
        concatenate(newStr);
    }

    private void initMembers()
    {
        m_data = null;
        m_dataLen = 0;
    }
    private void safe_deallocate()
    {
        m_data = null;
        m_dataLen = 0;
    }
    public void clear() {
        safe_deallocate();
    }
    private int helperStrlen(char[] str)
    {
        if(str == null) {
            return 0;
        }
        // Counts the characters before the first '\0', so "ab" gives 2.
        int len = 0;
        while(len < str.length && str[len] != '\0') {
            ++len;
        }
        return len;
    }
    private void helperStrNCopy(char[] destStr, final char[] srcStr, int count)
    {
    }
    private void concatenate(final char[] newStr) {
        if(newStr == null) {
            return;
        }
        // Takes the text up to its '\0', so a TTLString's own terminator is not copied.
        String S = new String(newStr, 0, helperStrlen(newStr));
        concatenate(S);
    }
    private void concatenate(TTLString subString) {
        concatenate(subString.get());
    }
    public int getLength() {
        // Counts the characters without the terminator, so the text "ab" reports a length of 2.
        return helperStrlen(m_data);
    }
    public boolean isNull() {
        if(m_data == null) {
            return true;
        } else {
            return false;
        }
    }

    /***************************************************************************
     * <p></p>
     * @param newVal Sets newVal.
     * <p></p>
     **************************************************************************/
    public void assign(char[] newVal) {
        safe_deallocate();
        concatenate(newVal);
    }

    /***************************************************************************
     * <p></p>
     * @param newStr Appends new string to the class member m_data.
     * <p></p>
     **************************************************************************/
    private void concatenate(final String newStr)
    {
        if(newStr == null) {
            return;
        }
        // The existing length leaves out the old '\0', so "a" then "b" gives a, b, \0.
        int existingStringLength = getLength();
        int newStringLength = newStr.length();
        // For an empty array with no text yet, the result is a lone '\0' of length 1, not null.
        int totalLength = existingStringLength + newStringLength + 1;
        char[] tmp = new char[totalLength];
        if(m_data != null) {
            for(int i = 0; i < existingStringLength; ++i) {
                tmp[i] = m_data[i];
            }
            // Clears the fields before m_data is replaced with the new buffer.
            safe_deallocate();
        }
        for(int i = 0; i < newStringLength; ++i) {
            tmp[i+existingStringLength] = newStr.charAt(i);
        }
        tmp[totalLength-1] = '\0';
        m_data = tmp;
        m_dataLen = totalLength;
    }

    public void assign(final String newVal) {
        safe_deallocate();
        concatenate(newVal);
    }

    /***************************************************************************
     * <p></p>
     * @param subString Concatenates subString to existing string.
     * <p></p>
     **************************************************************************/
    public void append(final String subString) {
        concatenate(subString);
    }

    public void assign(final TTLString newVal) {
        safe_deallocate();
        // newVal.get() returns a char[], so this goes through the char[] overload and a null
        // source leaves this string empty.
        concatenate(newVal.get());
    }

    /***************************************************************************
     * <p></p>
     * @param subString Concatenates subString to existing string.
     * <p></p>
     **************************************************************************/
    public void append(final char[] subString) {
        concatenate(subString);
    }

    /***************************************************************************
     * <p></p>
     * @param subString Appends new string to the class member m_data.
     * <p></p>
     **************************************************************************/
    public void append(final TTLString subString) {
        append(subString.get());
    }

    public TTLString Format(String format, Object ... args)
    {
        // Uses the default locale, unlike the file writers, which force Locale.US.
        assign(String.format(format, args));
        return this;
    }

    /***************************************************************************
     * <p></p>
     * @return Returns a reference to string data.
     * <p></p>
     **************************************************************************/
    public final char[] get() {
        // Returns the internal array, including its '\0', without copying. Changes through it
        // alter this string.
        return m_data;
    }
}
