/*
 * Turns each decoded frame into parser bookkeeping, on top of the decryption layer it extends. For
 * every frame the base class hands over, it advances the counters in the current context and then
 * acts on the round-robin index and data by parser state. While waiting for fields it gathers
 * device details into a scratch device info and publishes them once they are complete; in the
 * normal state it checks the device frame count and feeds battery samples. Sync loss and frame
 * count mismatches clear the counters and raise pending-gap flags. The next normal-state frame
 * resolves these against saved context snapshots and reports a data gap through the callback.
 */
package com.elbefen.parser;

import com.elbefen.TTLString;

public class TpsPacket extends TpsDecryption {

	/**
	 * Receives battery level samples in both the field-gathering and the normal state; its
	 * callback stays null until registerBatteryLevelMonitorCallback is called.
	 */
	private BatteryLevelMonitor               m_BatteryLevelMonitor;

	/**
	 * Set by processFrameCountMismatch and cleared by resolveGap; while set, the gap is measured
	 * against m_lastKnownGoodReceived.
	 */
	private boolean								m_gapPendingFrameCountMismatch;
	/**
	 * Set by processSyncLost only when the parser was in the normal state; resolveGap clears it
	 * whether or not a gap could be measured.
	 */
	private boolean								m_gapPendingFrameSync;


	/**
	 * Live counters and parser state for the stream; the two snapshot contexts are copied from
	 * this one.
	 */
	private TpsPacketContext                    m_currentPacketContext;
	/**
	 * Snapshot taken only when parsing is normal and decrypting; used as the reference
	 * point after a sync loss.
	 */
	private TpsPacketContext                    m_lastKnownGoodContext;
	/**
	 * Copy of the current context, taken each time the device frame count field matches the
	 * locally advanced count, so it marks the last frame known to be in step.
	 */
	private TpsPacketContext                    m_lastKnownGoodReceived;
	/**
	 * Published device details, filled from m_TempDeviceInfo once that becomes complete, and read
	 * by the public getters.
	 */
	private TpsDeviceInfo                       m_deviceInfo;

   	/**
   	 * Scratch device details collected one field per frame while waiting for fields;
   	 * setInitialState clears it.
   	 */
   	private TpsDeviceInfo                       m_TempDeviceInfo;


	//
	// Debugging infrastructure - START
	//
		private boolean                             m_debugShowTpsBattRawValue            ;
		private boolean                             m_debugShowTpsParserStateInfo         ;
		private boolean                             m_debugShowTpsCpuUsageInfo            ;
		private boolean                             m_debugShowTpsStackUsageInfo          ;
		private boolean                             m_debugShowTpsLdCnt                   ;
		private boolean                             m_debugShowTpsAppFlags                ;

		//
		// RR index values stored here.
		//
		private short										m_TPS_RR_INDEX_BATT_LEVEL;
		private short										m_TPS_RR_INDEX_RAW_BATT_LEVEL;

		//
		// Time of the last debugging printout, used to limit it to once per second.
		//
		private long										m_debugInfoLastPrintTime;

		/**
		 * Prints the stored battery counts only when parser state tracing is on; the second line
		 * also shows the level count divided by 1000 as a decimal.
		 */
		private void DebugInfoPrintoutPrint() {

			if( false == getDebugShowTpsParserStateInfo() ) return;

			double BatteryLevel = 0;
			BatteryLevel  = m_TPS_RR_INDEX_BATT_LEVEL;
			BatteryLevel /= 1000;

			tpsTraceVerbose ("\n------------------------------------------------------------------------------\n");
			tpsTraceVerbose ("Debugging Informations\n");
			tpsTraceVerbose("TPS_RR_INDEX_RAW_BATT_LEVEL (SAR6 counts) : %d (counts)\n",m_TPS_RR_INDEX_RAW_BATT_LEVEL);
			tpsTraceVerbose("TPS_RR_INDEX_BATT_LEVEL                   : %d (counts), %6.3f millivolts\n", m_TPS_RR_INDEX_BATT_LEVEL, BatteryLevel);
			tpsTraceVerbose ("------------------------------------------------------------------------------\n");

		}

