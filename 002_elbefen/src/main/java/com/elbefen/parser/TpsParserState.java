/*
 * Wraps the parser's state as one of four int constants, and a new object starts uninitialized. A
 * change is traced only when the value actually differs, and toString pads every name to the same
 * width so that traced states line up.
 */
package com.elbefen.parser;

public class TpsParserState extends TpsDebugging {

    private int m_state;

    public static final int TPS_PST_UNINITIALIZED = 0;
    public static final int TPS_PST_WAITING_FRAME_SYNC = 1;
    public static final int TPS_PST_WAITING_FIELDS = 2;
    public static final int TPS_PST_NORMAL = 3;

    public TpsParserState() {
        m_state = TPS_PST_UNINITIALIZED;
    }

    public int getState() {
        return m_state;
    }

    /**
     * Compares only the state value.
     */
    public boolean isEqual(TpsParserState oSourceObject) {
        if (m_state == oSourceObject.m_state) {
            return true;
        }
        return false;
    }

    @SuppressWarnings("SameParameterValue")
    public void setState(int newState) {
        // Setting the same state again is silent, so repeated sets produce no trace lines.
        if (m_state != newState) {
            m_state = newState;
            tpsTraceInfo("***** SWITCHING PARSER STATE --- %s ---", toString());
        }
    }

    @Override
    public final String toString() {
        switch (getState()) {
            case TPS_PST_UNINITIALIZED:
                return "TPS_PST_UNINITIALIZED     ";
            case TPS_PST_WAITING_FRAME_SYNC:
                return "TPS_PST_WAITING_FRAME_SYNC";
            case TPS_PST_WAITING_FIELDS:
                return "TPS_PST_WAITING_FIELDS    ";
            case TPS_PST_NORMAL:
                return "TPS_PST_NORMAL            ";
            default:
                return "Unexpected parser state   ";
        }
    }
}
