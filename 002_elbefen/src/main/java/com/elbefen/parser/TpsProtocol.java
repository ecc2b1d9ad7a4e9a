package com.elbefen.parser;

import com.elbefen.tps.AlgBVPtoHR.AlgBVPtoHR;
import com.elbefen.tps.AlgBVPtoHR.HRVMetricsCallback;
import com.elbefen.tps.AlgBVPtoHR.HeartRateCallback;

/**
 * Turns frames from the packet layer into per-channel samples, parser state changes and sync
 * events for the registered callbacks. Parser states are 1 (waiting for sync), 2 (sync found) and
 * 3 (packet parsed); only state 3 lets channel data through.
 */
public class TpsProtocol extends TpsDebugging implements TpsFrameCallbacks, HeartRateCallback {

    /**
     * Bit positions, within the packed 32-bit accelerometer word, of bits 8 and 9 of each 10-bit
     * axis value.
     */
    final static private int TPS_ACC_AXIS_X_BIT8_MASK = 0x01;
    final static private int TPS_ACC_AXIS_X_BIT9_MASK = 0x02;
    final static private int TPS_ACC_AXIS_Y_BIT8_MASK = 0x04;
    final static private int TPS_ACC_AXIS_Y_BIT9_MASK = 0x08;
    final static private int TPS_ACC_AXIS_Z_BIT8_MASK = 0x10;
    final static private int TPS_ACC_AXIS_Z_BIT9_MASK = 0x20;

    private TpsParserCallbacks m_parserCallbacks;
    private TpsTemperatureCallback m_tempCallback;
    private TpsTemperatureUnit.TEMPERATURE_UNIT m_tempUnit;
    private TpsParserStats m_Stats;
    private TpsPacket m_Packet;
    private AlgBVPtoHR m_HRBVPAlgo;
    private boolean m_abortParsing;

    /**
     * First half of the accelerometer pair; ACC_DATA2 is decoded only after this has been stored
     * at least once.
     */
    private short m_ACC_DATA1;
    private boolean m_ACC_DATA1_set;

    private short m_BVP_BIAS;
    private boolean m_BVP_BIAS_set;

    /**
     * Create TpsProtocol object.
     */
    public TpsProtocol(TpsParserCallbacks parentObject, DetectionMode detectionMode) {
        initMembers(parentObject, detectionMode);
    }


    private void initMembers(TpsParserCallbacks parentObject, DetectionMode detectionMode) {


        m_HRBVPAlgo = new AlgBVPtoHR();
        // Starts the heart-rate algorithm with a default rate; it is set up again with the
        // packet's NFR once the packet is complete in state 2.
        m_HRBVPAlgo.HR_Init(TpsDefs.TPS_DEFAULT_BVP_SAMPLE_RATE);

        m_Packet = new TpsPacket(this, detectionMode);
        m_Stats = new TpsParserStats();
        m_ACC_DATA1 = 0;
        m_ACC_DATA1_set = false;

        m_BVP_BIAS = 0;
        m_BVP_BIAS_set = false;

        m_parserCallbacks = parentObject;
        m_tempCallback = null;
		m_abortParsing = false;
		

        // Counters start at zero for every new protocol object.
        resetStats();
    }

	
	/**
	 * Any detection mode other than the three handled here leaves the packet's frame detection
	 * mode unchanged.
	 */
	public void setDetectionMode(DetectionMode detectionMode){
        switch (detectionMode) {
            case AUTO:{
                m_Packet.setFrameDetectionMode(TpsFrame.FRAME_DETECTION_MODE.FRAME_DM_AUTO);
                break;
            }
            case TPS:{
                m_Packet.setFrameDetectionMode(TpsFrame.FRAME_DETECTION_MODE.FRAME_DM_TPS);
                break;
            }
            case EVU_EEG:{
                m_Packet.setFrameDetectionMode(TpsFrame.FRAME_DETECTION_MODE.FRAME_DM_EVU_EEG);
                break;
            }
        }
    }