		/**
		 * A stored time of 0 means nothing has printed yet, so the first call always prints; the
		 * time is read again after printing, so the interval counts from the end of the printout.
		 */
		private void DebugInfoPrintoutHit() {

			long dwCurrTime = 0;
			dwCurrTime = getCurrentTime();
			long nElapsed = dwCurrTime - m_debugInfoLastPrintTime;
			if (0 == m_debugInfoLastPrintTime || nElapsed >= (1000)) {

				DebugInfoPrintoutPrint();
				m_debugInfoLastPrintTime = getCurrentTime();
			}
		}

	//
	// Debugging infrastructure - END
	//
		public TpsPacket(
			TpsFrameCallbacks parentObject, 
			DetectionMode detectionMode ) 
		{
			super(parentObject, detectionMode);
			
			initMembers(parentObject);
		}

	/**
	 * All debug switches start off, each context and device info is created fresh, the battery
	 * monitor starts with the default battery rate and no callback, and the decryption fields are
	 * cleared last.
	 */
	private void initMembers(
			TpsFrameCallbacks parentObject 
	)
	{
		m_debugShowTpsBattRawValue            = false;
		m_debugShowTpsParserStateInfo         = false;
		m_debugShowTpsCpuUsageInfo            = false;
		m_debugShowTpsStackUsageInfo          = false;
		m_debugShowTpsAppFlags                = false;
		m_debugShowTpsLdCnt                   = false;

		// m_callback is inherited; it receives the frame, sync, mismatch and gap events raised by
		// this class.
		m_callback = parentObject;

		m_gapPendingFrameCountMismatch = false;
		m_gapPendingFrameSync = false;

		m_currentPacketContext = new TpsPacketContext();
		m_lastKnownGoodContext = new TpsPacketContext();
		m_lastKnownGoodReceived = new TpsPacketContext();
		m_TempDeviceInfo = new TpsDeviceInfo();
		m_deviceInfo = new TpsDeviceInfo();
		m_BatteryLevelMonitor = new BatteryLevelMonitor();

		m_BatteryLevelMonitor.init(TpsDefs.TPS_DEFS_BATTERY_LEVEL_RATE, null);

		clearDecryptionFields();
	}

	/**
	 * Passes the level to every owned context and device info so that their traces follow the same
	 * setting as this packet.
	 */
	@Override
	public void setDebuggingLevel(int newVal) {
		super.setDebuggingLevel(newVal);
		m_deviceInfo.setDebuggingLevel(newVal);
		m_TempDeviceInfo.setDebuggingLevel(newVal);
		m_currentPacketContext.setDebuggingLevel(newVal);
		m_lastKnownGoodContext.setDebuggingLevel(newVal);
		m_lastKnownGoodReceived.setDebuggingLevel(newVal);
	}

	public boolean getDebugShowTpsBattRawValue() {
		return m_debugShowTpsBattRawValue;
	}

    public void setDebugShowTpsBattRawValue(boolean newVal) {
        m_debugShowTpsBattRawValue = newVal;
    }

    public boolean getDebugShowTpsParserStateInfo() {
        return m_debugShowTpsParserStateInfo;
    }

    public void setDebugShowTpsParserStateInfo(boolean newVal) {
        m_debugShowTpsParserStateInfo = newVal;
    }

    public boolean getDebugShowTpsCpuUsageInfo() {
         return m_debugShowTpsCpuUsageInfo;
    }

    public void setDebugShowTpsCpuUsageInfo(boolean newVal) {
         m_debugShowTpsCpuUsageInfo = newVal;
    }

    public boolean getDebugShowTpsStackUsageInfo() {
         return m_debugShowTpsStackUsageInfo;
    }

    public void setDebugShowTpsStackUsageInfo(boolean newVal) {
         m_debugShowTpsStackUsageInfo = newVal;
    }

