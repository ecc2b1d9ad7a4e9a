package com.elbefen.parser.datastream;

import android.content.Intent;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import junit.framework.Assert;

/**
 * This class is used for reading DataStream streaming service stored in a file.
 * The connection string passed to its constructor is the filename.
 */
public class FileStreamingService extends StreamingServiceBase
{
    // Debugging
    private static final String TAG = "FileStreamingService";
    private static final boolean D = false;

    /**
     * These keys must match the Intent extras read back in createConnectedThread and
     * FileConnectThread.connect.
     */
    protected static final String SERVICE_PARAM_CONNECTION_STRING = "svc_param_connection_string";
    protected static final String SERVICE_PARAM_READ_INTERVAL_MS = "svc_param_read_interval_ms";
    protected static final String SERVICE_PARAM_NOMINAL_THROUGHPUT = "svc_param_nominal_throughput";
    protected static final String SERVICE_PARAM_PLAYBACK_SPEED = "svc_param_playback_speed";

    protected class ReaderThread extends ConnectedThread {
        private final String mmRecordedSessionFilename;
        private final int mmPollingIntervalMs;
        private final int mmBytesPerSecond;
        private final float mmPlaybackSpeed;

        /**
         * Create a thread that plays back the file at a nominal throughput.
         * @param socket
         * @param connectionString
         * @param readIntervalMs
         * @param nominalThroughput
         * @param playbackSpeed
         */
        public ReaderThread( Closeable socket, String connectionString, int readIntervalMs, int nominalThroughput, float playbackSpeed )
        {
            // Device params are passed as null here; the reader thread keeps its own copies of the
            // values it needs.
            super( socket, null );
            mmRecordedSessionFilename = connectionString;
            mmPollingIntervalMs = readIntervalMs;
            mmBytesPerSecond = nominalThroughput;
            mmPlaybackSpeed = playbackSpeed;
        }

