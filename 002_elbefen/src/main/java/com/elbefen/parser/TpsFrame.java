/*
 * Reassembles fixed-length frames from a byte stream fed one byte at a time through addByte, and
 * decodes their fields. While not synchronized, bytes collect in a 16-byte buffer, and the window
 * at its start is tested against the 7-byte TPS layout, the 11-byte EVU/EEG layout, or both. A
 * match on start byte and checksum fixes the frame type and packet size and turns sync on. From
 * then on each full packet is checked: a good one is shifted out by processFrame and counted, and
 * a bad one makes processSyncLost empty the buffer and restart the hunt. The field getters read
 * whatever sits at the start of the buffer, so they describe a frame only before processFrame
 * shifts it out.
 */
package com.elbefen.parser;

/**
 * Inherits tpsTraceVerbose and the debugging level that processFrame checks.
 */
public class TpsFrame extends TpsDebugging {
    protected static final int TPS_FRAME_LENGTH = 7;  // For TPS
    /**
     * EVU/EEG frames start with 0x80 and carry 24-bit channels at offsets 1 and 4. The RR fields
     * and the checksum sit at the same distance from the end as in TPS, so in 11 bytes the
     * checksum is at offset 10.
     */
    protected static final int EVU_EEG_FRAME_LENGTH = 11;
    /**
     * Size of the receive buffer; while hunting, up to this many bytes are held before the oldest
     * is dropped.
     */
    protected static final int MAX_FRAME_LENGTH = 16;

    protected static final int TPS_FRAME_SOF_VALUE = 0x00;
    /**
     * Compared after a byte cast, so -128 matches a start byte of 0x80.
     */
    protected static final int EVU_FRAME_SOF_VALUE = -128;
    protected static final int EVU_FRAME_OFFSET_CHANNEL_A = 1;
    protected static final int EVU_FRAME_OFFSET_CHANNEL_B = 4;

    // For TPS Packet Protocol
    protected static final int TPS_FRAME_OFFSET_SOF = 0;
    protected static final int TPS_FRAME_OFFSET_FAST_CHANNEL = 1;
    /**
     * Offsets are counted back from the packet size. In a 7-byte frame the RR data is at 3-4, the
     * RR index at 5 and the checksum at 6; in an 11-byte frame they are at 7-8, 9 and 10.
     */
    protected static final int TPS_FRAME_OFFSET_FROM_END_RR_DATA = 4;
    protected static final int TPS_FRAME_OFFSET_FROM_END_RR_INDEX = 2;
    protected static final int TPS_FRAME_OFFSET_FROM_END_CHECKSUM = 1;

    /* Data Members */
    private boolean m_bSynchronized;
    /**
     * Expected frame length set by setFrameType: 7, 11, or -1 while the type is unknown.
     */
    private int m_nPacketSize;
    private int m_nBufferSize;
    /**
     * Count of bytes held in m_packetBytes, and also the index where the next byte is stored.
     */
    private int m_nByteIndex;
    /**
     * Reset on sync found and on sync lost; the highest run is only zeroed by clearStats.
     */
    private int m_nConsecutiveGoodFrames;
    private int m_nHighestConsecutiveGoodFrames;
    protected TpsFrameCallbacks m_callback;
    /**
     * Gates both the byte-by-byte recording into m_backBuffer and the dumps; initMembers sets it
     * off.
     */
    private boolean m_nLogAndDumpPacketSyncLost;           // Diagnostic variable
    private TpsSimpleByteRingBuffer m_backBuffer;           // The data back buffer used for logging below.
    /**
     * Counts dumpFrameBuffer calls and wraps at MAX_FRAME_LENGTH, so the column header is printed
     * again every 16 dumps.
     */
    private int m_nByteCount;
    protected byte[] m_packetBytes; // Bytes of the frame currently being received
    /**
     * Drives the packet size. clear leaves it alone, so after sync is lost the last detected type
     * stays in force.
     */
    private FRAME_TYPE m_frameType;

    /* Constructor(s) */
    public TpsFrame(TpsFrameCallbacks parentObject, DetectionMode detectionMode) {
        initMembers(parentObject, detectionMode);
    }