    public boolean getDebugShowTpsAppFlasg() {
         return m_debugShowTpsAppFlags;
    }

    public void setDebugShowTpsAppFlags(boolean newVal) {
         m_debugShowTpsAppFlags = newVal;
    }

    public boolean getDebugShowTpsLdCnt() {
         return m_debugShowTpsLdCnt;
    }

    public void setDebugShowTpsLdCnt(boolean newVal) {
         m_debugShowTpsLdCnt = newVal;
    }

	/**
	 * Only the scratch device info is cleared; the published m_deviceInfo, the contexts and the
	 * gap flags keep their values.
	 */
	public void setInitialState() {
		m_TempDeviceInfo.clear();
	}

	public void registerBatteryLevelMonitorCallback(BatteryLevelMonitorCallback parent) {
		m_BatteryLevelMonitor.registerBatteryLevelMonitorCallback(parent);
	}

	/**
	 * Maps the frame type reported by the base class to a device type; any other frame type gives
	 * the unknown type.
	 */
	public TpsDeviceInfo.DEVICE_TYPE getDeviceType() {
		
		if( TpsFrame.FRAME_TYPE.FRAME_TYPE_TPS == getFrameType() ) {
			return TpsDeviceInfo.DEVICE_TYPE.DEVICE_TYPE_TPS;			
		} else if( TpsFrame.FRAME_TYPE.FRAME_TYPE_EVU_EEG == getFrameType() ) {			
			return TpsDeviceInfo.DEVICE_TYPE.DEVICE_TYPE_EVU_EEG;
		}
		
		return TpsDeviceInfo.DEVICE_TYPE.DEVICE_TYPE_UNKNOWN;
	}

	public short getBatteryLevel() {				
		return m_deviceInfo.getBatteryLevel();		
	}


	public double getChannelNFRD(short channel) {
		return m_deviceInfo.getChannelNFRD(channel);
	}

	/**
	 * The published details are copied into the caller's object even when they are incomplete; the
	 * return value tells whether every device field has arrived.
	 */
	public boolean getDeviceInfo(TpsDeviceInfo deviceInfo) {
		deviceInfo.copyFrom(m_deviceInfo);
		return deviceInfo.isComplete();
	}

	public short getFirmwareRevision() {		
		return m_deviceInfo.getFirmwareRevision();
	}

	public short getHardwareRevision() {
		return m_deviceInfo.getHardwareRevision();		
	}

	/**
	 * Returns -1 until the current context has stored a device frame count.
	 */
	public long getLocalFrameCount() {
		return m_currentPacketContext.getLocalFrameCount();
	}

	public double getNFR() {
		return m_deviceInfo.getNFR();
	}

	public int getParserState() {
		return m_currentPacketContext.m_packetState.getState();
	}

    /**
     * Writes only the current context's state; the saved snapshots keep the state they were copied
     * with.
     */
    public void setParserState(int newState) {
        m_currentPacketContext.m_packetState.setState(newState);
    }

    public long getFrameTime() {
        return m_currentPacketContext.getFrameTime();
    }

	/**
	 * True while either a frame count mismatch or a lost sync is still waiting to be measured.
	 */
	public boolean isGapPending() {

		if( true == m_gapPendingFrameCountMismatch ) return true;

		if( true == m_gapPendingFrameSync ) return true;

		return false;
	}