    @Override
    public void onFrameTypeDetected(TpsFrame.FRAME_TYPE ft) {
        switch (ft){
            case FRAME_TYPE_UNKNOWN:{
                m_parserCallbacks.onDeviceDetected(DetectionMode.AUTO);
                break;
            }
            case FRAME_TYPE_TPS:{
                m_parserCallbacks.onDeviceDetected(DetectionMode.TPS);
                break;
            }
            case FRAME_TYPE_EVU_EEG:{
                m_parserCallbacks.onDeviceDetected(DetectionMode.EVU_EEG);
                break;
            }
        }
    }

    public void registerTemperatureCallback(TpsTemperatureCallback clientCB, TpsTemperatureUnit.TEMPERATURE_UNIT unit) {
        m_tempCallback = clientCB;
        m_tempUnit = unit;
    }


    /**
     * Replaces the object given to the constructor; passing null silences most notifications,
     * since they check for null.
     */
    public void registerTpsParserCallbacks(TpsParserCallbacks clientCB) {
        m_parserCallbacks = clientCB;
    }

    public void registerHR_Callback(HeartRateCallback parent) {
        m_HRBVPAlgo.registerHR_Callback(parent);
    }

    public void registerHRV_MetricsCallback(HRVMetricsCallback parent) {
        m_HRBVPAlgo.registerHRV_MetricsCallback(parent);
    }

    public void registerBatteryLevelMonitorCallback(BatteryLevelMonitorCallback parent) {
        m_Packet.registerBatteryLevelMonitorCallback(parent);
    }


    @Override
    public void setDebuggingLevel(int newVal) {
        super.setDebuggingLevel(newVal);
        m_Packet.setDebuggingLevel(newVal);
    }

    /**
     * Fetches the value of the show checksum info flag that controls whether
     * the checksum info is printed or not.
     *
     * @return boolean
     */
    public boolean getDebugShowChecksumInfo() {
        return m_Packet.getDebugShowChecksumInfo();
    }

    /**
     * The flag is read and cleared by the next parseBytes() loop, so one call stops exactly one
     * parse run.
     */
    public void abortParsing(){
		m_abortParsing = true;
	}
    /**
     * Sets the value of the show checksum info flag. This flag controls whether
     * checksum info is printed or not.
     *
     * @param newVal boolean
     */
    public void setDebugShowChecksumInfo(boolean newVal) {
        m_Packet.setDebugShowChecksumInfo(newVal);
    }

    /**
     * Fetches the value of the m_dbgShowTpsBatRawValue flag that controls whether
     * the computed battery charge level is printed or not.
     *
     * @return boolean
     */
    public boolean getDebugShowTpsBattRawValue() {
        return m_Packet.getDebugShowTpsBattRawValue();
    }

    /**
     * Sets the value of the show battery raw value flag. This flag controls whether
     * the battery raw value is printed or not.
     *
     * @param newVal boolean
     */
    public void setDebugShowTpsBattRawValue(boolean newVal) {
        m_Packet.setDebugShowTpsBattRawValue(newVal);
    }

    /**
     * Fetches the value of the m_dbgShowTpsParserStateInfo flag that controls whether
     * the system parser state is printed or not.
     *
     * @return boolean
     */
    public boolean getDebugShowTpsParserStateInfo() {
        return m_Packet.getDebugShowTpsParserStateInfo();
    }

    /**
     * Sets the value of the show parser state flag. This flag controls whether
     * parser state info is printed or not.
     *
     * @param newVal boolean
     */
    public void setDebugShowTpsParserStateInfo(boolean newVal) {
        m_Packet.setDebugShowTpsParserStateInfo(newVal);
    }

    /**
     * Fetches the value of the m_dbgShowTpsCpuUsageInfo flag that controls whether
     * the TPS CPU usage is printed or not.
     *
     * @return boolean
     */
    public boolean getDebugShowTpsCpuUsageInfo() {
        return m_Packet.getDebugShowTpsCpuUsageInfo();
    }