    /* Member Functions */
    protected void initMembers(TpsFrameCallbacks parentObject, DetectionMode detectionMode) {
        // Must be created before allocPacketBytes, because that calls clear, which clears this
        // buffer. The capacity is 20 TPS frames, 140 bytes.
        m_backBuffer = new TpsSimpleByteRingBuffer();
        m_backBuffer.create(TPS_FRAME_LENGTH * 20);

        m_packetBytes = null;
        m_bSynchronized = false;
        m_nPacketSize = 0;
        m_nByteIndex = 0;
        m_nConsecutiveGoodFrames = 0;
        // Sets m_nBufferSize, which clear needs in order to know how many bytes to zero.
        allocPacketBytes();
        // The mode field starts null, so this first call always takes effect and sets the frame
        // type and packet size. TPS and EVU_EEG fix the layout up front; any other value leaves
        // the type unknown for auto detection.
        switch (detectionMode) {
            case TPS:
                setFrameDetectionMode(FRAME_DETECTION_MODE.FRAME_DM_TPS);
                break;
            case EVU_EEG:
                setFrameDetectionMode(FRAME_DETECTION_MODE.FRAME_DM_EVU_EEG);
                break;
            default:
                setFrameDetectionMode(FRAME_DETECTION_MODE.FRAME_DM_AUTO);
                break;
        }  

        setFrameCallback(parentObject);
        m_nLogAndDumpPacketSyncLost = false;                   // Default is OFF
        clear();
        clearStats();
    }

    /* Clear Methods */
    protected void clear() { // Safe to call repeatedly.
        int nMax = getBufferSize();
        for (int i = 0; i < nMax; i++)
            m_packetBytes[i] = 0;

        m_nByteIndex = 0;
        m_nByteCount = 0;
        m_backBuffer.clear();
        m_bSynchronized = false;
    }

    protected void clearStats() {
        m_nHighestConsecutiveGoodFrames = 0;
    }


    public int getConsecutiveGoodFrames() {
        return m_nConsecutiveGoodFrames;
    }

    public int getHighestConsecutiveGoodFrames() {
        return m_nHighestConsecutiveGoodFrames;
    }

    public FRAME_TYPE getFrameType() {
        return m_frameType;
    }

    public FRAME_DETECTION_MODE getFrameDetectionMode() {
        return m_frameDetectionMode;
    }

    public void setFrameDetectionMode( FRAME_DETECTION_MODE newValue) {
        // Only a change of mode touches the frame type, so passing the current mode keeps a type
        // detected in auto mode.
        if( newValue != this.getFrameDetectionMode() ) {
            m_frameDetectionMode = newValue;
            switch (newValue) {
                case FRAME_DM_AUTO:
                    setFrameType(TpsFrame.FRAME_TYPE.FRAME_TYPE_UNKNOWN);
                    break;
                case FRAME_DM_TPS:
                    setFrameType(TpsFrame.FRAME_TYPE.FRAME_TYPE_TPS);
                    break;
                case FRAME_DM_EVU_EEG:
                    setFrameType(TpsFrame.FRAME_TYPE.FRAME_TYPE_EVU_EEG);
                    break;
                default:
                    break;
            }
        }
    }

    public byte getSOF() {
        return m_packetBytes[TPS_FRAME_OFFSET_SOF];
    }

    /**
     * Little-endian: the low byte is at offset 1 and the high byte at 2. Bytes 0x34, 0x12 give
     * 0x1234, and a high byte of 0x80 or more gives a negative short.
     */
    public short getFastChannel() {
        int a = this.getFastChannelHighByte();
        a <<= 8;
        a &= 0xff00;
        return (short) (a | (this.getFastChannelLowByte() & 0xFF));
    }

    public int getChannelA() {
        return getChannel(EVU_FRAME_OFFSET_CHANNEL_A);
    }

    public int getChannelB() {
        return getChannel(EVU_FRAME_OFFSET_CHANNEL_B);
    }

    /**
     * Builds a signed 24-bit big-endian value from three bytes. The first byte, already
     * sign-extended to int, is moved to bits 16-23 with its sign filling the top byte. Example
     * 0xFF 0xFF 0xFE: -65536 + 65280 + 254 = -2.
     */
    private int getChannel(int offset) {
        int byte1 = m_packetBytes[offset];
        byte1 <<= 24;
        byte1 >>= 8; // 32 bits signed --- so this keeps the sign
        byte1 &= 0xffff0000;

        int byte2 = m_packetBytes[offset+1];
        byte2 <<= 8;
        byte2 &= 0x00ff00;

        int byte3 = m_packetBytes[offset+2];
        byte3 &= 0x00000ff;

        return (byte1 + byte2 + byte3);
    }

    /**
     * Same little-endian assembly as getFastChannel, using the two bytes that sit four and three
     * before the packet end.
     */
    public short getRR_Data() {
        int a = this.getRR_DataHighByte();
        a <<= 8;
        a &= 0xff00;
        return (short) (a | (this.getRR_DataLowByte() & 0xFF));
    }

