/*
 * Gives the streaming base class a TCP transport. The host and port go into an Intent, either from
 * a "host:port" string or as separate values. The connect thread resolves the host and opens a
 * blocking Socket. The connected thread reads and writes through that socket's streams. The base
 * class builds both threads through the two factory methods and starts them in order.
 */
package com.elbefen.parser.datastream;

import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class TcpStreamingService extends StreamingServiceBase {

    protected static final String SERVICE_PARAM_HOST_ADDRESS = "svc_param_host_address";
    protected static final String SERVICE_PARAM_HOST_PORT = "svc_param_host_port";
    private static final String TAG = "TcpStreamingService";
    private static final boolean D = false;
    protected class TcpConnectedThread extends ConnectedThread {
        public TcpConnectedThread(Closeable socket, Intent deviceParams) {
            super(socket, deviceParams);
        }

        /**
         * A null or non-Socket handle gives a null stream, so the base read loop never reads and
         * passes a count of 0 to onData on each pass.
         */
        @Override
        protected InputStream getInputStream(Closeable socket) throws IOException {
            if (socket == null) {
                return null;
            }

            if (Socket.class.isInstance(socket) == false)
                return null;

            Socket tcpSocket = (Socket) socket;

            return tcpSocket.getInputStream();
        }

        /**
         * Returns null in the same cases as getInputStream.
         */
        @Override
        protected OutputStream getOutputStream(Closeable socket) throws IOException {
            if (socket == null) {
                return null;
            }

            if (Socket.class.isInstance(socket) == false)
                return null;

            Socket tcpSocket = (Socket) socket;

            return tcpSocket.getOutputStream();
        }

        @Override
        public void addCommand(String cmd) {
            super.addCommand(cmd);
        }

        /**
         * Shutting down input first means reads on this socket see end of stream. The output
         * stream is not closed here; it closes when closeSocket closes the Socket.
         */
        @Override
        protected void closeStream() throws IOException {
            if (mmSocket != null) {
                if (Socket.class.isInstance(mmSocket)) {
                    Socket tcpSocket = (Socket) mmSocket;

                    tcpSocket.shutdownInput();
                }
            }

            if (mmInStream != null) {
                mmInStream.close();
            }
        }

        /**
         * Only a Socket is closed, and closing it also closes both of its streams.
         */
        @Override
        protected void closeSocket() throws IOException {
            if (mmSocket != null) {
                if (Socket.class.isInstance(mmSocket)) {
                    Socket tcpSocket = (Socket) mmSocket;

                    tcpSocket.close();
                }
            }
        }
    }
    protected class TcpConnectThread extends ConnectThread {
        public TcpConnectThread(Parcelable device, Intent deviceParams) {
            super(device, deviceParams);
        }

        @Override
        protected Closeable connect(Parcelable device, Intent deviceParams)
                throws IOException {
            // If an extra is absent, the address comes back null and the port defaults to 0. This
            // is the case when an invalid connection string produced an empty Intent.
            String hostAddress = deviceParams.getStringExtra(SERVICE_PARAM_HOST_ADDRESS);
            final int hostPort = deviceParams.getIntExtra(SERVICE_PARAM_HOST_PORT, 0);

            // Create a new connection and return it
            // (This method will block until a connection is made or the connect times out)
            InetAddress serverAddr = InetAddress.getByName(hostAddress);

            // The constructor blocks until the connection is made. An IOException from it or from
            // the lookup reaches the base run(), which reports either a failed or a canceled
            // connection.
            return new Socket(serverAddr, hostPort);
        }
    }
    public TcpStreamingService( StreamingServiceCallbacks playbackServiceCallbacks, String hostAddress, int hostPort) {
        super(playbackServiceCallbacks, paramsToIntent(hostAddress, hostPort));
    }

    public TcpStreamingService( StreamingServiceCallbacks playbackServiceCallbacks, String connectionString) {
        super(playbackServiceCallbacks, paramsToIntent(connectionString));
    }

    protected static Intent paramsToIntent(String connectionString)
    {
        Intent intent = new Intent();
        String[] hostAndPortString = connectionString.split("\\:");

        if( hostAndPortString == null || hostAndPortString.length < 2 )
        {
            Log.e(TAG, "Connection string invalid!");
            return intent;
        }

        String hostAddress = hostAndPortString[0];
        int hostPort = Integer.parseInt(hostAndPortString[1]);

        intent.putExtra(SERVICE_PARAM_HOST_ADDRESS, hostAddress );
        intent.putExtra(SERVICE_PARAM_HOST_PORT, hostPort );
        return intent;
    }

    protected static Intent paramsToIntent(String hostAddress, int hostPort)
    {
        Intent intent = new Intent();
        intent.putExtra(SERVICE_PARAM_HOST_ADDRESS, hostAddress );
        intent.putExtra(SERVICE_PARAM_HOST_PORT, hostPort );
        return intent;
    }

    /**
     * Called by startConnectThread for each connect request, so each attempt gets a fresh thread.
     */
    @Override
    protected ConnectThread createConnectThread(Parcelable device,
            Intent deviceParams) {
        return new TcpConnectThread(device, deviceParams);
    }

    @Override
    protected ConnectedThread createConnectedThread(Closeable socket,
            Intent deviceParams) {
        return new TcpConnectedThread(socket, deviceParams);
    }

    /**
     * Validates the connection string
     */
    public static boolean isConnectionStringValid( String connectionString ) {
        if( connectionString == null ) return false;
        if( connectionString.length() == 0 ) return false;

        return connectionString.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\b:\\b\\d{1,5}");
    }
}