    /**
     * Sets the value of the show CPU usage flag. This flag controls whether
     * CPU Usage info is printed or not.
     *
     * @param newVal boolean
     */
    public void setDebugShowTpsCpuUsageInfo(boolean newVal) {
        m_Packet.setDebugShowTpsCpuUsageInfo(newVal);
    }

    /**
     * Fetches the value of the m_dbgShowTpsStackUsageInfo flag that controls whether
     * the TPS Stack usage is printed or not.
     *
     * @return boolean
     */
    public boolean getDebugShowTpsStackUsageInfo() {
        return m_Packet.getDebugShowTpsStackUsageInfo();
    }

    /**
     * Sets the value of the show stack usage flag. This flag controls whether
     * stack usage info is printed or not.
     *
     * @param newVal boolean
     */
    public void setDebugShowTpsStackUsageInfo(boolean newVal) {
        m_Packet.setDebugShowTpsStackUsageInfo(newVal);
    }

    /**
     * Indicates whether or not the TPS unit has been detected or not.
     *
     * @return boolean
     */
    public boolean isDetected() {
        // Detection means the parser has reached state 3 (packet parsed); states 1 and 2 report
        // false.
        int st = m_Packet.getParserState();

        if (TpsParserState.TPS_PST_NORMAL == st)
            return true;

        return false;
    }
    
    public long getLocalFrameCount(){
        return m_Packet.getLocalFrameCount();
    }

    /**
     * Called for every frame received. Advances the parser state machine
     * (1: waiting for enough good frames, 2: sync found, 3: packet parsed),
     * updates the decryption state and dispatches the channel data.
     */
    @Override
    synchronized public void onFrameReceived() {

        int nParserState;

        // Counted on every frame, before the state switch, whatever the current state is.
        m_Stats.m_dwConsecutiveGoodFrames++;
        m_Stats.m_dwFrameParsed++;

        nParserState = m_Packet.getParserState();

        switch (nParserState) {
            case TpsParserState.TPS_PST_WAITING_FRAME_SYNC:
                // Enough consecutive good frames means sync has been found.
                if (m_Packet.getConsecutiveGoodFrames() >= 32) {
                    // After 32 consecutive good frames the parser moves from waiting for sync to
                    // sync found.
                    m_Packet.setParserState(TpsParserState.TPS_PST_WAITING_FIELDS);
                }
                break;


            case TpsParserState.TPS_PST_WAITING_FIELDS:
                if (m_Packet.isComplete()) {
                    /* update HR and HRV algorithms NFR value */
                    m_Packet.setParserState(TpsParserState.TPS_PST_NORMAL);
                    double nfr = m_Packet.getNFR();
                    // NFR is truncated to int; for example 255.9 becomes 255.
                    m_HRBVPAlgo.HR_Init((int) nfr);
                    onPacketCompleted();
                }
                break;

            case TpsParserState.TPS_PST_NORMAL: {

                short rr_index = m_Packet.getRR_Index();
                short rr_data = m_Packet.getRR_Data();
                short mask = 0;

                switch (rr_index) {

                    case TpsRoundRobinSchedulerFields.TPS_RR_INDEX_APP_FLAGS:

                        mask = (short) TpsDefs.TPS_DEFS_APP_FLAGS_BATT_LEVEL_CRITICAL;
                        mask = (short) TpsDefs.TPS_DEFS_APP_FLAGS_BATT_LEVEL_LOW;
                        mask = (short) TpsDefs.TPS_DEFS_APP_FLAGS_LD;

                        if ((rr_data & mask) == mask) {
                            // Lock-down flag is set.
                            if (m_parserCallbacks != null) {
                                m_parserCallbacks.onUnitLockedDown();
                            }
                        }
                        break;


                    case TpsRoundRobinSchedulerFields.TPS_RR_INDEX_ENC_SEED2:
                        // Packet is complete.
                        onPacketCompleted();
                        break;

                    default:
                        break;
                }
            }
            break;

            default:
                break;
        }

        //
        // Decrypt result processor. Once the packet is ready to decrypt,
        // the decryption state moves on to 4 (data decrypted).
        //
        int decryptionState = m_Packet.getDecryptionState();
        // Decryption only advances to state 4 from states 2 or 3, and only once the packet reports
        // it has what it needs to decrypt.
        switch (decryptionState) {
            case TpsDecryptionState.TPS_DECST_WAITING_POLY_INDEX:
            case TpsDecryptionState.TPS_DECST_WAITING_WHOLE_SEED:
                if (m_Packet.isReadyToDecrypt()) {
                    m_Packet.setDecryptionState(TpsDecryptionState.TPS_DECST_DECRYPTING);
                }
                break;

            default:
                // no-op
                break;
        }

        // Device types other than TPS and EVU EEG produce no channel data.
        if (TpsDeviceInfo.DEVICE_TYPE.DEVICE_TYPE_TPS == m_Packet.getDeviceType()) {
            processChannels();
        }else if(TpsDeviceInfo.DEVICE_TYPE.DEVICE_TYPE_EVU_EEG == m_Packet.getDeviceType()) {
            processChannelsEvuEEG();
        }
    }

