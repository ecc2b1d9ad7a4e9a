package com.elbefen.parser;

/**
 * @internal
 * Keeps track of the private state of the decryption engine.
 *  This level is more granular then the TpsState class.
 */

class TpsDecryptionState extends TpsDebugging
{

    /**
     * A new state object starts uninitialized, and toString reports that value as unexpected.
     */
    private int m_state = TPS_DECST_UNINITIALIZED;

    /**
     * Decryption engine not set to be doing anything
     */
    public static final int TPS_DECST_UNINITIALIZED = 0;

    /**
     * Decryption engine is in  pass through.
     *
     */
    public static final int TPS_DECST_IDLE_PASS_THROUGH = 1;

    /**
     * Decryption engine is waiting for the <b>Polynomial Index</b>.
     *
     */
    public static final int TPS_DECST_WAITING_POLY_INDEX = 2;

    /**
     * Decryption engine has the poly index but is waiting on the seed.
     *
     */
    public static final int TPS_DECST_WAITING_WHOLE_SEED = 3;
    /**
     * Both the poly index and all the seed are received.
     * Can now decrypt.
     *
     */
    public static final int TPS_DECST_DECRYPTING = 4;


    // get for the state
    public int  getState(){
        return m_state;
    }

    // compare the TpsDecryptionState
    public boolean isEqual(TpsDecryptionState state){

        if ( m_state == state.m_state ) return true;
        return false;

    }

    // set method for the state
    public void setState(int newState){

        // Setting the same state again is ignored and does not log.
        if ( m_state != newState ) {
            m_state = newState;
            // Logged at info level, so state switches show at debugging level INFO and above.
            tpsTraceInfo("***** SWITCHING DECRYPTION STATE --- %s ---", toString());
        }
    }

    public TpsDecryptionState(){
    }

    @Override
    public final String toString() {
        // The padded strings keep log columns aligned.
        switch ( getState() ) {
            case TPS_DECST_IDLE_PASS_THROUGH:
                return "TPS_DECST_IDLE_PASS_THROUGH ";
            case TPS_DECST_WAITING_POLY_INDEX:
                return "TPS_DECST_WAITING_POLY_INDEX";
            case TPS_DECST_WAITING_WHOLE_SEED:
                return "TPS_DECST_WAITING_WHOLE_SEED";
            case TPS_DECST_DECRYPTING:
                return "TPS_DECST_DECRYPTING        ";
            default:
                return ( "Unexpected decryption state ");
        }
    }


}
