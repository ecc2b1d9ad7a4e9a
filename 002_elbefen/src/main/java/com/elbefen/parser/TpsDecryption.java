package com.elbefen.parser;

/**
 * Library use.  End users should not need to use this class directly.  This class
 * is responsible for the decryption of the raw device data stream once started by the user via the
 * {{@link TpsParser#reset()}} and
 * {{@link TpsParser#pulseStartRecordingCommand()}} calls.
 */

public class TpsDecryption extends TpsFrame {

    /** @internal The MSB of the 32-bit seed.  Used to detect when a 1 is to be concatenated
     * to the LFSR to provide the new 0th value.
     */
    private final static int TPS_DEFS_LFSR_MSB = 0x80000000;

    /** Shows additional information about the encryption checksum calculations.
     *
     * The default value is <b>false</b>.
     *
     * @see TpsDecryption#getDebugShowChecksumInfo()
     * @see TpsDecryption#setDebugShowChecksumInfo(boolean)
     */
    private boolean m_debugShowChecksumInfo = false;

    /**
     * The four flags are cleared together in clearDecryptionFields and must all be true before
     * decryption starts.
     */
    private boolean m_seed1_set;
    private boolean m_seed2_set;
    private boolean m_poly_index_set;
    private boolean m_fw_rev_set;

    /**
     * The live 32-bit register advanced by the LFSR; the copy holds the seed while its two halves
     * are being assembled.
     */
    private int m_shift_register;

    private int m_shift_register_copy;

    private int m_polynomial;

    private short m_polynomial_index;

    private TpsDecryptionState m_decryptionState = new TpsDecryptionState();

    private int m_fw_rev;

    /**
     *
     * @param parentObject        provides interface to the various callbacks
     * @param preParseDetectionMode how the data is to be treated
     *
     * @see DetectionMode
     */
    public TpsDecryption(TpsFrameCallbacks parentObject, DetectionMode preParseDetectionMode) {
        // clear is called from here after the superclass is built.
        super(parentObject,preParseDetectionMode);
        clear();
    }

    /**
     * See {@link TpsDebugging#setDebuggingLevel(int)} for details.
     * @param newVal see {@link TpsDebugging#setDebuggingLevel(int)} for details.
     */
    @Override
    public void setDebuggingLevel(int newVal) {
        // Keeps the decryption state's own trace level in step with this object's.
        super.setDebuggingLevel(newVal);
        m_decryptionState.setDebuggingLevel(newVal);
    }

    /**
     * Clears encryption-related data and reverts to initial conditions
     * required to resume processing in the <b>TPS_DECST_WAITING_POLY_INDEX</b>
     * decryption state.
     */
     public void clearDecryptionFields() {
        // Clearing falls back to waiting for the polynomial index, not to uninitialized, so the
        // seed handshake restarts on the next RR cycle.
        m_decryptionState.setState(TpsDecryptionState.TPS_DECST_WAITING_POLY_INDEX);
        m_seed1_set = false;
        m_seed2_set = false;
        m_poly_index_set = false;

        m_fw_rev = 0;
        m_fw_rev_set = false;

        decryption_init();

    }


    /**
     * Checks whether the firmware revision, seed values and polynomial index
     * used by the encryption engine have all been set.
     *
     * @return when all initial set up data has been set so that
     * decryption operations can begin.
     */
    public boolean isReadyToDecrypt(){
         if (!m_fw_rev_set)  return false;
         if (!m_seed1_set)  return false;
         if (!m_seed2_set)  return false;
         if (!m_poly_index_set) return false;

        return true;

    }

    public short decryptSample(short sample ){
        short data_out;
        // The register is advanced before each sample, so every call, including the start-up
        // dummy, consumes one step of the key stream.
        lfsr_calc_next_value();
        // create the finish data to be sent to the PC
        data_out = (short) ( sample ^ m_shift_register );
        return( data_out );
    }

     /**
     *
     * @return  The current state of the decryption engine.
     */
    public int getDecryptionState(){
        return m_decryptionState.getState();
    }

    /**
     *
     * @param newState The new decryption state.
     */
    public void setDecryptionState(int newState){
        m_decryptionState.setState(newState);
    }

    /**
     *
     * @return  Whether to show additional information about the encryption checksum calculations.
     *
     * The default value is <b>false</b>.
     *
     * @see TpsDecryption#m_debugShowChecksumInfo
     * @see TpsDecryption#setDebugShowChecksumInfo(boolean)
     */
    public boolean getDebugShowChecksumInfo(){
        return m_debugShowChecksumInfo;
    }