    /**
     * Resets the parser and decryption state after sync is lost.
     */
    @Override
    synchronized public void onFrameSyncLost() {
		tpsTraceError("TpsProtocol::onFrameSyncLost()\n");

        m_Stats.m_dwLostSyncCount++;

        // Back to waiting for sync; the decryption fields are cleared, so samples stay zero until
        // a full packet is seen again.
        m_Packet.setParserState(TpsParserState.TPS_PST_WAITING_FRAME_SYNC);
        m_Packet.setDecryptionState(TpsDecryptionState.TPS_DECST_WAITING_POLY_INDEX);
        m_Packet.clearDecryptionFields();

        if (m_parserCallbacks != null)
            m_parserCallbacks.onSyncLost();
    }


    /**
     * Falls back to the sync found state and restarts the decryption setup.
     */
    @Override
    synchronized public void onFrameCountMismatch() {
		tpsTraceError("TpsProtocol::onFrameCountMismatch()\n");

        // Keeps sync but drops the decryption state, so the packet must be completed again before
        // decrypted data flows.
        m_Packet.setParserState(TpsParserState.TPS_PST_WAITING_FIELDS);
        m_Packet.clearDecryptionFields();
        m_Packet.setDecryptionState(TpsDecryptionState.TPS_DECST_WAITING_POLY_INDEX);
    }


    @Override
    synchronized public void onShiftRegisterMismatch() {

    }


    @Override
    synchronized public void onFrameSyncFound() {
        tpsTraceInfo("TpsProtocol::onFrameSyncFound()\n");

        // Restarts the run of good frames each time sync is found again.
        m_Stats.m_dwConsecutiveGoodFrames = 0;

        if (m_parserCallbacks != null)
            m_parserCallbacks.onSyncFound();
    }


    /**
     * Counts the completed packet and notifies the registered callback.
     */
    @Override
    public void onPacketCompleted() {
        // Can be reached from several places (state 2 completion, ENC_SEED2, temperature frames),
        // and each call adds one to the count.
        m_Stats.m_dwPacketParsed++;

        if (m_parserCallbacks != null) { // packet completed.
            m_parserCallbacks.onPacketCompleted();
        }
    }

    /**
     * Invoked by TpsPacket object when any number of frames has been dropped.
     *
     * @param gapFrameCount long
     * @param gapDurationMs long
     */
    @Override
    public void onDataGap(long gapFrameCount, long gapDurationMs) {
        if (m_parserCallbacks != null)
            m_parserCallbacks.onDataGap(gapFrameCount, gapDurationMs);
    }

    /**
     * Feeds new transfer data byte by byte into the packet object. At most
     * newByteCount bytes (limited by the array length) are used; parsing stops
     * early when abortParsing() has been called.
     *
     * @param newBytes  byte[]
     * @param newByteCount int
     */
    public void parseBytes(byte[] newBytes, int newByteCount) {
        int byteCount = newByteCount;
        // Uses the smaller of the array length and newByteCount, so a count larger than the array
        // does not index past its end.
        byteCount = newBytes.length < newByteCount ? newBytes.length : newByteCount;
        for (int index = 0; index < byteCount; index++) {
            if (m_abortParsing) {
				// Cleared here so that the next parseBytes() call runs normally.
				m_abortParsing = false;
				byteCount = index;
                break;
			}
            
			byte newByte = newBytes[index];
			m_Packet.addByte(newByte);
        }
        m_Stats.m_dwBytesParsed += byteCount;
    }


