/*
 * Picks one streaming back end from the connection string at construction and forwards connect,
 * disconnect, stop-request, command and keep-alive calls to it. The chosen service stays fixed for
 * the object's lifetime.
 */
package com.elbefen.parser.datastream;

public class StreamingService
{
    protected StreamingServiceBase mPlaybackService;

    public StreamingService(
            StreamingServiceCallbacks playbackServiceCallbacks,
            String connectionString )
    {
        // The checks run in order, so a valid Bluetooth address wins first; next comes an existing
        // readable file ending in .raw or .RAW, then the TCP check, and anything else falls to the
        // null service.
        if (BluetoothStreamingService.isConnectionStringValid( connectionString )) {
            mPlaybackService = new BluetoothStreamingService( playbackServiceCallbacks , connectionString );
        }
        else if (FileStreamingService.isConnectionStringValid( connectionString ))
        {
            // Plays the file back every 20 ms at 2816 bytes per second and normal speed, which is
            // about 56 bytes per read.
            mPlaybackService = new FileStreamingService( playbackServiceCallbacks , connectionString , 20 , 2816 , 1.0f );
        }
        else if (TcpStreamingService.isConnectionStringValid( connectionString ))
        {
            mPlaybackService = new TcpStreamingService( playbackServiceCallbacks , connectionString );
        }
        else {
            mPlaybackService = new NullStreamingService( playbackServiceCallbacks );
        }
    }

    public boolean isConnected()
    {
        return mPlaybackService.isConnected();
    }

    public Class<?> getConnectionServiceClass()
    {
        return mPlaybackService.getClass();
    }


    public void requestConnect()
    {
        mPlaybackService.requestConnect();
    }
    
    public void requestDisconnect()
    {
        mPlaybackService.requestDisconnect();
    }

    public void requestStop()
    {
        mPlaybackService.requestStop();
    }


    public void stop() {
    }

    public boolean addCommand(String cmd) {
        return mPlaybackService.addCommand(cmd);
    }

    public void setKeepAliveFlag(boolean flag) {
        mPlaybackService.setKeepAliveFlag(flag);
    }
}