	/**
	 * Gap size is the frame count delta against the matching saved context, and duration is the
	 * time delta against it. If both flags are set, only the frame count mismatch's snapshot is
	 * subtracted; a gap with no saved context to pair is not reported.
	 */
	public void resolveGap() {

		// Both values start as the current context's totals; subtracting a saved snapshot turns
		// them into deltas.
		long gapSize =m_currentPacketContext.getFrameCount();
		long gapDurationMs = m_currentPacketContext.getFrameTime();
		boolean isGapMeasured = false;

		//
		// Next include data if we are pending an answer to frame count mismatch.
		//
		if( true == m_gapPendingFrameCountMismatch ) {

			gapSize -= m_lastKnownGoodReceived.getFrameCount();
			gapDurationMs -= m_lastKnownGoodReceived.getFrameTime();
			m_gapPendingFrameCountMismatch = false;
			isGapMeasured = true;

			if( true == getDebugShowTpsParserStateInfo() ) {
				tpsTraceInfo("*** Resolved GAP due to FC mismatch *****\n");
			}
		}

		//
		// Next if we have pending lost frame sync we will determine if we have
		// last known good frame count to use as pair.
		//
		if( true == m_gapPendingFrameSync ) {
			// Without a complete saved context the lost sync cannot be measured, so it is dropped.
			m_gapPendingFrameSync = false;
			if( true == m_lastKnownGoodContext.isComplete() ) {
				if( false == isGapMeasured ) {
					gapSize -= m_lastKnownGoodContext.getFrameCount();
					gapDurationMs -= m_lastKnownGoodContext.getFrameTime();
					isGapMeasured = true;
				}

				if( true == getDebugShowTpsParserStateInfo() ) {
					tpsTraceInfo("*** Resolved GAP due to frame sync lost *****\n");
				}
			}
			else {
				if( true == getDebugShowTpsParserStateInfo() ) {
					tpsTraceInfo("*** Cannot resolve GAP due to frame sync lost as we don't have last known context *****\n");
				}
			}

		}

		if( false == isGapMeasured ) {
			return;
		}

		// Corrects for the device counter wrapping. For example, current 5 and saved 65530 give
		// -65525, which becomes 11.
		if( gapSize < 0 )  {
			gapSize += 65536;
		}

		if( true == getDebugShowTpsParserStateInfo() ) {
			tpsTraceInfo("----- frameCountDelta     : %d frames\n", gapSize);
			tpsTraceInfo("----- timeStamDelta       : %ld milliseconds\n", gapDurationMs);
		}

		// The estimate is the duration in seconds times the nominal frame rate. Example: 2000 ms
		// at NFR 256 gives 512 frames. A counted gap of 500 differs by 2.3 percent and is kept,
		// while a counted gap of 400 differs by 21.9 percent and is replaced by 512.
		double timeEstimatedFrameCount = gapDurationMs;
		timeEstimatedFrameCount /= 1000;
		timeEstimatedFrameCount *= m_deviceInfo.getNFR();

		double diff = timeEstimatedFrameCount - gapSize;
		if( diff < 0 ) { diff *= -1; }

		// The difference is taken relative to the time-based estimate, not to the counted gap.
		double diffPct = diff / timeEstimatedFrameCount * 100.0 ;

		if( true == getDebugShowTpsParserStateInfo() ) {
			tpsTraceInfo("----- Difference         : %6.3f%%\n", diffPct);
		}

		//
		// When frame count and elapsed time disagree by 4 percent or more,
		// report the frame count estimated from the elapsed time instead.
		//
		if( diffPct >= 4 ) {
			gapSize = (long)timeEstimatedFrameCount;
		}

		// Only a measured gap reaches the callback, carrying the possibly replaced size and the
		// unchanged time delta.
		m_callback.onDataGap(gapSize, gapDurationMs);
	}

	/**
	 * Complete only when the device details, the current context's counts and frame time, and the
	 * decryption readiness are all in place.
	 */
	public boolean isComplete() {

		if( false == m_deviceInfo.isComplete() ) return false;
	
		if( false == m_currentPacketContext.isComplete() ) return false;
	
		if( false == isReadyToDecrypt() ) return false;
	
		return true;

	}

