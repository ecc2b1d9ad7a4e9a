/*
 * Plain counters for the byte parser: TpsProtocol increments them as bytes, frames, completed
 * packets and sync losses arrive. getStats copies every field into a caller-owned object, and
 * reset zeroes them all.
 */
package com.elbefen.parser;

public class TpsParserStats {

    public int m_dwBytesParsed; // raw bytes sent in
    public int m_dwFrameParsed; // total frames found
    public int m_dwConsecutiveGoodFrames; // used to determine if sync found
    public int m_dwPacketParsed;
    public int m_dwLostSyncCount;
    
    public TpsParserStats(){
        reset();
    }
    
    /**
     * Fills the caller's object rather than returning a new one, so stats must not be null.
     */
    public void getStats( TpsParserStats stats ){
        stats.m_dwBytesParsed = m_dwBytesParsed;
        stats.m_dwFrameParsed = m_dwFrameParsed;
        stats.m_dwConsecutiveGoodFrames = m_dwConsecutiveGoodFrames;
        stats.m_dwPacketParsed = m_dwPacketParsed;
        stats.m_dwLostSyncCount = m_dwLostSyncCount;
    }
    
    public void reset(){
        m_dwBytesParsed = 0;
        m_dwFrameParsed = 0;
        m_dwConsecutiveGoodFrames = 0;
        m_dwPacketParsed = 0;
        m_dwLostSyncCount = 0;
    }
}
