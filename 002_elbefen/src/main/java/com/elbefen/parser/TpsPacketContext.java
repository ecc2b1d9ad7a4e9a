/*
 * Holds one set of per-stream frame bookkeeping: the parser state, a frame counter, a copy of the
 * device's frame count advanced every frame, a local frame count, and the time the device count
 * was last stored. The device count, frame time and local count each carry a set flag, and the
 * context is complete only when all three are set. TpsPacket keeps one live instance and takes
 * snapshots of it with copyFrom.
 */
package com.elbefen.parser;

class TpsPacketContext extends TpsDebugging {
		
	public
		TpsParserState m_packetState;
	
	    public int m_entryEvent;		
		public long m_entryTime;	    	    
	
	private
		long m_frameCount;
	
	    private long m_localFrameCount;
	    private boolean m_localFrameCount_set;	    
	    
		private short m_deviceFrameCount;
		private boolean m_deviceFrameCount_set;
		
		private long m_frameTime;
		private boolean m_frameTime_set;
		
	/**
	 * clear moves the new state from uninitialized to waiting for frame sync.
	 */
	public TpsPacketContext() {
		
		m_packetState = new TpsParserState();
		
		clear();
	}
	
    @Override
    public void setDebuggingLevel(int newVal) {
    	super.setDebuggingLevel(newVal);
    	m_packetState.setDebuggingLevel(newVal);
    }
			
	public void clear() {
		
		// Set initial parser state.
		m_packetState.setState(TpsParserState.TPS_PST_WAITING_FRAME_SYNC);
		m_frameCount = 0;
		m_deviceFrameCount = 0;
		m_frameTime = 0;
		
		m_entryEvent = 0;
		m_entryTime = 0;
				
		// Mark fields as not yet set.
		m_deviceFrameCount_set = false;
		m_frameTime_set = false;
		m_localFrameCount = 0;
		m_localFrameCount_set = false;
	}
	
	public void copyFrom(TpsPacketContext oSourceObject)
	{
		m_packetState.setState(oSourceObject.m_packetState.getState());
		m_frameCount = oSourceObject.m_frameCount;
		m_deviceFrameCount = oSourceObject.m_deviceFrameCount;
	    m_deviceFrameCount_set = oSourceObject.m_deviceFrameCount_set;
		m_frameTime = oSourceObject.m_frameTime;
	    m_frameTime_set = oSourceObject.m_frameTime_set;
	    m_entryEvent = oSourceObject.m_entryEvent;
	    m_entryTime = oSourceObject.m_entryTime;
	    m_localFrameCount = oSourceObject.m_localFrameCount;
	    m_localFrameCount_set = oSourceObject.m_localFrameCount_set;			
	}
	
	public boolean isComplete() {
		if( false == m_deviceFrameCount_set ) return false;
		if( false == m_frameTime_set ) return false;
		if( false == m_localFrameCount_set ) return false;

		return true;		
	}
	
	private void clearLocalFrameCount() {
	}
	
	private void setLocalFrameCount(long newVal) {		
		m_localFrameCount = newVal;
		m_localFrameCount_set= true;		
	}
	
	private void incrementLocalFrameCountBy( long nVal ) {
		m_localFrameCount += nVal;		
	}
	
	/**
	 * Parser state and frame time are kept, but with both counts unset the context stays
	 * incomplete until setDeviceFrameCount runs again.
	 */
	public void clearFrameCount() {
		
		// Intent to reset frame counter. 
		
		m_frameCount = 0;
		m_deviceFrameCount = 0;
		m_deviceFrameCount_set = false;
		m_localFrameCount = 0;
		m_localFrameCount_set = false;
		
	}
	
	public long getFrameCount() {
		return m_frameCount;
	}
	
	/**
	 * -1 means no device frame count has been stored since the last clear.
	 */
	public long getLocalFrameCount() {
		if( true == m_localFrameCount_set ) return m_localFrameCount;
		return -1;
	}	
	
	/**
	 * Does nothing until a device count has been stored; storing the advanced count also restamps
	 * the frame time, so the time reflects the most recently counted frame.
	 */
	public void incrementFrameCount() {
		
		if( true == m_deviceFrameCount_set ) {
			short val = m_deviceFrameCount;
			val++;
			if( val >= 65536 ) { val = 0; }
			setDeviceFrameCount(val);
			m_frameCount++;		
		}
		
		if( true == m_localFrameCount_set ) {
			m_localFrameCount++;
		}
	}
		
	public short getDeviceFrameCount() {
		return m_deviceFrameCount;
	}
	
	/**
	 * The local count is seeded only from the first device value; a first count of 1200 starts it
	 * at 1200, and later calls leave it to increment on its own.
	 */
	public void setDeviceFrameCount(short newVal) {
		m_deviceFrameCount = newVal;
		m_deviceFrameCount_set = true;
		setFrameTime( getCurrentTime() );
		if( false == m_localFrameCount_set ) {
			setLocalFrameCount(newVal);
		}
		
	}
	
	private void setFrameTime(long newVal) {
		m_frameTime = newVal;
		m_frameTime_set = true;
		
	}
	
	public long getFrameTime() {
		return m_frameTime;
	}
	
	
					
}