	/**
	 * The parser state is read after the base-class handler has run, and only the normal state
	 * marks a pending gap; losing sync while waiting for sync or for fields just clears the
	 * counters.
	 */
	@Override
	protected synchronized void processSyncLost() {

		boolean isParserStateNormal = false;

		if( true == getDebugShowTpsParserStateInfo() ) {
			tpsTraceError("TpsPacket::processSyncLost()\n");
		}

		super.processSyncLost();

		// Clearing unsets the device frame count, so the context stops counting frames until a new
		// device frame count is stored.
		m_currentPacketContext.clearFrameCount();

		int parserState = getParserState();

		switch( parserState ) {
		
		case TpsParserState.TPS_PST_WAITING_FRAME_SYNC:
            break;        
			
		case TpsParserState.TPS_PST_WAITING_FIELDS:
        	break;
        
		case TpsParserState.TPS_PST_NORMAL:
            isParserStateNormal = true;
            break;
		}

		if( true == isParserStateNormal ) {
   	        m_gapPendingFrameSync = true;                        
		}

		m_callback.onFrameSyncLost();
	}

    /**
     * Order per frame: base-class handling, counter advance, state-specific field handling, the
     * frame-received callback, decryption, and then possibly a snapshot.
     */
    @Override
	protected synchronized void processFrame()
	{
		boolean 	  isParserStateNormal = false;
		boolean       isDecryptionComplete = false;

		//
		// Call the parent implementation before we do our own work.
		//
		super.processFrame();
		
		INVARIANTS();

		//
		// Each frame we shall increment our bookkeeping variables.
		//
		m_currentPacketContext.incrementFrameCount();

		//
		// Store incoming local state
		//
		short nRR_Data = getRR_Data();
		short nRR_Index = getRR_Index();
		if(  true == getDebugShowTpsParserStateInfo() ) {

			// Index 12 is left out of the verbose trace.
			if( 12 != nRR_Index ) {
				tpsTraceVerbose("%06d --- %-30s(0x%02X)(%03d) = 0x%04X", (int)getLocalFrameCount()
					, TpsRoundRobinSchedulerFields.toString(nRR_Index), nRR_Index, nRR_Index, nRR_Data);
			}
		}

		   
		// The counter was advanced before this dispatch, so in the normal state the context's
		// device frame count already holds the value the device should report on this frame.
		// Example: a stored device count of 100 followed by three more frames leaves 103 to
		// compare against the next frame count field.
		int nState = getParserState();
		switch( nState ) {
		
		
		// No field is handled until sync is found.
		case TpsParserState.TPS_PST_WAITING_FRAME_SYNC:
            break;				            
		
		case TpsParserState.TPS_PST_WAITING_FIELDS:
			processFramefromPST_WAITING_FIELDS();		
			break;
		
		case TpsParserState.TPS_PST_NORMAL:
			processFrameFromPST_NORMAL();
            break;
			
        }
        
        // Fires for every frame in every state, before decryption is processed.
        m_callback.onFrameReceived();     
        processDecryption();        

        //
        // Remember the context while parsing is normal and decryption is complete.
        //
		isParserStateNormal = false;
		// Both checks read the state after processDecryption, so the decryption state produced by
		// this frame counts.
		if( TpsParserState.TPS_PST_NORMAL == getParserState() ) {		
			isParserStateNormal = true;
		}
        
		isDecryptionComplete = false;
		if( TpsDecryptionState.TPS_DECST_DECRYPTING == getDecryptionState()  ){
			isDecryptionComplete = true;
		}

		if( true == isParserStateNormal && true == isDecryptionComplete ) {
   	        m_lastKnownGoodContext.copyFrom(m_currentPacketContext);
		}

    }
    