    private byte getFastChannelHighByte() {
        return m_packetBytes[TPS_FRAME_OFFSET_FAST_CHANNEL + 1];
    }

    private byte getFastChannelLowByte() {
        return m_packetBytes[TPS_FRAME_OFFSET_FAST_CHANNEL];
    }

    /**
     * These offsets follow getPacketSize, so they need a known frame type; the unknown size of -1
     * gives no usable index.
     */
    public byte getRR_DataLowByte() {
        int index = (getPacketSize() - TPS_FRAME_OFFSET_FROM_END_RR_DATA);
        return (byte) (m_packetBytes[index] & 0xff);
    }

    public byte getRR_DataHighByte() {
        int index = (getPacketSize() - TPS_FRAME_OFFSET_FROM_END_RR_DATA + 1);
        return (byte) (m_packetBytes[index] & 0xff);
    }

    public byte getRR_Index() {
        int index = (getPacketSize() - TPS_FRAME_OFFSET_FROM_END_RR_INDEX);
        return (byte) (m_packetBytes[index] & 0xff);
    }

    public int getChecksum() {
        int index = (getPacketSize() - TPS_FRAME_OFFSET_FROM_END_CHECKSUM);
        return (m_packetBytes[index] & 0xff);
    }

    /**
     * An unknown type never validates.
     */
    public boolean isValid() {
        switch( getFrameType()) {
            case FRAME_TYPE_TPS:
                return isValid_Tps();
            case FRAME_TYPE_EVU_EEG:
                return isValid_eVuEEG();
            default:
                return false;
        }
    }


    /**
     * Every check looks at the start of the buffer: at least 11 bytes held, start byte 0x80, and a
     * zero checksum over 11 bytes that include the checksum byte itself.
     */
    private boolean isValid_eVuEEG() {
        if (m_nByteIndex < EVU_EEG_FRAME_LENGTH)
            return false;

        if (getSOF() != (byte) EVU_FRAME_SOF_VALUE)
            return  false;

        if( calculateChecksum(EVU_EEG_FRAME_LENGTH) != 0 )
            return  false;

        return  true;
    }

    /**
     * Same checks for TPS, with start byte 0x00 and 7 bytes.
     */
    private boolean isValid_Tps() {
        if (m_nByteIndex < TPS_FRAME_LENGTH)
            return false;

        if (getSOF() != TPS_FRAME_SOF_VALUE)
            return  false;

        if( calculateChecksum(TPS_FRAME_LENGTH) != 0 )
            return  false;

        return  true;
    }

    public synchronized void setFrameCallback(TpsFrameCallbacks someObject) {
        m_callback = someObject;
    }

    public void addByte(byte newByte) {
        if (m_nLogAndDumpPacketSyncLost) {
            m_backBuffer.enqueue(newByte); // Records the incoming data byte for byte.
        }

        // While not synchronized, drop the oldest byte once the buffer is full.
        if (!isSynchronized() && isBufferFull()) {
            // Hunting always tests the window at index 0, so the candidate start only moves once
            // 16 bytes are held, and each new byte then pushes one out.
            shiftByNBytes(1);
        }

        // Store Last Byte
        this.m_packetBytes[m_nByteIndex] = newByte;
        m_nByteIndex += 1;

        // While synchronized, nothing is checked until a whole packet is held. A bad packet drops
        // sync and empties the buffer, so hunting restarts from the next byte.
        if (this.isSynchronized()) {
            // Look for all the m_bytes of the packet before attempting anything else!
            if (this.gotAllBytes()) {
                // Attempt checksum and packet verification
                if( this.isValid() ) {
                   processFrame();
                }
                 else {
                   processSyncLost();
                }
            }
        } else { // Look for a packet!
            // Example in TPS mode, bytes 00 10 20 00 00 01 CF: on the seventh byte the checksum is
            // 0, so the frame is valid. The type is already TPS, so no callback fires, the run
            // becomes 1 and the index drops to 0.
            boolean goodAsTPS = false;
            boolean goodAsEvu = false;

            // The mode decides which layouts are tried. In auto mode both are, but the EVU test
            // fails until 11 bytes are held.
            if( getFrameDetectionMode() == FRAME_DETECTION_MODE.FRAME_DM_TPS || getFrameDetectionMode() == FRAME_DETECTION_MODE.FRAME_DM_AUTO )
                goodAsTPS = this.isValid_Tps();

            if( getFrameDetectionMode() == FRAME_DETECTION_MODE.FRAME_DM_EVU_EEG || getFrameDetectionMode() == FRAME_DETECTION_MODE.FRAME_DM_AUTO )
                goodAsEvu = this.isValid_eVuEEG();

            // TPS needs start byte 0x00 and EVU needs 0x80, so at most one test passes. The
            // callback fires only when the type differs from the current one.
            if( goodAsTPS ^ goodAsEvu ) {
                TpsFrame.FRAME_TYPE ft = goodAsTPS?TpsFrame.FRAME_TYPE.FRAME_TYPE_TPS : TpsFrame.FRAME_TYPE.FRAME_TYPE_EVU_EEG;
                if( ft != m_frameType )
                    m_callback.onFrameTypeDetected(ft);

                setFrameType(ft);
                // processSyncFound zeroes the run before processFrame counts this frame, so a
                // fresh sync starts at 1.
                processSyncFound();
                processFrame();
            }
        }

    }

