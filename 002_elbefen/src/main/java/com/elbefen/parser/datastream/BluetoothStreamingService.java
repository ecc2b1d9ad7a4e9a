package com.elbefen.parser.datastream;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import junit.framework.Assert;

/**
 * This class does all the work for setting up and managing Bluetooth
 * connections with other devices. It has a thread for connecting with a
 * device, and a thread for performing data transmissions when connected.
 */
public class BluetoothStreamingService extends StreamingServiceBase
{
    // Debugging
    private static final String TAG = "BluetoothStreamingService";
    /**
     * Debug flag; it is false, so debug-only paths stay off.
     */
    private static final boolean D = false;

    // Serial port profile UUID
    private static final UUID SERIAL_PORT_PROFILE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // Member fields
    private final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();

    //=========================================================
    // Function BluetoothStreamingService
    //
    /**
     * Constructor.
     * The connection string is the Bluetooth address of the device.
     * 
     * @param playbackServiceCallbacks Callbacks for the streaming service.
     * @param connectionString Bluetooth address of the device.
     */
    public BluetoothStreamingService( StreamingServiceCallbacks playbackServiceCallbacks, String connectionString )
    {
        // The address is packed into an Intent so the base class can keep the connection
        // parameters.
        super ( playbackServiceCallbacks, paramsToIntent (connectionString) );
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
    protected ConnectThread createConnectThread(Parcelable device, Intent deviceParams )
    {
        return new BluetoothConnectThread ( device , deviceParams );
    }

    //=========================================================
    // Function createConnectedThread
    //
    /**
     * This is for producing a thread that looks like ConnectThread. It doesn't necessarily have
     * to do so, using it the same way.
     * This class instance should take a socket associated with a device and the parameters that
     * were used to connect to the device when it needs to transfer data.
     *
     * @param socket The socket to get input/output steam from.
     * @param deviceParams The device parameters for this connection.
     * @return ConnectedThread*.
     */
    @Override
    protected synchronized ConnectedThread createConnectedThread( Closeable socket, Intent deviceParams )
    {
        // The cast assumes the base class only passes in sockets returned by
        // BluetoothConnectThread.connect.
        return new BluetoothConnectedThread( (BluetoothSocket) socket , deviceParams );
    }

    @Override 
    protected void INVARIANTS()
    {
        super.INVARIANTS();
        // Fails on devices that have no Bluetooth adapter, because getDefaultAdapter then returns
        // null.
        Assert.assertTrue( mAdapter != null );
    }

    protected static boolean isConnectionStringValid( String connectionString )
    {
        boolean retval;
        if (connectionString == null)
        {
            retval = false;
        }
        else
        {
            if (connectionString.length() == 0)
            {
                retval = false;
            }
            else
            {
                // Accepts only addresses that BluetoothAdapter itself considers valid, so
                // getRemoteDevice receives a well-formed address.
                if (!BluetoothAdapter.checkBluetoothAddress( connectionString ))
                {
                    retval = false;
                }
                else
                {
                    retval = true;
                }
            }
        }
        return retval;
    }

    //=========================================================
    // Function isDeviceAvailable
    //
    /**
     * Return false on the emulator and when Bluetooth is unavailable or disabled; true otherwise.
     *
     * @return boolean.
     */
    @Override
    protected boolean isDeviceAvailable()
    {
        // "goldfish" is the hardware name of the classic Android emulator.
        boolean isEmulator = "goldfish".equals( Build.HARDWARE );
        if (isEmulator)
        {
            return false;
        }
        if ( !isBluetoothAvailable() ) return false;
        if ( !isBluetoothEnabled() ) return false;
        return true;
    }

    //=========================================================
    // Function isConnected
    //
    /**
     * 
     *
     * @return boolean.
     */
    @Override 
    public boolean isConnected()
    {
        if (mConnectedThread == null)
        {
            return false;
        }
        else
        {
            return mConnectedThread.isConnected();
        }
    }

    //=========================================================
    // Function isBluetoothAvailable
    //
    /**
     * This should tell us if Bluetooth is available.
     *
     * @return boolean.
     */
    public static boolean isBluetoothAvailable()
    {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    //=========================================================
    // Function isBluetoothEnabled
    //
    /**
     *
     * @return boolean.
     */
    public static boolean isBluetoothEnabled()
    {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // This dereferences the adapter without a null check. Callers must check
        // isBluetoothAvailable first.
        return bluetoothAdapter.isEnabled();
    }


    //=========================================================
    // Function requestConnect
    //
    /**
     * Start ConnectThread to connect to the device given by the connection string.
     * WARNING: not thread-safe.
     *
     * @return boolean.
     */
    @Override
    public synchronized boolean requestConnect()
    {
        String connectionString = mDeviceParams.getStringExtra( SERVICE_PARAM_CONNECTION_STRING );
        if (!isConnectionStringValid(connectionString))
        {
            return false;
        }
        BluetoothDevice dev = null;
        // Locking the shared adapter keeps the device lookup serialized with other users of
        // mAdapter.
        synchronized (mAdapter)
        {
            dev = mAdapter.getRemoteDevice(connectionString);
        }
        return startConnectThread(dev, mDeviceParams);
    }

    /**
     * Stop the connect thread.
     */
    @Override
    public synchronized void stopConnectThread()
    {
        // Discovery is cancelled before the connect thread is torn down, because an active
        // discovery slows RFCOMM connections.
        mAdapter.cancelDiscovery();
        if (mConnectThread != null)
        {
            mConnectThread.cancel();
            mConnectThread = null;
        }
    }

    /**
     * This thread runs while attempting to make an outgoing connection
     * with a device. It runs straight through; the connection either
     * succeeds or fails.
     */
    private class BluetoothConnectThread extends ConnectThread {

        public BluetoothConnectThread(Parcelable device, Intent deviceParams) {
            super( device, deviceParams );
        }

        //=========================================================
        // Function run
        //
        /**
         * Cancels discovery before proceeding to connect.
         */
        @Override
        public void run()
        {
            // Discovery must stop before connect starts, or the blocking connect can be slowed or
            // fail.
            mAdapter.cancelDiscovery();
            super.run();
        }

        //=========================================================
        // Function connect
        //
        /**
         * This makes a connection to the BluetoothSocket.
         * @param device This is the device to connect to.
         * @param deviceParams These are the device parameters used.
         * @return Closeable connected socket.
         * @throws IOException Exception on fail.
         */
        @Override
        protected Closeable connect( Parcelable device, Intent deviceParams ) throws IOException
        {
            BluetoothSocket tmp = null;
            BluetoothDevice bluetoothDevice = (BluetoothDevice) device;
            // Get a BluetoothSocket for a connection with the
            // given BluetoothDevice
            try {
                // Insecure RFCOMM sockets exist only from API level 10 onward; older levels fall
                // back to the secure variant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1)
                {
                    tmp = bluetoothDevice.createInsecureRfcommSocketToServiceRecord( SERIAL_PORT_PROFILE_UUID );
                }
                else
                {
                    Log.w( TAG, "API Level < 10 reverting to createRfcommSocketToServiceRecord" );
                    tmp = bluetoothDevice.createRfcommSocketToServiceRecord( SERIAL_PORT_PROFILE_UUID );
                }
            } catch (IOException e) {
                Log.e( TAG, "BluetoothDevice.create...RfcommSocketToServiceRecord() failed", e );
                // The exception is rethrown after logging so the base thread still sees the
                // failure.
                throw e;
            }

            // This is a blocking call and will only return on a
            // successful connection or an exception
            try {
                tmp.connect();
            } catch (IOException e) {
                // the socket is not handed on, so it is closed here
                tmp.close();
                throw e;
            }
            // The socket is returned already connected, because tmp.connect blocks until it
            // succeeds or throws.
            return tmp;
        }

        @Override
        protected void close( Parcelable device )
        {
        }
    }

    /**
     * This thread runs during a connection with a remote device.
     * It handles all incoming and outgoing transmissions.
     */
    protected class BluetoothConnectedThread extends ConnectedThread
    {
        /**
         * Create a BluetoothConnectedThread.
         * @param socket The BluetoothSocket on which the connection was made
         * @param deviceParams Parameters for the device to be used.
         */
        public BluetoothConnectedThread(BluetoothSocket socket, Intent deviceParams)
        {
            super(socket, deviceParams);
        }

        @Override
        protected InputStream getInputStream(Closeable socket) throws IOException
        {
            // A null socket yields a null stream instead of an exception.
            if (socket == null) return null;
            BluetoothSocket btSocket = (BluetoothSocket) socket;
            return btSocket.getInputStream();
        }

        @Override
        protected OutputStream getOutputStream(Closeable socket) throws IOException
        {
            if (socket == null) return null;
            BluetoothSocket btSocket = (BluetoothSocket) socket;
            return btSocket.getOutputStream();
        }
    }
}