    private void processChannelsEvuEEG() {
        boolean doSendData = false;

        // Data goes out only in parser state 3 with decryption ready; the samples are still read
        // so the shared channel is processed the same way either way.
        doSendData = (TpsParserState.TPS_PST_NORMAL == m_Packet.getParserState());
        doSendData &= m_Packet.isReadyToDecrypt();

        int sampleA = m_Packet.getChannelA();
        int sampleB = m_Packet.getChannelB();


        if (doSendData) {
            if (m_parserCallbacks != null) {
                m_parserCallbacks.onChannelData(EvuChannels.EVU_EEG_CHANNEL_A, sampleA);
            }
            if (m_parserCallbacks != null) {
                m_parserCallbacks.onChannelData(EvuChannels.EVU_EEG_CHANNEL_B, sampleB);
            }
        }

        int nRR_Index = m_Packet.getRR_Index();
        // The accelerometer and BVP bias are decoded here for both device types.
        processCommonChannel(nRR_Index, doSendData);
    }

    private void processCommonChannel(int nRR_Index, boolean doSendData) {
        // Handles the round-robin fields shared by both device types; others are ignored.
        switch (nRR_Index) {

            case TpsRoundRobinSchedulerFields.TPS_RR_INDEX_ACC_DATA1:
                m_ACC_DATA1 = decryptSample(m_Packet.getRR_Data());
                m_ACC_DATA1_set = true;
                break;

            case TpsRoundRobinSchedulerFields.TPS_RR_INDEX_ACC_DATA2: {
                if (m_ACC_DATA1_set) {
                    // Only decode acceleration data if DATA1 has been sent as well.
                    short ACC_DATA2 = decryptSample(m_Packet.getRR_Data());

                    // Combine the two values into one 32 bit integer.
                    int packed_acc_data = (m_ACC_DATA1 << 16);
                    // The mask keeps a negative DATA2 from spreading its sign over the DATA1 half.
                    packed_acc_data |= ACC_DATA2 & 0xFFFF;

                    // The low 8 bits of Z come from bits 8-15 of the packed word; bits 8 and 9
                    // come from the mask bits.
                    int acc_z_axis = ((packed_acc_data & 0x0000FF00) >> 8);
                    acc_z_axis &= 0x000000FF;
                    int hiBits = 0x00000000;
                    if ((packed_acc_data & TPS_ACC_AXIS_Z_BIT9_MASK) == TPS_ACC_AXIS_Z_BIT9_MASK) {
                        hiBits |= 0x0200;
                    }
                    if ((packed_acc_data & TPS_ACC_AXIS_Z_BIT8_MASK) == TPS_ACC_AXIS_Z_BIT8_MASK) {
                        hiBits |= 0x0100;
                    }
                    acc_z_axis |= hiBits;

                    // Sign-extend the 10 bit value.
                    acc_z_axis <<= 22;
                    acc_z_axis >>= 22;

                    int acc_y_axis = ((packed_acc_data & 0x00FF0000) >> 16);
                    acc_y_axis &= 0x000000FF;
                    hiBits = 0x00000000;
                    if ((packed_acc_data & TPS_ACC_AXIS_Y_BIT9_MASK) == TPS_ACC_AXIS_Y_BIT9_MASK) {
                        hiBits |= 0x0200;
                    }
                    if ((packed_acc_data & TPS_ACC_AXIS_Y_BIT8_MASK) == TPS_ACC_AXIS_Y_BIT8_MASK) {
                        hiBits |= 0x0100;
                    }
                    acc_y_axis |= hiBits;

                    acc_y_axis <<= 22;
                    acc_y_axis >>= 22;


                    // The arithmetic shift fills the upper bits with sign bits, so they are masked off
                    // as for Y and Z before the hiBits are added.
                    int acc_x_axis = (packed_acc_data >> 24);
                    acc_x_axis &= 0x000000FF;
                    hiBits = 0x00000000;
                    if ((packed_acc_data & TPS_ACC_AXIS_X_BIT9_MASK) == TPS_ACC_AXIS_X_BIT9_MASK) {
                        hiBits |= 0x0200;
                    }
                    if ((packed_acc_data & TPS_ACC_AXIS_X_BIT8_MASK) == TPS_ACC_AXIS_X_BIT8_MASK) {
                        hiBits |= 0x0100;
                    }
                    acc_x_axis |= hiBits;
                    acc_x_axis <<= 22;
                    acc_x_axis >>= 22;


                    if (doSendData) {
                        if (m_parserCallbacks != null) { // signed chan 1 (acc_x)
                            m_parserCallbacks.onChannelData(BaseChannels.ACC_X_AXIS_CHANNEL, acc_x_axis);
                        }
                        if (m_parserCallbacks != null) { // signed chan 2 (acc_y)
                            m_parserCallbacks.onChannelData(BaseChannels.ACC_Y_AXIS_CHANNEL, acc_y_axis);
                        }
                        if (m_parserCallbacks != null) {// signed chan 3 (acc_z)
                            m_parserCallbacks.onChannelData(BaseChannels.ACC_Z_AXIS_CHANNEL, acc_z_axis);
                        }
                    }// end if (doSendData)
                } // end if m_ACC_DATA1_set
            }// end case TPS_RR_INDEX_ACC_DATA2
            break; // case TPS_RR_INDEX_ACC_DATA2

            case TpsRoundRobinSchedulerFields.TPS_RR_INDEX_BVP_BIAS:
                // Store the BVP bias; it is sent along with the temperature sample.
                m_BVP_BIAS = m_Packet.getRR_Data();
                break;

            default:
                break;
        }
    } // end processCommonChannel()