    /**
     *
     * @param newVal Whether to show additional information about the encryption checksum calculations.
     *
     * The default value is <b>false</b>.
     *
     * @see TpsDecryption#m_debugShowChecksumInfo
     * @see TpsDecryption#getDebugShowChecksumInfo()
     */
    public void setDebugShowChecksumInfo(boolean newVal){
        m_debugShowChecksumInfo = newVal;

    }

    public boolean checkSeed1(short newVal){
        int seed1;
        int test;

        // The arithmetic shift sign-extends, so the mask below is needed to compare only the upper
        // 16 bits.
        seed1 = (m_shift_register >> 16);
        test =  newVal;
        test = (0xFFFF & test);
        seed1 = (0xFFFF & seed1);

        if (getDebugShowChecksumInfo()) {
            if (seed1 != test) {
                tpsTraceError("TpsDecryption::checkSeed1( 0x%04X ) with 0x%04X\n",test,seed1);
            }
        }
        if (seed1 == test) {
            return true;
        }
        return false;
    }

    public boolean checkSeed2(short newVal){
        int seed2;
        int test;

        // Compares the low 16 bits of the live register against the value the device reports.
        seed2 =(m_shift_register & 0xFFFF);
        // The short is sign-extended to int, so the mask is needed; for example 0x8001 becomes
        // 0xFFFF8001 before masking.
        test =  newVal;
        test = (0xFFFF & test);
        if (getDebugShowChecksumInfo()) {
            if (seed2 != test) {
                tpsTraceError("TpsDecryption::checkSeed2( 0x%04X ) with 0x%04X\n",test,seed2);
            }
        }

        if (seed2 == test) {
            return true;
        }
        return false;
    }

    /**
     *
     * @param newVal The 16-bit value of the MSH portion of the encryptor seed.
     */
    protected void setSeed1(short newVal){
        if (getDebugShowChecksumInfo()) {
            if ( isShowingDebugVerbose() ) tpsTraceInfo("TpsDecryption::setSeed1( 0x%04X\n", newVal);
        }
        // The shift leaves the low half zero; the mask is kept so the copy holds only the upper 16
        // bits.
        m_shift_register_copy  = newVal << 16;
        m_shift_register_copy &= (~0xFFFF);
        m_seed1_set = true;
    }

    /**
     *
     * @param newVal The 16-bit value of the LSH portion of the encryptor seed.
     */
    protected void setSeed2(short newVal){
        // The lower half is accepted only after the upper half, so a seed assembled out of order
        // is ignored until index 10 arrives again.
        if (m_seed1_set) {
            if (getDebugShowChecksumInfo()) tpsTraceInfo("TpsDecryption::setSeed2( 0x%04X\n",newVal);
            // Masking stops a negative short from setting the upper 16 bits through sign
            // extension.
            m_shift_register_copy |= ( ( newVal ) & 0xFFFF );
            m_shift_register = m_shift_register_copy;
            if (getDebugShowChecksumInfo()) tpsTraceInfo("m_shift_register = 0x%08X\n",m_shift_register);
            m_seed2_set = true;
        }
    }

    private void setFirmwareRevision(int fw_rev){
        // Only the first firmware revision seen is kept until the fields are cleared.
        if (!m_fw_rev_set){
            tpsTraceInfo("TpsDecryption::setFirmwareRevision( %d )\n", fw_rev);
            m_fw_rev = fw_rev;
            m_fw_rev_set = true;
        }
    }

