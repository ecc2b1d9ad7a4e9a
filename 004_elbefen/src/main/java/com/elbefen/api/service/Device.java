package com.elbefen.api.service;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;

import com.elbefen.android.framework.SessionConfigurationParameters;
import com.elbefen.android.framework.TpsDataChannel.TpsDataWrapper;
import com.elbefen.api.listener.BTEnableListener;
import com.elbefen.api.listener.DeviceStateChangeListener;
import com.elbefen.api.utils.Constants;
import com.elbefen.api.utils.Constants.DeviceStatus;
import com.elbefen.api.utils.Constants.DeviceType;
import com.elbefen.api.utils.DataFileManager;
import com.elbefen.parser.DetectionMode;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Class which main responsibility is to make connection with device.
 * It doesn't handle any device calibration process.
 *
 */
class Device extends BluetoothManager implements DeviceStateChangeListener
{
    /**
     * Lets a subclass see each new TpsDataWrapper as soon as a connect attempt creates it, before
     * the connection is started.
     */
    protected interface CustomDataWrapperCB
    {
        void setDataWrapperCB(TpsDataWrapper dataWrapper);
    }

    private DataWrapperCallback mTtlCallbacks = null;         // TPS parser callback
    private TpsDataWrapper mTtlDataWrapper = null;            // TPS data wrapper
    private CustomDataWrapperCB mDataWrapperCB = null;        // Implementation wrapper callback
    private String mRawFileFolder;                            // Contains the folder location where raw data files will be recorded
    private String mStreamingURL;                             // contains Bluetooth or Usb address.
    private boolean mIsRecordingRawFile;                      // if need to record data into raw file
    private String mLastConnectedDev;                         // last device name which we connect to.
    private ListenerManager mListener;                        // most generic listener

    protected Device(Context context)
    {
        super(context);

        this.mRawFileFolder = null;
        this.mStreamingURL = null;
        this.mIsRecordingRawFile = false;
        this.mLastConnectedDev = null;
        mListener = new ListenerManager();
    }

    /**
     * open Bluetooth connection with street TPS device.
     *
     * @param btAddr
     *          - MAC address of device to which we want to connect
     * @param cl
     *          - DeviceStatusChangeListener
     */
    public void connect(final String btAddr, DeviceStateChangeListener cl)
    {
        // A file needs no radio, so only Bluetooth types are checked. With a null listener the
        // check is skipped and the call goes on.
        if(!isBTEnabled() && cl != null && mDevType != DeviceType.TTL_FILE_EVU && mDevType != DeviceType.TTL_FILE_TPS)
        {
            cl.onDeviceStateChange(DeviceStatus.BLUETOOTH_DISABLED, null);
            return;
        }

        if(btAddr == null || btAddr.isEmpty())
        {
            if(cl != null)
                cl.onDeviceStateChange(DeviceStatus.CONNECT_FAILURE, null);
            return;
        }

        // Only one caller listener is kept per connect attempt; listeners from the previous
        // attempt are dropped first.
        mListener.reset();
        mListener.registerListener(cl);

        // no need to check BT for connecting UTL file.
        if(mDevType == DeviceType.TTL_FILE_EVU || mDevType == DeviceType.TTL_FILE_TPS)
        {
            mStreamingURL = btAddr;
            new ConnectTtlDeviceTask().start();
            return;
        }

        // connectDevice runs only from the enable callback, so nothing is attempted until
        // Bluetooth reports it is on.
        enableBT(new BTEnableListener()
        {
            @Override
            public void onBTEnabled()
            {
                connectDevice(btAddr);
            }
        });
    }

    /**
     * The address must belong to an already paired device. The match ignores case, so "aa:bb"
     * matches "AA:BB", and the device's own address is streamed from. If nothing matches, every
     * registered listener gets CONNECT_FAILURE.
     */
    private void connectDevice(final String btAddr)
    {
        // find the Bluetooth Device first.
        List<BluetoothDevice> btDeviceList = loadPairedDevice();

        for(BluetoothDevice device : btDeviceList)
        {
            if(device.getAddress().equalsIgnoreCase(btAddr))
            {
                mBTDevice = device;
                mStreamingURL = device.getAddress();
                new ConnectTtlDeviceTask().start();
                return;
            }
        }

        onDeviceStateChange(DeviceStatus.CONNECT_FAILURE, null);
    }

    /**
     * Implementation could use this method to keep track of current wrapper in use.
     *
     * @param cb
     * @see CustomDataWrapperCB
     */
    protected void setCustomDataWrapperCB(CustomDataWrapperCB cb)
    {
        this.mDataWrapperCB = cb;
    }