	/**
	 * Stores the frame's single round-robin field into the scratch device info or, for the frame
	 * count, into the current context.
	 */
	private void processFramefromPST_WAITING_FIELDS() {
		short           rr_field_index;
		int             nfrd;

		short nRR_Data = getRR_Data();
		short nRR_Index = getRR_Index();
		switch(nRR_Index)
		{
			case TpsRoundRobinSchedulerFields.TPS_RR_INDEX_NFR:
				m_TempDeviceInfo.setNFR(nRR_Data);
				break;  

			case TpsRoundRobinSchedulerFields.TPS_RR_INDEX_APP_FLAGS:
				m_TempDeviceInfo.setAppFlags(nRR_Data);
				break;

			case TpsRoundRobinSchedulerFields.TPS_RR_INDEX_REV:
				m_TempDeviceInfo.setHardwareRevision( getRR_DataLowByte() );
				m_TempDeviceInfo.setFirmwareRevision(getRR_DataHighByte() );
				break;

			case TpsRoundRobinSchedulerFields.TPS_RR_INDEX_PROT:
				m_TempDeviceInfo.setProtocolRevision(nRR_Data);
				break;

			case TpsRoundRobinSchedulerFields.TPS_RR_INDEX_CONFIG:
				m_TempDeviceInfo.setConfig(nRR_Data);
				break;

			case TpsRoundRobinSchedulerFields.TPS_RR_INDEX_FRAME_COUNT:
				// Storing the device count also stamps the frame time and, the first time, seeds
				// the local frame count, which lets the counters start advancing.
				m_currentPacketContext.setDeviceFrameCount(nRR_Data);
				break;

			case TpsRoundRobinSchedulerFields.TPS_RR_INDEX_LD_CNT:
				m_TempDeviceInfo.setLdCnt(nRR_Data);
				break;

			case TpsRoundRobinSchedulerFields.TPS_RR_INDEX_NFRD:
				// Low byte holds the field index, high byte the NFRD value.
				rr_field_index = (short) (nRR_Data & 0x000000ff);
				// Example: data 0x1A03 gives field index 3 and NFRD 26 (0x1A).
				nfrd = (nRR_Data & 0x0000ff00);
				nfrd = nfrd >> 8;
				m_TempDeviceInfo.setNFRD(rr_field_index, (short) nfrd);
				break;

			case TpsRoundRobinSchedulerFields.TPS_RR_INDEX_BATT_LEVEL:
				m_TempDeviceInfo.setBatteryLevel(nRR_Data);
				// Samples reach the monitor here as well as in the normal state, so monitoring
				// starts before the device details are complete.
				m_BatteryLevelMonitor.addSample(nRR_Data);
                break;

			case TpsRoundRobinSchedulerFields.TPS_RR_INDEX_SN1:
			case TpsRoundRobinSchedulerFields.TPS_RR_INDEX_SN2:
			case TpsRoundRobinSchedulerFields.TPS_RR_INDEX_SN3:
			case TpsRoundRobinSchedulerFields.TPS_RR_INDEX_SN4:
				m_TempDeviceInfo.setSNchars(nRR_Index, nRR_Data);
				break;

			default:
				break;
		}

		//
		// Once all device fields have been collected, publish them.
		//
		if( true == m_TempDeviceInfo.isComplete() 
				&& false == m_deviceInfo.isComplete() ) {
			// Copies only while the published info is still incomplete, so once it is published,
			// later scratch updates in this state are not copied.
			m_deviceInfo.copyFrom(m_TempDeviceInfo);

			if( true == getDebugShowTpsParserStateInfo() ) {
				TTLString deviceInfoText = new TTLString();
				m_deviceInfo.toString(deviceInfoText);
				tpsTraceInfo("%s\n", new Object[]{deviceInfoText.get()});
			}
		}
	}
	
