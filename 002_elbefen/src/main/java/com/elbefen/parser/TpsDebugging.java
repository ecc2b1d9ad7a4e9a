package com.elbefen.parser;

import com.elbefen.TTLTime;

/**
 * Enables feedback and/or to assist in debugging firmware and/or driver issues.
 *
 * @see TpsDebugging#tpsTraceError(String, Object...)
 * @see TpsDebugging#tpsTraceInfo(String, Object...)
 * @see TpsDebugging#tpsTraceVerbose(String, Object...)
 */
public class TpsDebugging {

    /** Debug level setting.  Does not print any debug errors, warning and/or information.
     *
     */
    public static final int TPS_DEBUG_LEVEL_NONE = 0;

    /** Debug level setting.  Prints any detected errors, warnings.
     *
     */
    public static final int TPS_DEBUG_LEVEL_ERROR = 1;

    /** Debug level setting.  Prints any detected errors, warning and/or extra information to help
     * in detecting why a warning or error was generated.
     *
     */
    public static final int TPS_DEBUG_LEVEL_INFO = 2;

    /** Debug level setting.  Prints any detected errors, warning, extra information and detailed
     * messages to help in detecting why an warning or error was generated.  This level produces a
     * supper chatty command line affect and is generally not desired to be used.
     *
     */
    public static final int TPS_DEBUG_LEVEL_VERBOSE = 3;

    /**Level of debugging that should be used when outputting debugging information.
     *
     */
    private int m_debuggingLevel;

    /**
     * Each debugging object owns its own time source.
     */
    private TTLTime m_time = new TTLTime();

    public TpsDebugging() {
        // New objects print nothing until a level is set.
        m_debuggingLevel = TPS_DEBUG_LEVEL_NONE;
    }

    public long getCurrentTime(){
        return m_time.getCurrentTime();
    }

    /**
     * @param newVal Level of debugging that should be used when outputting debugging information.
     *
     */
    public void setDebuggingLevel(int newVal) {
        m_debuggingLevel = newVal;
    }

    /**
     *
     * @return Level of debugging that should be used when outputting debugging information.
     */
    public int getDebuggingLevel() {
        return m_debuggingLevel;
    }

    /**  Is the library configured to report debug information at the
     * TPS_DEBUG_LEVEL_ERROR level or higher?
     *
     * @return true when m_debuggingLevel >= TPS_DEBUG_LEVEL_ERROR
     */
    public boolean isShowingDebugError() {
        // Levels are ordered, so each higher level includes everything the lower ones show.
        if (getDebuggingLevel() >= TPS_DEBUG_LEVEL_ERROR) {
            return true;
        }
        return false;
    }

    /**  Is the library configured to report debug information at the
     * TPS_DEBUG_LEVEL_INFO level or higher?
     * @return true when m_debuggingLevel >= TPS_DEBUG_LEVEL_INFO
     */
    public boolean isShowingDebugInfo() {
        if (getDebuggingLevel() >= TPS_DEBUG_LEVEL_INFO) {
            return true;
        }
        return false;
    }

    /**  Is the library configured to report debug information at the
     * TPS_DEBUG_LEVEL_VERBOSE level or higher?
     *
     * @return true when m_debuggingLevel >= TPS_DEBUG_LEVEL_VERBOSE
     */
    public boolean isShowingDebugVerbose() {
        if (getDebuggingLevel() >= TPS_DEBUG_LEVEL_VERBOSE) {
            return true;
        }
        return false;
    }

    /**
     * Prints the error string if the debugging level is set to
     * TPS_DEBUG_LEVEL_ERROR or higher.
     *
     * @param format A string formatted the same as System.out.printf values
     * @param args the arguments to the format string.
     */
    public void tpsTraceError(String format, Object... args) {
        tpsTrace(TPS_DEBUG_LEVEL_ERROR, format, args);
    }

    /**
     * Prints the error string if the debugging level is set to
     * TPS_DEBUG_LEVEL_INFO or higher.
     *
     * @param format A string formatted the same as System.out.printf values
     * @param args the arguments to the format string.
     */
    public void tpsTraceInfo(String format, Object... args) {
        tpsTrace(TPS_DEBUG_LEVEL_INFO, format, args);
    }

    /**
     * Prints the error string if the debugging level is set to
     * TPS_DEBUG_LEVEL_VERBOSE;
     *
     * @param format A string formatted the same as System.out.printf values
     * @param args the arguments to the format string.
     */
    public void tpsTraceVerbose(String format, Object... args) {
        tpsTrace(TPS_DEBUG_LEVEL_VERBOSE, format, args);
    }

    /**
     * A message is printed only when its own level is above NONE and no higher than the configured
     * level; NONE-level messages are never printed.
     */
    private void tpsTrace(int debugLevel, String format, Object... args) {
        if (debugLevel > TPS_DEBUG_LEVEL_NONE) {
            if (debugLevel <= getDebuggingLevel()) {
                // The format string and arguments follow String.format rules, so a mismatched
                // specifier throws at run time rather than printing.
                System.out.print(String.format(format, args));
            }

        }
    }

}