    /**
     * Runs the connect on its own thread, because connectAndStartRecording is started from here
     * and not from the caller's thread. Each run replaces the callback and wrapper fields from any
     * earlier attempt.
     */
    private class ConnectTtlDeviceTask extends Thread
    {
        @Override
        public void run()
        {
            if(mStreamingURL == null)
                return;

            DetectionMode dm;
            // Known types pin the parser to one detection mode. TTL_UNKNOWN and any other type use
            // AUTO, so the parser reports the device later through onDeviceDetected.
            switch (mDevType)
            {
                case TTL_TPS:
                case TTL_FILE_TPS:
                    dm = DetectionMode.TPS;
                    break;

                case TTL_EVU:
                case TTL_FILE_EVU:
                    dm = DetectionMode.EVU_EEG;
                    break;

                default:
                    dm = DetectionMode.AUTO;
                    break;
            }

            mTtlCallbacks = new DataWrapperCallback();
            mTtlDataWrapper = new TpsDataWrapper(mContext, mTtlCallbacks, mTtlCallbacks, dm);
            // The custom callback runs before battery monitoring and the state listener are set
            // up, so it can register its own parser callbacks before any data flows.
            if(mDataWrapperCB != null)
                mDataWrapperCB.setDataWrapperCB(mTtlDataWrapper);

            mTtlDataWrapper.registerBatteryLevelMonitorCallback(mTtlCallbacks);
            // State changes from the wrapper come back through this object's onDeviceStateChange,
            // which fans them out to the registered listeners.
            mTtlCallbacks.setDeviceStateChangeListener(getBaseService());

            // The default folder is written back into the field, so later connects reuse it. Raw
            // data is written only when mIsRecordingRawFile is set.
            if(mRawFileFolder == null)
            {
                // Store in default directory
                mRawFileFolder = DataFileManager.getFmkBaseFolder();
            }

            File recordingFolder = new File(mRawFileFolder);
            SessionConfigurationParameters scp = new SessionConfigurationParameters();
            // A duration of -1 is passed so the session has no set length.
            scp.setSessionDuration(-1);
            mTtlDataWrapper.copySessionConfigParameters(scp);

            mTtlDataWrapper.connectAndStartRecording(mStreamingURL, recordingFolder, mIsRecordingRawFile);
        }
    }

    /*
    * If device is not connected successfully, simple return and leave control to applications.
    */
    public boolean isConnected()
    {
        // Before the first connect attempt there is no callback, so this reports not connected.
        if (mTtlCallbacks != null)
        {
            return mTtlCallbacks.getConnectionStatus() == DeviceStatus.CONNECT_SUCCESS;
        }

        return false;
    }

    /**
     * Set folder location for storing rawFiles.
     */
    protected void setRawFileFolder(String folder)
    {
        this.mRawFileFolder = folder;
        this.mIsRecordingRawFile = true;
    }

    /**
     * The device name is saved even when not connected, so a later DISCONNECTED event can still
     * report which device it was.
     */
    public void disconnect()
    {
        if (isConnected() && mTtlDataWrapper != null)
        {
            mTtlDataWrapper.requestDeviceDisconnect();
        }

        mLastConnectedDev = getDeviceName();
    }

    /**
     * Detaches the wrapper callback and drops every listener, so no further events reach the old
     * listeners.
     */
    private void resetOnDisconnect()
    {
        if(mTtlCallbacks != null)
            mTtlCallbacks.setDeviceStateChangeListener(null);

        mListener.reset();
    }

    protected TpsDataWrapper getDataWrapper()
    {
        return mTtlDataWrapper;
    }

    protected DataWrapperCallback getBaseCallback()
    {
        return mTtlCallbacks;
    }

    protected ListenerManager getListenerManager()
    {
        return mListener;
    }

    /*
     * Forwards device state changes to all registered listeners.
     */
    @Override
    public void onDeviceStateChange(DeviceStatus endStatus, Bundle extra)
    {
        // The listeners are copied first, so a listener may register or unregister during the
        // callback without changing this loop.
        Set<DeviceStateChangeListener> listener = mListener.getDeviceStateChangeListener();
        if(listener == null || listener.size() == 0)
            return;

        Set<DeviceStateChangeListener> currentList = new HashSet<>(listener.size());
        currentList.addAll(listener);

        // Update session info to extra bundle, so that client can reference it
        if (extra == null)
        {
            extra = new Bundle();
        }

        // For DISCONNECTED the name saved in disconnect() is used, because getDeviceName() may no
        // longer give it by then.
        if(endStatus == DeviceStatus.DISCONNECTED)
        {
            extra.putString(Constants.TTL_DEVICE_NAME, getLastConnectedDevName());
        }
        else
        {
            extra.putString(Constants.TTL_DEVICE_NAME, getDeviceName());
        }

        // NOTE since application can access the BaseDevice object inside onDeviceStateChange(..) method, need to make sure that
        // getDeviceName() return a meaningful name. So we place this statement here.
        for(DeviceStateChangeListener cb : currentList)
        {
            cb.onDeviceStateChange(endStatus, extra);
        }

        // The reset happens after the listeners have been told, so they still receive the
        // DISCONNECTED event itself.
        if(endStatus == DeviceStatus.DISCONNECTED)
            resetOnDisconnect();
    }

    /**
     * The saved name is read once and then cleared, so a second DISCONNECTED falls back to
     * getDeviceName().
     */
    private String getLastConnectedDevName()
    {
        if(mLastConnectedDev != null)   // we use the stored device name, stored during calling disconnect(),
                                        // that is to make sure APP client can know which device name is associated with DISCONNECTED cb
        {
            String temp = mLastConnectedDev;
            mLastConnectedDev = null;
            return temp;
        }

        return getDeviceName();
    }

    @Override
    protected void onDestroy()
    {
        // The parent is destroyed before disconnect() runs here.
        super.onDestroy();
        disconnect();
        resetOnDisconnect();
    }

    private Device getBaseService()
    {
        return this;
    }

}