    public boolean isSynchronized() {
        return m_bSynchronized;
    }

    public int getPacketSize() {
        return m_nPacketSize;
    }

    private void allocPacketBytes() {
        allocPacketBytes( MAX_FRAME_LENGTH );
    }

    /**
     * Replacing the array also calls clear, so held bytes and sync are lost.
     */
    protected void allocPacketBytes(int nCount) {
        m_packetBytes = new byte[nCount];

        if (m_packetBytes != null)
            m_nBufferSize = nCount;

        clear();
    }


    protected int calculateChecksum() {
        return this.calculateChecksum( this.getPacketSize());
    }

    /**
     * Subtracts each byte as unsigned and keeps the low 8 bits, so the result is 0 exactly when
     * the bytes add to a multiple of 256. Example: 00 10 20 00 00 01 CF sums to 0x100.
     */
    protected int calculateChecksum(int count) {
        int checksum = 0;
        for(int i=0; i<count; ++i ) {
            checksum -= m_packetBytes[i] & 0xFF;

        }
        checksum &= 0xff;

        return checksum;
    }


    private int getBufferSize() {
        return m_nBufferSize;
    }

    /**
     * Equality suffices while hunting, because the shift in addByte keeps m_nByteIndex from
     * passing the buffer size.
     */
    private boolean isBufferFull() {
        if (m_nByteIndex == this.getBufferSize())
            return true;
        else
            return false;
    }

    private boolean gotAllBytes() {
        if (m_nByteIndex >= this.getPacketSize())
            return true;
        else
            return false;
    }


    /**
     * Optionally dumps the recorded history, then empties the buffer and drops sync. The highest
     * run survives.
     */
    protected synchronized void processSyncLost() {
        tpsTraceVerbose("processSyncLost()\n");
        // NOTE ---------------------------------------------------------
        // Diagnostic feature to dump out the last front and historical
        // back packet data buffers.  (Off by default)
        if (m_nLogAndDumpPacketSyncLost) {
            tpsTraceVerbose("--------------- backlog history --- BELOW -----------\n\n");
            tpsTraceVerbose("\nSOH   RAW-BVP     RR-DATA     IDX   CHKSUM\n");
            tpsTraceVerbose("1     2     3     4     5     6     7\n");

            int col = 0;
            // Prints packetSize bytes per line. When exactly 7 bytes remain after a line break, a
            // marker separates the older history from the last frame. The loop drains the back
            // buffer.
            while (m_backBuffer.getSize() > 0 ) {
                byte byteVal = m_backBuffer.dequeue();
                tpsTraceVerbose("0x%02X, ", byteVal);
                col++;
                if( col >= this.getPacketSize() ) {
                    tpsTraceVerbose("\n");
                    col = 0;
                    if (m_backBuffer.getSize() == TPS_FRAME_LENGTH) {
                        tpsTraceVerbose("--------------- backlog history --- ABOVE -----------\n");
                        tpsTraceVerbose("processSyncLost()\n");
                        tpsTraceVerbose("--------------- last packet received --- BELOW ------\n");
                    }
                }
            }
            tpsTraceVerbose("--------------- last packet received --- ABOVE ------\n");
            tpsTraceVerbose("--------------- Scrolling last packet until valid ---\n");
        }

        this.clear();
        m_nConsecutiveGoodFrames = 0;
    }