	/**
	 * Any pending gap is resolved before this frame's own field is handled.
	 */
	private void processFrameFromPST_NORMAL() {
	
	    if( true == isGapPending() ) {
	        resolveGap();
	    }
	
		//
		// Store incoming local state
		//
		short nRR_Data = getRR_Data();
		short nRR_Index = getRR_Index();
	
		int nData1;
		int nData2;
	
		switch(nRR_Index)
		{
			case TpsRoundRobinSchedulerFields.TPS_RR_INDEX_FRAME_COUNT:
			{
				short deviceFrameCount = 0;
				deviceFrameCount = getRR_Data();
				deviceFrameCount = (short)(deviceFrameCount & 0x0000FFFF);
				short nextframeCount = m_currentPacketContext.getDeviceFrameCount();

				// The context's count was already advanced for this frame, so equality means the
				// local and device counts still agree.
				if( nextframeCount == deviceFrameCount ) {
					m_lastKnownGoodReceived.copyFrom(m_currentPacketContext);
				}
				else {
					// On a mismatch the method returns at once and skips the snapshot; the gap is
					// measured on the next normal-state frame.
					processFrameCountMismatch(deviceFrameCount);
                    return;
				}
			}
			break;

			case TpsRoundRobinSchedulerFields.TPS_RR_INDEX_BATT_LEVEL:
				// Record sample in our local variable.
				m_BatteryLevelMonitor.addSample(nRR_Data);
				// In this state the published info is updated directly; m_TempDeviceInfo is no
				// longer involved.
				m_deviceInfo.setBatteryLevel(nRR_Data);
				m_TPS_RR_INDEX_BATT_LEVEL = nRR_Data;
				if(getDebugShowTpsBattRawValue() == true)	{
					DebugInfoPrintoutHit();
					tpsTraceInfo("TPS_RR_INDEX_BATT_LEVEL            : %+05dmV\n", nRR_Data);
				}
				break;

			case TpsRoundRobinSchedulerFields.TPS_RR_INDEX_STACK_REMAINING_CNT:
				if(getDebugShowTpsStackUsageInfo() == true){
					tpsTraceInfo("TPS_RR_INDEX_STACK_REMAINING_CNT   : %d\n", nRR_Data);
				}

				break;

			case TpsRoundRobinSchedulerFields.TPS_RR_INDEX_CPU_USAGE_CNT:
				if(getDebugShowTpsCpuUsageInfo() == true) {
					// Example: 0x2814 gives current 20 and min 40.
					nData1 = nRR_Data & 0x000000FF;
					nData2 = (nRR_Data & 0x0000FF00) >> 8;
					tpsTraceInfo("TPS_RR_INDEX_CPU_USAGE_CNT  current: %d, min: %d\n",nData1,nData2);
				}
				break;

			case TpsRoundRobinSchedulerFields.TPS_RR_INDEX_RAW_BATT_LEVEL:
				if(getDebugShowTpsBattRawValue() == true) {
					// The raw value is stored only while the raw battery switch is on, so
					// otherwise the debug printout can show an older value.
					m_TPS_RR_INDEX_RAW_BATT_LEVEL = nRR_Data;
					DebugInfoPrintoutHit();

					tpsTraceInfo("BATT --- RAW: %+05d\n", nRR_Data);
				}
				break;

			default:
				break;

		} // end case switch 
	
	}


	
    /**
     * Clears the current counts so that the context stops counting until a new device frame count
     * arrives, then marks the gap for resolveGap and notifies the callback.
     */
    private synchronized void processFrameCountMismatch(int nData) {
        if( true == getDebugShowTpsParserStateInfo() )
        {
            tpsTraceError("TpsPacket::processFrameCountMismatch()\n");
            tpsTraceInfo("---getFrameCount()              = %d\n",
                    m_currentPacketContext.getFrameCount());

            tpsTraceInfo("---TPS_RR_INDEX_FRAME_COUNT  = %d\n",
                    nData);
        }
        m_currentPacketContext.clearFrameCount();
        m_gapPendingFrameCountMismatch = true;
        m_callback.onFrameCountMismatch();
    }

    /**
     * Only traces, runs the base-class handler and forwards the event; no counters or gap flags
     * change here.
     */
    @Override
    protected synchronized void processSyncFound()
    {
        if(getDebugShowTpsParserStateInfo() == true)
        {
            tpsTraceInfo("TpsPacket::processSyncFound()\n");
        }
        super.processSyncFound();
        m_callback.onFrameSyncFound();
    }
	
	  
	private void INVARIANTS() {
		boolean condition = true;

		condition =  	m_gapPendingFrameSync == true && 
						m_gapPendingFrameCountMismatch == true;
	}
}
