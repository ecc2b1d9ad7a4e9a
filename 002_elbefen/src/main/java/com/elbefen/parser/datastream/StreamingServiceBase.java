package com.elbefen.parser.datastream;

import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import junit.framework.Assert;

/**
 * This class does all the work for setting up and managing connections
 */
public abstract class StreamingServiceBase {

    // Member fields
    protected StreamingServiceBase.ConnectedThread mConnectedThread;
    // Parameters when the service was started:
    protected final Intent mDeviceParams;
    protected boolean mKeepAlive;

    protected StreamingServiceBase.ConnectThread mConnectThread;
    protected StreamingServiceBase.State mState;
    protected byte mRequestDisconnect = 0;     // 0 - no request
    // 1 - disconnect requested
    protected byte mRequestCancelConnection = 0;     // 0 - no request
    protected byte mIoError = 0;     // 0 - no error, != 0 IoError detected
    protected StreamingServiceCallbacks mPlaybackServiceCallbacks;

    /**
     * Constructor.
     *
     * @param playbackServiceCallbacks receives the connection events and data
     * @param deviceParams the parameters used to connect
     */
    public StreamingServiceBase(StreamingServiceCallbacks playbackServiceCallbacks, Intent deviceParams) {
        mState = State.NONE;
        mPlaybackServiceCallbacks = playbackServiceCallbacks;
        mDeviceParams = deviceParams;
        mKeepAlive = false;
    }

    /**
     * Extra key used by the base paramsToIntent.
     */
    protected static final String SERVICE_PARAM_CONNECTION_STRING = "svc_param_connection_string";

    protected static Intent paramsToIntent(String connectionString)
    {
        Intent intent = new Intent();
        intent.putExtra(SERVICE_PARAM_CONNECTION_STRING, connectionString );
        return intent;
    }

    public enum State {
        NONE,
        HW_NOT_AVAILABLE,
        IDLE,
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
        HANDLING_IO_ERROR,
    }

    /**
     * Returns the current state under this object's lock.
     */
    public synchronized State getState() {
        State temp;
        synchronized (mState) {
            temp = mState;
        }
        return temp;
    }

    /**
     * Validates the connection string
     */
    protected static boolean isConnectionStringValid( String connectionString ) {
        if( connectionString == null ) return false;
        if( connectionString.length() == 0 ) return false;
        return true;
    }

    protected boolean isDeviceAvailable() {
        return false;
    }

    public synchronized boolean requestConnect() {
        Intent deviceParams = new Intent();
        // An empty Intent is passed as the device, so connect() gets only mDeviceParams.
        return startConnectThread(deviceParams, mDeviceParams);
    }

    /**
     * Commands are queued only once a connected thread exists; otherwise the command is dropped
     * and false is returned.
     */
    public boolean addCommand(String cmd) {
        if (mConnectedThread != null) {
            mConnectedThread.addCommand(cmd);
            return true;
        } else
            Log.w("StreamingServiceBase", "addCommand " + cmd + " ignored cause: addCommand called before start connection");
        return false;
    }

    /**
     * Sets whether keep-alive bytes and queued commands are sent while connected.
     * @param flag
     */
    public void setKeepAliveFlag( boolean flag ) {
        mKeepAlive = flag;
    }

    /**
     * Post conditions:
     * - request is serviced in thread run() if thread is running
     */
    public void requestDisconnect() {
        // Only sets a flag; the read loop sees it at the top of its next pass.
        mRequestDisconnect = 1;
    }

    /**
     * Post conditions:
     * - request is serviced in thread run() if thread is running
     */
    public void requestCancelConnection() {
        // Also closes any socket being connected, so a blocked connect() fails and its thread sees
        // the cancel.
        mRequestCancelConnection = 1;
        if(mConnectThread != null)
            mConnectThread.cancel();
    }

    public void requestStop() {
        stopConnectedThread();
    }

    public synchronized void stopService() {
        stopConnectThread();
        stopConnectedThread();
    }

    // Private Methods - major internal and event handling methods

    private synchronized void setState(State newState) {
        // Setting the same state again changes nothing.
        State st = getState();
        if (st == newState) {
            return;
        } else {
            synchronized (mState) {
                mState = newState;
            }
        }
    }

    protected abstract ConnectThread createConnectThread(Parcelable device, Intent deviceParams);

    protected abstract ConnectedThread createConnectedThread(Closeable socket, Intent deviceParams);