    /**
     * Removes the frame at the start of the buffer, keeps any bytes after it, and extends the
     * good-frame run, raising the recorded highest when it is passed.
     */
    protected synchronized void processFrame() {
        if( getDebuggingLevel() >= TPS_DEBUG_LEVEL_VERBOSE ) {
            switch (getFrameType()) {
                case FRAME_TYPE_TPS:
                    tpsTraceVerbose("processFrame() --- FRAME_TYPE_TPS\n");
                    break;
                case FRAME_TYPE_EVU_EEG:
                    tpsTraceVerbose("processFrame() --- FRAME_TYPE_EVU_EEG\n");
                    break;
                default:
                    break;
            }
        }

        // Keep Left - Shift Packet m_bytes
        this.shiftByNBytes( m_nPacketSize );
        m_nConsecutiveGoodFrames++;

        if (m_nConsecutiveGoodFrames > m_nHighestConsecutiveGoodFrames) {
            m_nHighestConsecutiveGoodFrames = m_nConsecutiveGoodFrames;
        }
    }


    protected synchronized void processSyncFound() {
        tpsTraceVerbose("processSyncFound()\n");
        m_bSynchronized = true;
        // The frame that found sync is processed immediately after, and processFrame counts it.
        m_nConsecutiveGoodFrames = 0;
    }

    /**
     * Prints the current packet's bytes, with a column header before the first of every 16 dumps.
     * With logging off, only the trace line is printed.
     */
    private void dumpFrameBuffer() {
        tpsTraceVerbose("dumpFrameBuffer()\n");
        if( m_nLogAndDumpPacketSyncLost ) {
            if (m_nByteCount == 0) {
                tpsTraceVerbose("\nSOH   RAW-BVP     RR-DATA     IDX   CHKSUM\n");
                tpsTraceVerbose("1     2     3     4     5     6     7\n");
            }
            for( int i=0; i<this.getPacketSize(); i++)
                tpsTraceVerbose("0x%02X, ", m_packetBytes[i]);

            m_nByteCount++;
            if (m_nByteCount >= MAX_FRAME_LENGTH )
                m_nByteCount = 0;
        }
    }


    /**
     * Only a change of type rewrites the packet size: -1 for unknown, 7 for TPS, 11 for EVU/EEG.
     */
    private void setFrameType( FRAME_TYPE newVal ) {
        if( newVal != getFrameType() ) {
            switch (newVal) {
                case FRAME_TYPE_UNKNOWN:
                    m_frameType = TpsFrame.FRAME_TYPE.FRAME_TYPE_UNKNOWN;
                    m_nPacketSize = -1;
                    break;
                case FRAME_TYPE_TPS:
                    m_frameType = TpsFrame.FRAME_TYPE.FRAME_TYPE_TPS;
                    m_nPacketSize = TPS_FRAME_LENGTH;
                    break;
                case FRAME_TYPE_EVU_EEG:
                    m_frameType = TpsFrame.FRAME_TYPE.FRAME_TYPE_EVU_EEG;
                    m_nPacketSize = EVU_EEG_FRAME_LENGTH;
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Moves the bytes after the first nCount down to index 0 and lowers the count; the old tail
     * bytes are left in place.
     */
    private void shiftByNBytes(int nCount) {
        // Can never shift more than buffer size
        if (nCount > this.getBufferSize())
            nCount = this.getBufferSize();

        int sourceIndex = nCount;
        int destIndex = 0;
        // When nCount equals m_nByteIndex nothing is copied and the buffer is simply emptied.
        int bytesToCopy = m_nByteIndex - nCount;
        while (bytesToCopy > 0) {
            this.m_packetBytes[destIndex] = this.m_packetBytes[sourceIndex];
            sourceIndex++;
            destIndex++;
            bytesToCopy--;
        }
        m_nByteIndex -= nCount;
    }


    @Override
    public String toString() {
        // Returns a fixed label with no state included.
        return "PacketTpsStates.getState() = ";
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // NESTED TYPE DECLARATIONS
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public static enum FRAME_DETECTION_MODE {
        /**
         * Auto tries both layouts each time it hunts for sync; the other two modes fix the layout.
         */
        FRAME_DM_AUTO,
        FRAME_DM_TPS,
        FRAME_DM_EVU_EEG,
    }
    /**
     * Has no initializer, so it is null until initMembers sets it.
     */
    private FRAME_DETECTION_MODE m_frameDetectionMode;

    public static enum FRAME_TYPE {
        /**
         * Used only in auto mode before detection, with a packet size of -1.
         */
        FRAME_TYPE_UNKNOWN,
        FRAME_TYPE_TPS,
        FRAME_TYPE_EVU_EEG
    }
}