    protected void processDecryption(){
        short nRR_Data;
        short nRR_Index;
        int decryptionState;

        nRR_Data = this.getRR_Data();
        nRR_Index = this.getRR_Index();

        decryptionState = getDecryptionState();

        // The high-byte of the RR is the firmware revision number.
        if ( TpsRoundRobinSchedulerFields.TPS_RR_INDEX_REV == nRR_Index ){
            setFirmwareRevision(this.getRR_DataHighByte());
        }

        switch ( decryptionState ) {
        case TpsDecryptionState.TPS_DECST_WAITING_POLY_INDEX:
            // RR index 9 carries the polynomial index
            if ( (TpsRoundRobinSchedulerFields.TPS_RR_INDEX_ENC_INDEX == ( nRR_Index )) && ( m_fw_rev_set) ) {
                setPolynomialIndex( ( nRR_Data ));
                setDecryptionState( TpsDecryptionState.TPS_DECST_WAITING_WHOLE_SEED);
            }
            break;
        case TpsDecryptionState.TPS_DECST_WAITING_WHOLE_SEED:
            // RR indexes 10 and 11 carry the upper and lower halves of the seed
            if ( TpsRoundRobinSchedulerFields.TPS_RR_INDEX_ENC_SEED1 == ( nRR_Index )) {
                setSeed1( ( nRR_Data ) );
            }
            if ( TpsRoundRobinSchedulerFields.TPS_RR_INDEX_ENC_SEED2 == ( nRR_Index )) {
                setSeed2( (  nRR_Data  ));
            }
            // Decryption starts only once revision, both seed halves and the polynomial are all
            // set.
            if ( isReadyToDecrypt() ) {
                decryptSample((short) 0xDE); // dummy test sample to remove start-up transients
                setDecryptionState( TpsDecryptionState.TPS_DECST_DECRYPTING);
            }
            break;
        case TpsDecryptionState.TPS_DECST_DECRYPTING:
            // While decrypting, each upper-seed report is compared against the live register to
            // detect loss of sync.
            if ( TpsRoundRobinSchedulerFields.TPS_RR_INDEX_ENC_SEED1 == ( nRR_Index )) {
                if (!checkSeed1( ( nRR_Data  ) ) ){
                    if (getDebugShowChecksumInfo()) tpsTraceError("checkSeed1 --- failed\n");
                    // the shift register no longer matches the device, so restart decryption
                    processShiftRegisterMismatch();
                }
                else {
                    if (getDebugShowChecksumInfo()) {
                        tpsTraceVerbose("checkSeed1 --- OK (0x%08X)\n",m_shift_register);
                    }
                }
            }
            break;
        }
    }

    /**
     * Resets all decryption fields before notifying the callback, so the callback sees the engine
     * already waiting for a new polynomial index.
     */
    protected synchronized void  processShiftRegisterMismatch(){
        clearDecryptionFields();
        m_callback.onShiftRegisterMismatch();
    }

    //---------------------------------------------------------------------------------------------
    // functions for dealing with the LFSR and Polynomials
    //---------------------------------------------------------------------------------------------

    /**
     *
     * @param newVal The 16-bit value of the polynomial index to use to find the polynomial to use
     *               for detection.
     */
    private void setPolynomialIndex(short newVal){
        if (getDebugShowChecksumInfo()) tpsTraceInfo("TpsDecryption::setPolynomialIndex( %d )\n",newVal);
        m_polynomial = get_polynomial(newVal);
        m_polynomial_index = (  newVal );
        m_poly_index_set = true;
    }

    /**
     * Unknown indexes return -1, which is then used as the polynomial.
     */
    private int poly_seed_pairs_get(int index, int poly_or_seed){
        switch ( index ) {
            case 0:
            return ((poly_or_seed == 0) ? 0 : 0);

            case 10:
                return ((poly_or_seed == 0) ? 371269423 : 83885882);

            default:
                return -1;
        }
    }

    public int poly_seed_pairs_get_poly(int index){
        return poly_seed_pairs_get( (index),0);
    }

    public int poly_seed_pairs_get_seed(int index){
        return poly_seed_pairs_get( (index),1);
    }






    private int get_polynomial( short  polynomial_index)
    {
        // Firmware revision 26 with polynomial index 0 uses a zero polynomial.
        if ( (26 == m_fw_rev) && (polynomial_index == 0x0) ){
            return 0;
        }
        else {
            return ( poly_seed_pairs_get_poly(polynomial_index) );
        }
    }

    void lfsr_calc_next_value()
    {
        //  Number of shifts
        for (int i = 0; i < TpsDefs.TPS_DEFS_LFSR_SHIFTS; i++){
            // if ( msb is a 1 )
            if ( ( m_shift_register & TPS_DEFS_LFSR_MSB) == TPS_DEFS_LFSR_MSB ){
                m_shift_register ^= m_polynomial;
                // Shifts are on a 32-bit int, so bits leaving the top are lost, which is the
                // register width the seed checks assume.
                m_shift_register <<= 1;
                m_shift_register |= 1;
            }
            else {
                m_shift_register <<= 1;
            }
        }
    }


    /**@internal
     * Initializes the class members to a known default state.
     */
    void decryption_init()
    {
        // Zeroing the register here means decryptSample would emit the sample unchanged until a
        // seed is loaded.
        m_polynomial_index = 0x0;
        m_polynomial = 0x0;
        m_shift_register = 0x0;
        m_shift_register_copy = 0x0;
    }
}
