package com.elbefen.parser.datastream;

import android.content.Intent;
import android.os.Parcelable;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

/**
 * This is intended for the streaming service that does nothing. This may not be fully committed to
 * but we have to start somewhere, doing it as drop-in replacements for BluetoothStreamingService.
 * The purpose is to artificially add delays in connecting and closing devices so we can get
 * different completions out-of-order and test our code for that.
 *
 */
public class NullStreamingService extends StreamingServiceBase
{
    // Debugging constants.
    private static final String TAG = "NullStreamingService";
    private static final boolean D = false;

    // Constants
    private static final int RANDOMNESS_DELAY_PCT = 25;

    private static final int FAKE_CONNECTION_DELAY_MS = 2500;
    private static final int FAKE_CLOSE_DELAY_MS = 500;

    /**
     * One Random instance is shared by all instances of this service for the delay jitter.
     */
    private static final Random mRandom = new Random();

    //=========================================================
    // Function NullStreamingService
    //
    /**
     * Constructor.
     * @param playbackServiceCallbacks Callbacks for the streaming service.
     */
    public NullStreamingService( StreamingServiceCallbacks playbackServiceCallbacks )
    {
        super ( playbackServiceCallbacks, paramsToIntent("Null") );
    }

    @Override
    public boolean isDeviceAvailable()
    {
        return false;
    }

    protected static boolean isConnectionStringValid( String connectionString )
    {
        if (connectionString == null)
        {
            // Null and empty strings count as valid here, which makes this service the fallback
            // for blank input.
            return true;
        }
        if (connectionString.length() == 0)
        {
            return true;
        }
        if (connectionString.equalsIgnoreCase("Null"))
        {
            return true;
        }
        return false;
    }


    /**
     * Return a delay value randomly offset by up to RANDOMNESS_DELAY_PCT percent of the base value.
     * @param delayMs Delay value to apply.
     * @return Randomized delay in milliseconds.
     */
    protected static int getRandomizedDelay(int delayMs)
    {
        // Offset is 25% of the base delay: 2500 ms gives 625, and the result lies between 1875 and
        // 2499 ms.
        int pctOffset = delayMs * RANDOMNESS_DELAY_PCT / 100;
        // nextInt throws when its bound is 0, so delayMs must be at least 2 for the offset to be
        // nonzero.
        int ranVal = mRandom.nextInt(2 * pctOffset);
        return delayMs + (ranVal - pctOffset);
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
    protected synchronized ConnectThread createConnectThread( Parcelable device, Intent deviceParams )
    {
        return new NullConnectThread( device , deviceParams );
    }

    /**
     * Creates the thread used while connected.
     * @param socket
     * @param deviceParams
     * @return ConnectedThread*.
     */
    @Override
    protected synchronized ConnectedThread createConnectedThread( Closeable socket, Intent deviceParams )
    {
        return new NullConnectedThread( socket, deviceParams );
    }


    protected class NullConnectThread extends ConnectThread {


        public NullConnectThread(Parcelable device, Intent deviceParams) {
            super( device, deviceParams );
        }

        @Override
        protected Closeable connect( Parcelable device, Intent deviceParams )
                throws IOException
        {
            try {
                sleep( getRandomizedDelay( FAKE_CONNECTION_DELAY_MS ) );
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Returns no socket after the fake delay; the null connected thread never reads one.
            return null;
        }

        @Override
        protected void close( Parcelable device )
        {
            try {
                sleep( getRandomizedDelay( FAKE_CLOSE_DELAY_MS ) );
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    protected class NullConnectedThread extends ConnectedThread
    {
        public NullConnectedThread(Closeable socket, Intent deviceParams )
        {
            super( socket, deviceParams );
        }

        @Override
        protected InputStream getInputStream( Closeable socket ) throws IOException
        {
            return null;
        }

        @Override
        protected OutputStream getOutputStream( Closeable socket )
                throws IOException
        {
            return null;
        }

        @Override
        public void addCommand( String cmd )
        {
        }
    }
}