    private void processChannels() {
        boolean doSendData = false;
        short sample;

        doSendData = (TpsParserState.TPS_PST_NORMAL == m_Packet.getParserState());
        doSendData &= m_Packet.isReadyToDecrypt();

        // signed chan 0 (fastest channel)
        sample = decryptSample(m_Packet.getFastChannel());

        double cookedSample = 0.0;

        if (m_HRBVPAlgo != null) {
            double BVP_val = m_HRBVPAlgo.HR_Process(sample);
            // The processed BVP value replaces the raw sample, truncated toward zero into a short.
            sample = (short) BVP_val;
        }

        if (doSendData) {
            if (m_parserCallbacks != null) {
                m_parserCallbacks.onChannelData(TpsChannels.TPS_CHANNEL_BVP_RAW, sample);
            }
        }

        int nRR_Index = m_Packet.getRR_Index();

        switch (nRR_Index) {

            case TpsRoundRobinSchedulerFields.TPS_RR_INDEX_RAW_SC:
            case TpsRoundRobinSchedulerFields.TPS_RR_INDEX_SC: {
                //
                //  Skin conductance channel
                //
                sample = decryptSample(m_Packet.getRR_Data());
                // Only an upper clamp is applied, so values below zero pass through unchanged.
                if (sample > TpsDefs.TPS_DEFS_SC_MAX_COUNT_VALUE) {
                    sample = TpsDefs.TPS_DEFS_SC_MAX_COUNT_VALUE;
                }

                if (doSendData) {
                    // signed chan 4 (skin conductance)
                    if (m_parserCallbacks != null) {
                        m_parserCallbacks.onChannelData(TpsChannels.TPS_CHANNEL_SC, sample);
                    }
                }
            }
            break;

            case TpsRoundRobinSchedulerFields.TPS_RR_INDEX_RAW_TEMP:
            case TpsRoundRobinSchedulerFields.TPS_RR_INDEX_TEMP: {
                //
                // Scan the temperature out
                //
                sample = decryptSample(m_Packet.getRR_Data());

                // Clamp the raw temperature value.
                if (sample > TpsDefs.TPS_DEFS_TEMP_MAX_COUNT_VALUE) {
                    sample = TpsDefs.TPS_DEFS_TEMP_MAX_COUNT_VALUE;
                } else if (sample < TpsDefs.TPS_DEFS_TEMP_MIN_COUNT_VALUE) {
                    sample = TpsDefs.TPS_DEFS_TEMP_MIN_COUNT_VALUE;
                }

                if (doSendData) {
                    // signed chan 5 (temperature)
                    if (m_parserCallbacks != null) {
                        m_parserCallbacks.onChannelData(TpsChannels.TPS_CHANNEL_TEMP, sample);
                    }

                    if (m_parserCallbacks != null) { // signed chan 6 (BVP bias)
                        m_parserCallbacks.onChannelData(TpsChannels.TPS_CHANNEL_BVP_BIAS, m_BVP_BIAS);
                    }

                    if (m_tempCallback != null) {
                        cookedSample = TpsScTempCalc.calc_temp(sample);
                        if (TpsTemperatureUnit.TEMPERATURE_UNIT.FAHRENHEIT == m_tempUnit) {
                            // Celsius to Fahrenheit; 37.0 becomes 98.6.
                            cookedSample = cookedSample * 9.0 / 5.0 + 32;
                        }
                        m_tempCallback.onTemperatureData(cookedSample);
                    }
                }

                // Packet is complete.
                onPacketCompleted();
            }
            break;

            default:
                processCommonChannel(nRR_Index, doSendData);
                break;
        }
    } // end processChannels()