    /**
     * Start a connect thread
     */
    protected synchronized boolean startConnectThread(Parcelable device, Intent deviceParams) {
        // All request and error flags are cleared before the thread starts, so a request left from
        // the last session cannot end the new one; the state left by the last run is then checked.
        mRequestDisconnect = 0;
        mRequestCancelConnection = 0;

        mIoError = 0;

        INVARIANTS();

        mConnectThread = createConnectThread(device, deviceParams);

        if (mConnectThread == null) {
            return false;
        }

        // The thread starts before the state becomes CONNECTING; the lock held here makes a quick
        // result wait in startConnectedThread, so CONNECTING is set before any later state.
        mConnectThread.start();
        setState(State.CONNECTING);
        return true;
    }

    protected synchronized boolean startConnectedThread(Closeable socket, Intent deviceParams) {
        // A null socket from connect() counts as missing hardware, and no thread is made.
        if (socket == null) {
            setState(State.HW_NOT_AVAILABLE);
            return false;
        }

        mConnectedThread = createConnectedThread(socket, deviceParams);

        if (mConnectedThread == null) {
            return false;
        }

        mConnectedThread.start();

        setState(State.CONNECTED);

        return true;
    }

    public synchronized void stopConnectThread() {
        if (mConnectThread != null) {
            mRequestCancelConnection = 1;
            try {
                // The flag is set first so the thread can end on its own; after at most 100 ms,
                // cancel() closes the socket anyway.
                mConnectThread.join(THREAD_WAIT_TIMEOUT_MS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            mConnectThread.cancel();
            mConnectThread = null;
        }
    }

    public synchronized void stopConnectedThread() {
        if (mConnectedThread != null) {
            // Waits up to 100 ms for the read loop to see the flag; a read blocked on no data will
            // not see it, so cancel() closes the connection either way.
            mRequestDisconnect = 1;
            try {
                mConnectedThread.join(THREAD_WAIT_TIMEOUT_MS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Here cancel() closes the connection and sets IDLE, so with the run loop's own close
            // the disconnect callbacks may fire twice.
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    private void helperCancelledConnectedThread() {
        setState(State.IDLE);
    }

    private void helperConnectCanceled() {
        setState(State.IDLE);
        mPlaybackServiceCallbacks.onConnectCanceled();
   }

    private void helperCloseConnectionError() {
        setState(State.IDLE);
        mPlaybackServiceCallbacks.onDisconnectFailure();
   }

    private void helperCloseConnectionSuccessful() {
        setState(State.IDLE);
        mPlaybackServiceCallbacks.onDisconnectSuccess();
    }

    private void helperConnectionFailed(IOException e) {
        INVARIANTS();

        // called by connect Thread.
        setState(State.IDLE);
        // invoke the connect failure callback
        mPlaybackServiceCallbacks.onConnectFailure();
    }

    private void helperConnectionLost() {
        setState(State.HANDLING_IO_ERROR);
        // call the connection lost callback
        mPlaybackServiceCallbacks.onConnectionLost();
    }

    private void helperIdleDisconnected() {
        setState(State.IDLE);
    }

    private void helperIoError(IOException e) {
        setState(State.HANDLING_IO_ERROR);
        mPlaybackServiceCallbacks.onIoFailure();
    }

    private static final boolean D = false;
    private static final int THREAD_WAIT_TIMEOUT_MS = 100;
    private static final String TAG = "StreamingServiceBase";

    protected abstract class ConnectThread extends Thread {
        private final Parcelable mmDevice;
        private final Intent mmDeviceParams;
        private Closeable mmSocket;

        public ConnectThread(Parcelable device, Intent deviceParams) {
            mmDevice = device;
            mmDeviceParams = deviceParams;
        }

        public void run() {
            setName(getName());

            // Make a connection
            try {
                // This is a blocking call and will only return on a
                // successful connection or an exception
                mmSocket = connect(mmDevice, mmDeviceParams);

                // A cancel that arrives while connect() blocks is seen here; the new socket is
                // then closed instead of handed on.
                if (mRequestCancelConnection == 0) {
                    // start the connected thread
                    startConnectedThread(mmSocket, mmDeviceParams);
                } else {
                    // connection was canceled meanwhile
                    if (mmSocket != null)
                        mmSocket.close();
                    helperConnectCanceled();
                }

            } catch (final IOException connectException) {

                // An IOException raised by a cancel, which closes the socket, counts as a cancel,
                // not a failure.
                if (1 == mRequestCancelConnection) {
                    helperConnectCanceled();
                } else {
                    // we were not to cancel
                    // something went wrong
                    helperConnectionFailed(connectException);

                    // shut down nicely
                    try {
                        if (mmSocket != null) {
                            mmSocket.close();
                        }
                    } catch (IOException e) {
                        Log.e(TAG,
                                "unable to close() socket during connection failure",
                                e);
                    }
                }
            }

            // The field is cleared under the outer lock once connect finishes, whatever the
            // outcome, so a new connect can start.
            synchronized (StreamingServiceBase.this) {
                mConnectThread = null;
            }
        }

        // Connect to the given device.
        protected abstract Closeable connect(Parcelable device, Intent deviceParams)
                throws IOException;

        protected void close(Parcelable device) {
        }

        protected void closeSocket() throws IOException {
            if (mmSocket != null) {
                mmSocket.close();
            }
        }

        public void cancel() {
            try {
                closeSocket();
            } catch (IOException e) {
                Log.e(TAG, "cancel()", e);
            }
        }
    }

    protected abstract class ConnectedThread extends Thread {
        protected final Closeable mmSocket;
        protected final InputStream mmInStream;
        protected final OutputStream mmOutStream;
        private static final String NO_MEANINGFUL = "N";
        private boolean mmConnected;
        private StringBuilder mmCommands;
        // guards mmCommands between addCommand and the read loop
        private final Object mmCommandsLock = new Object();

        /**
         * If getting a stream fails, its field stays null; run then reads nothing and the writes
         * throw NullPointerException.
         */
        public ConnectedThread(Closeable socket, Intent deviceParams) {
            mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            mmConnected = true;
            mmCommands = null;

            // Get the socket input and output streams
            try {
                tmpIn = getInputStream(socket);
                tmpOut = getOutputStream(socket);
            } catch (IOException e) {
                Log.e(TAG, "temp sockets not created", e);
            }

            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        protected abstract InputStream getInputStream(Closeable socket) throws IOException;

        protected abstract OutputStream getOutputStream(Closeable socket) throws IOException;

        /**
         * Commands are joined into one buffer with no separator; "ab" then "c" queues "abc".
         */
        public void addCommand(String cmd) {
            synchronized (mmCommandsLock) {
                if (mmCommands == null) {
                    mmCommands = new StringBuilder(cmd);
                } else {
                    mmCommands = mmCommands.append(cmd);
                }
            }
        }

        protected void closeStream() throws IOException {
            if (mmInStream != null) {
                mmInStream.close();
            }

            if (mmOutStream != null) {
                mmOutStream.close();
            }
        }

        protected void closeSocket() throws IOException {
            if (mmSocket != null) {
                mmSocket.close();
            }
        }

        /**
         * Both closes are tried even if the first fails; any failure picks onDisconnectFailure
         * over onDisconnectSuccess.
         */
        private void closeConnection() {
            boolean streamError = false;
            boolean socketError = false;

            try {
                closeStream();

            } catch (IOException e) {
                Log.e(TAG, "Error closing input stream.", e);
                e.printStackTrace();

                streamError = true;
                // keep trying
            }

            try {
                closeSocket();
            } catch (IOException e) {
                Log.e(TAG, "Error closing socket.", e);
                e.printStackTrace();

                socketError = true;
                // keep trying
            }

            if (streamError || socketError) {
                helperCloseConnectionError();
            } else {
                helperCloseConnectionSuccessful();
            }
        }

        /**
         * Closes the streams and socket without the disconnect callbacks, then sets
         * HANDLING_IO_ERROR and calls onIoFailure.
         */
        protected void onIoError(IOException e1) {
            try {
                closeStream();

            } catch (IOException e) {
                Log.e(TAG, "Error closing socket's input stream.", e);
                e.printStackTrace();
                // keep trying
            }

            try {
                closeSocket();
            } catch (IOException e) {
                Log.e(TAG, "Error closing socket.", e);
                e.printStackTrace();
                // keep trying
            }
            helperIoError(e1);
        }

        public void run() {
            final int KEEP_ALIVE_COUNT = 25; // loops between keep-alive bytes
            byte[] buffer = new byte[4096]; // buffer store for the stream

            IOException ioException = null;

            int bytes; // bytes returned from read()
            int keepAliveCount = KEEP_ALIVE_COUNT;

            // Tell listeners we are connected
            mPlaybackServiceCallbacks.onConnectSuccess();

            // Keep listening to the InputStream while connected
            while (mRequestDisconnect == 0) {
                // Each pass reads once, sends at most one queued command character or a keep-alive
                // byte, reports the data, then sleeps 20 ms; the loop exits on a disconnect
                // request, an IOException or an interrupt.
                try {
                    // Read from the InputStream
                    bytes = 0;

                    // ioException is set only just before the loop breaks, so it is always null
                    // here.
                    Assert.assertNull("ioException non-null and reused?",
                            ioException);

                    if (mmInStream != null) {
                        // read blocks until data arrives; at end of stream (-1) the loop ends and
                        // the connection is closed as a disconnect closes it. With no input
                        // stream, bytes stays 0 and onData still runs each pass.
                        bytes = mmInStream.read(buffer);
                        if (bytes < 0) {
                            break;
                        }
                    }

                    if (mKeepAlive) {
                        // time to handle a keep alive timer?
                        keepAliveCount--;
                        synchronized (mmCommandsLock) {
                            if (mmCommands != null && mmCommands.length() != 0) {
                                // Only the first queued character is written per pass; write(int)
                                // keeps its low 8 bits, so a queue of "AB" takes two passes.
                                mmOutStream.write(mmCommands.charAt(0)); // sends just 1 message
                                mmCommands = mmCommands.deleteCharAt(0);
                                // string empty? if yes reinit cmd = null
                                if (mmCommands.length() == 0) {
                                    mmCommands = null;
                                }
                                // Sending a command restarts the keep-alive countdown, so "N" is
                                // written only after 25 passes with nothing queued, about 500 ms of
                                // sleep plus read time.
                                keepAliveCount = KEEP_ALIVE_COUNT;
                            } else {
                                if (keepAliveCount <= 0) {
                                    mmOutStream.write(NO_MEANINGFUL.getBytes());
                                    keepAliveCount = KEEP_ALIVE_COUNT;
                                }
                            }
                        }
                    }
                    // Send the obtained bytes to the callback
                    mPlaybackServiceCallbacks.onData(buffer, bytes);

                    sleep(20);
                } catch (IOException e) {
                    // The exception is kept and handled after the loop, so the streams are closed
                    // on this thread and onIoFailure runs rather than the normal close callbacks.
                    // A read that fails because a requested disconnect closed the streams is no
                    // IO error.
                    if (mRequestDisconnect == 0) {
                        ioException = e;
                    }
                    break;
                } catch (final InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }

            // Cleared before the close callbacks run, so isConnected() reports false while they
            // run.
            mmConnected = false;

            if (ioException != null) {
                // handle the IO exception
                onIoError(ioException);
            } else {
                closeConnection();
            }

            // Locked on the outer object so this clear does not interleave with the synchronized
            // start and stop methods.
            synchronized (StreamingServiceBase.this) {
                mConnectedThread = null;
                // the IO error has been handled once this thread ends
                if (StreamingServiceBase.this.getState() == StreamingServiceBase.State.HANDLING_IO_ERROR) {
                    setState(StreamingServiceBase.State.IDLE);
                }
            }
        }

        public void cancel() {
            closeConnection();
            helperCancelledConnectedThread();
        }

        public boolean isConnected() {
            return mmConnected;
        }
    }

    /**
     * Per-state rules checked with JUnit asserts; any mismatch throws AssertionFailedError.
     */
    protected void INVARIANTS() {
        Assert.assertTrue(mPlaybackServiceCallbacks != null);

        final State st = getState();

        switch (st) {
            case NONE:
                // core object inited only
                Assert.assertTrue(mRequestDisconnect == 0);
                Assert.assertTrue(mConnectThread == null);
                Assert.assertTrue(mConnectedThread == null);
                break;

            case IDLE:
                Assert.assertTrue(mConnectThread == null);
                Assert.assertTrue(mConnectedThread == null);
                Assert.assertTrue(mRequestDisconnect == 0);
                break;

            case CONNECTING:
                Assert.assertTrue(mRequestDisconnect == 0);
                Assert.assertTrue(mConnectThread != null);
                Assert.assertTrue(mConnectedThread == null);
                break;
            case CONNECTED:
                Assert.assertTrue(mRequestDisconnect == 0);
                Assert.assertTrue(mConnectThread == null);
                break;
            case DISCONNECTING:
                Assert.assertTrue(0x01 == mRequestDisconnect);
                Assert.assertTrue(mConnectThread == null);
                break;
            case HW_NOT_AVAILABLE:
                // connect() gave no socket, so no connected thread was made
                Assert.assertTrue(mConnectThread == null);
                Assert.assertTrue(mConnectedThread == null);
                break;
            case HANDLING_IO_ERROR:
                // While an IO error is being handled, the connected thread must still be set.
                Assert.assertTrue(mConnectedThread != null);
                Assert.assertTrue(mConnectThread == null);
                break;
            default:
                Assert.assertTrue(false);
                break;
        }
    }

    public boolean isConnected() {
        if (mConnectedThread == null) {
            return false;
        } else
            return mConnectedThread.isConnected();
    }
}