        @Override
        public void run() 
        {
            byte[] buffer = new byte[ 65536 ];
            int byteCount = 0; // total number of bytes the reader thread has copied
            long timeAtStartup = SystemClock.elapsedRealtime();
            long now = SystemClock.elapsedRealtime();
            long elapsed;  // how many milliseconds elapsed since the read loop started
            IOException ioException = null;
            int numBytes;
            File tmpFile = null;
            BufferedInputStream tmpIn = null;

            // Success is reported before the file has been opened, so a missing file still counts
            // as connected.
            mPlaybackServiceCallbacks.onConnectSuccess();
            // Keep reading the file while connected
            while ( 0 == mRequestDisconnect ) {
            	try {
                    // The file is reopened whenever tmpIn is null, which includes after end of
                    // file, so playback loops endlessly.
                    if (null == tmpIn )
                    {
                        try
                        {
                            tmpIn = openFile(mmRecordedSessionFilename);
                        }
                        catch (IOException e)
                        {
                            Log.e( TAG , "temp stream not created" , e );
                        }
                    }

                    // While the file cannot be opened this branch is skipped without any sleep, so
                    // the loop spins busily.
                    if ( null != tmpIn ) {
                        Assert.assertNull( "ioException non-null and reused?" , ioException );
                        now = SystemClock.elapsedRealtime();
                        elapsed = now - timeAtStartup;
                        // Paces playback from elapsed time and the playback speed. At 2816 bytes per
                        // second, speed 1 and 500 ms elapsed, the expected count is 1408 bytes. The
                        // product is cast to int and overflows after long runs.
                        int expectedByteCount = (int) (elapsed * mmBytesPerSecond * (double) mmPlaybackSpeed / 1000);
                        int howManyBytesToCatchUp = expectedByteCount - byteCount;
                        while ( 0 < howManyBytesToCatchUp ) {
                            int maxRead;
                            // Each read is capped at the buffer size, so a large backlog is caught
                            // up in 65536-byte chunks.
                            if ( howManyBytesToCatchUp < buffer.length ) {
                                maxRead = howManyBytesToCatchUp;
                            } else {
                                maxRead = buffer.length;
                            }
                            numBytes = tmpIn.read( buffer , 0 , maxRead );
                            if ( numBytes == -1 ) {
                                // end of file: close it so it is reopened on the next pass
                                tmpIn.close();
                                tmpIn = null;
                                break;
                            } else {
                                byteCount += numBytes;
                                mPlaybackServiceCallbacks.onData(buffer, numBytes);
                                howManyBytesToCatchUp -= numBytes;
                            }
                        }
                        try {
                            // Sleeps between catch-up passes; data arrives in bursts about every
                            // mmPollingIntervalMs milliseconds.
                            sleep( mmPollingIntervalMs );
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                } catch (IOException e) {
                    // Any read or close error ends the loop and is reported through onIoError
                    // rather than through closeStream.
                    ioException = e;
                    break;
                }
            }
            Log.d( TAG, "Just left the while( 0==mRequestDisconnect ) loop." );
            if ( null != tmpIn ) {
                try {
                    tmpIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if ( null != ioException ) {
                onIoError( ioException );
            } else {
                try {
                    // cleanup all the other objects
                    closeStream();
                } catch (IOException e) {
                    // ignore any exceptions at this point
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void addCommand( String cmd )
        {
        }

        @Override
        protected InputStream getInputStream( Closeable socket ) throws IOException
        {
            return null;
        }

        @Override
        protected OutputStream getOutputStream( Closeable socket ) throws IOException
        {
            return null;
        }
    }

    //=========================================================
    // Function FileStreamingService
    //
    /**
     * Class constructor.
     *
     * @param playbackServiceCallbacks Callbacks for the streaming service.
     * @param connectionString Path and filename to read from.
     * @param pollingIntervalMs The time between reads.
     * @param nominalBytesPerSecondrate Nominal throughput in bytes per second.
     * @param playbackSpeed Speed that we'd like to play this back at relative to it's recorded speed.
     */
    public FileStreamingService( StreamingServiceCallbacks playbackServiceCallbacks, String connectionString, int pollingIntervalMs, int nominalBytesPerSecondrate, float playbackSpeed )
    {
        super ( playbackServiceCallbacks, paramsToIntent( connectionString, pollingIntervalMs, nominalBytesPerSecondrate, playbackSpeed ) );
    }

    //=========================================================
    // Function paramsToIntent
    //
    /**
     * Puts the service parameters into an Intent.
     *
     * @param connectionString Connection string.
     * @param readIntervalMs The time between times the streaming service tries to read more data.
     * @param nominalThroughput Nominal throughput in bytes per second.
     * @param playbackSpeed Playback speed.
     * @return Intent holding the parameters.
     */
    protected static Intent paramsToIntent( String connectionString, int readIntervalMs, int nominalThroughput, float playbackSpeed )
    {
        Intent intent = new Intent();
        // Values are stored as Intent extras so that createConnectedThread can rebuild the
        // reader's arguments.
        intent.putExtra( SERVICE_PARAM_NOMINAL_THROUGHPUT, nominalThroughput );
        intent.putExtra( SERVICE_PARAM_READ_INTERVAL_MS, readIntervalMs );
        intent.putExtra( SERVICE_PARAM_PLAYBACK_SPEED, playbackSpeed );
        intent.putExtra( SERVICE_PARAM_CONNECTION_STRING, connectionString );
        return intent;
    }

    //========================================================
    // Function openFile
    // This gets a InputStream based on the path and filename given.
    //
    // @return File InputStream (with buffer), or null if the file can't be read.
    //
    protected static BufferedInputStream openFile( String fullPathAndFilename ) throws FileNotFoundException {
        BufferedInputStream is = null;
        File tmpFile = new File( fullPathAndFilename );
        // A file that is missing or unreadable yields null instead of a FileNotFoundException.
        if ( ( null != tmpFile ) && tmpFile.exists() && tmpFile.canRead() ){
            is = new BufferedInputStream ( new FileInputStream( tmpFile.getAbsolutePath() ) );
        }
        return is;
    }

    //=========================================================
    // Function createConnectThread
    //
    /**
     * Prevent full override. Ensure entry and exit invariants hold for derived classes
     * that cant be securely overridden.
     *
     * @param device The device to connect to
     * @param deviceParams Device parameters.
     * @return ConnectThread*.
     */
    @Override
    protected ConnectThread createConnectThread( Parcelable device, Intent deviceParams )
    {
        return new FileConnectThread( device, deviceParams );
    }

    //=========================================================
    // Function createConnectedThread
    //
    /**
     * Creates the thread that reads from the file, using the parameters stored in deviceParams.
     *
     * @param socket The socket to get input/output steam from.
     * @param deviceParams The device parameters for this connection.
     * @return ConnectedThread*.
     */
    @Override
    protected synchronized ConnectedThread createConnectedThread( Closeable socket, Intent deviceParams )
    {
        String connectionString = deviceParams.getStringExtra( SERVICE_PARAM_CONNECTION_STRING );
        // Missing extras default to 0. A throughput of 0 means no bytes are ever expected, so
        // nothing is played.
        int readIntervalMs = deviceParams.getIntExtra( SERVICE_PARAM_READ_INTERVAL_MS, 0 );
        int nominalThroughput = deviceParams.getIntExtra( SERVICE_PARAM_NOMINAL_THROUGHPUT, 0 );
        float playbackSpeed = deviceParams.getFloatExtra( SERVICE_PARAM_PLAYBACK_SPEED, 0 );
        return new ReaderThread( socket, connectionString, readIntervalMs, nominalThroughput, playbackSpeed );
    }


    //=========================================================
    // Function isConnectionStringValid
    //
    /**
     * Test whether the connection string is valid. That means:
     * 1) Is not null
     * 2) Not empty string
     * 3) Ends with ".raw" or ".RAW"
     * 4) Filename exists.
     * 5) It can be read from.
     *
     * @param connectionString Connection string.
     * @return boolean.
     */
    public static boolean isConnectionStringValid( String connectionString )
    {
        if (connectionString == null)
        {
            return false;
        }
        if (connectionString.length() == 0)
        {
            return false;
        }

        final String FILE_SUFFIX = ".raw";
        boolean endsLower = connectionString.endsWith( FILE_SUFFIX );
        // Only an all-lowercase or all-uppercase suffix matches; a mixed-case suffix such as
        // ".Raw" is rejected.
        boolean endsUpper = connectionString.endsWith( FILE_SUFFIX.toUpperCase( Locale.US ) );
        if (!( endsLower || endsUpper))
        {
            return false;
        }

        File file = new File( connectionString );
        if (!file.exists())
        {
            return false;
        }
        else
        {
            return file.canRead();
        }
    }


    /**
     * This thread runs while attempting to make an outgoing connection
     * with a device. It runs straight through; the connection either
     * succeeds or fails.
     */
    protected class FileConnectThread extends ConnectThread {

        public FileConnectThread( Parcelable device, Intent deviceParams ) {
            super( device, deviceParams );
        }

        @Override
        protected Closeable connect( Parcelable device, Intent deviceParams )
                throws IOException
        {
            String connectionString = deviceParams.getStringExtra( SERVICE_PARAM_CONNECTION_STRING );
            // May return null if the file vanished after validation; the reader thread then
            // retries the open itself.
            return openFile( connectionString );
        }

        // not needed
        @Override
        protected void close( Parcelable device ) {}
    }
}