    public short getBatteryLevel() {
        return m_Packet.getBatteryLevel();
    }


    public boolean getDeviceInfo(TpsDeviceInfo deviceInfo) {
        return m_Packet.getDeviceInfo(deviceInfo);
    }


    public double getNominalSampleRate(short channel) {
        // Channel 6 uses the rate of channel 5.
        if (channel == TpsChannels.TPS_CHANNEL_BVP_BIAS) {
            channel = TpsChannels.TPS_CHANNEL_TEMP;
        }

        //
        // Generally:
        // SR = NFR / nfrd[channel]
        //
        double nsr = 0.0;
        nsr = m_Packet.getNFR();
        // Double division: NFR 256 with a divisor of 8 gives 32.0. A zero divisor yields Infinity
        // or NaN rather than an exception.
        nsr /= m_Packet.getChannelNFRD(channel);
        tpsTraceInfo("getNominalSampleRate( %d ) = %5.3f\n", channel, nsr);

        return nsr;
    }


    public void resetStats() {
        m_Stats.reset();
    }

    public int getParserState() {
        return m_Packet.getParserState();
    }

    public void getStats(TpsParserStats Stats) {
        m_Stats.getStats(Stats);
    }

    private short decryptSample(short sample) {
        // Decryption states other than 1 (plain) and 4 (decrypted) give 0 instead of the input.
        short sampleOut = 0;
        int decryptionState = m_Packet.getDecryptionState();
        switch (decryptionState) {
            case TpsDecryptionState.TPS_DECST_IDLE_PASS_THROUGH:
                sampleOut = sample;
                break;

            case TpsDecryptionState.TPS_DECST_DECRYPTING:
                sampleOut = m_Packet.decryptSample(sample);
                break;

            default:
                break;
        }
        return sampleOut;
    }

    /**
     * new HR value callback interface
     *
     * @param newHR_value double
     */
    @Override
    public void onHeartRateData(double newHR_value) {
        boolean doSendData = false;

        // Heart rate is forwarded only in state 3, and the value is truncated to a short; 72.8
        // becomes 72.
        doSendData = (TpsParserState.TPS_PST_NORMAL == m_Packet.getParserState());

        if (doSendData) {
            // signed chan 7 (heart rate)
            if (m_parserCallbacks != null) {
                m_parserCallbacks.onChannelData(TpsChannels.TPS_CHANNEL_HR, (short) newHR_value);
            }
        }
    }

    public int getVersion() {
        return 16973830;
    }
}
