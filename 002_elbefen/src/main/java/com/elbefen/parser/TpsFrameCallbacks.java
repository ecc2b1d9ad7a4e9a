package com.elbefen.parser;

/**
 * Receives frame-level events. TpsFrame itself raises only onFrameTypeDetected.
 */
public interface TpsFrameCallbacks {
    // Frame Callback Notifications
    // NOTE: Primarily for client statistics and/or give a sense of live feedback
    // from the device, in most cases should be non-blocking
    void onFrameReceived();
    void onFrameSyncFound();
    void onFrameSyncLost();

    // Frame Callback Errors
    void onFrameCountMismatch();
    void onShiftRegisterMismatch();

    // Frame Callback Packet Requests
    void onPacketCompleted();
    /**
     * Reports a gap in the packet sequence numbers between the two given values.
     */
    void onDataGap(long fromPacketNumber, long toPacketNumber);
    void onFrameTypeDetected(TpsFrame.FRAME_TYPE frameType );
}
