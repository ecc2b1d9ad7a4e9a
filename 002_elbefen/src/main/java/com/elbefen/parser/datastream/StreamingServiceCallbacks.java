package com.elbefen.parser.datastream;

public interface StreamingServiceCallbacks {
    // Called when an attempt to connect with the device has failed, succeeded or been canceled.
    void onConnectFailure();
    /**
     * Called from the connected thread as it starts, before the first read.
     */
    void onConnectSuccess();
    void onConnectCanceled();

    // Called when an attempt to disconnect from the device has succeeded or failed.
    void onDisconnectSuccess();
    void onDisconnectFailure();

    // Called on a read or write error, after the streams have been closed.
    void onIoFailure();

    // Called when the connection is lost unexpectedly.
    void onConnectionLost();
    /**
     * count is the value from read(): 0 when no input stream exists. End of stream (-1) ends
     * the connection instead of reaching here.
     */
    void onData(byte[] buffer, int count);
}
