/*
 * Chooses an EVU or TPS service adapter from the device type and forwards parser channel data and
 * connect or disconnect changes to it; the base class then notifies the registered listeners. The
 * type comes from the constructor or, when it is TTL_UNKNOWN, from the parser's first detection.
 * In that case onDeviceDetected sets the type, wires the new adapter and sends DEVICE_READY. The
 * constructor registers this object as the wrapper callback, so each TpsDataWrapper built by the
 * connect task passes through setDataWrapperCB.
 */
package com.elbefen.api.service;

import android.content.Context;
import android.os.Bundle;

import com.elbefen.android.framework.TpsDataChannel.TpsDataWrapper;
import com.elbefen.api.utils.Constants.DeviceStatus;
import com.elbefen.api.utils.Constants.DeviceType;
import com.elbefen.parser.DetectionMode;
import com.elbefen.parser.TpsParserCallbacks;

import static com.elbefen.api.utils.Constants.DeviceStatus.CONNECT_SUCCESS;
import static com.elbefen.api.utils.Constants.DeviceStatus.DEVICE_READY;
import static com.elbefen.api.utils.Constants.DeviceStatus.DISCONNECTED;

public final class DeviceService
        extends BaseService
        implements TpsParserCallbacks, Device.CustomDataWrapperCB
{
    private ServiceAdapter mServiceAdapter = null;

    public DeviceService(Context context)
    {
        super(context);
        // Must be set before any connect, since the connect task hands its new data wrapper to
        // this callback only when one is set.
        setCustomDataWrapperCB(this);
    }

    public DeviceService(Context context, DeviceType devType)
    {
        this(context);
        setDeviceType(devType);
    }

    /**
     * @param type DeviceType
     */
    private void setDeviceType(DeviceType type)
    {
        // Null and any other type, such as TTL_UNKNOWN, leave both mDevType and the adapter
        // unchanged.
        if(type == null)
            return;

        switch(type)
        {
            case TTL_EVU:
            case TTL_FILE_EVU:
                mDevType = type;
                mServiceAdapter = new EvuService(this);
                break;

            case TTL_TPS:
            case TTL_FILE_TPS:
                mDevType = type;
                mServiceAdapter = new TpsService(this);
                break;

            default:
        }
    }

    /**
     * @param type DeviceType
     * @return  ServiceAdapter reference
     */
    public ServiceAdapter getServiceAdapter(DeviceType type)
    {
        // The adapter is returned only when its class matches the requested family. For example,
        // an EvuService with TTL_TPS requested gives null.
        if(mServiceAdapter == null || type == null)
            return null;

        switch(type)
        {
            case TTL_TPS:
            case TTL_FILE_TPS:
                return mServiceAdapter instanceof TpsService ? mServiceAdapter : null;
            case TTL_EVU:
            case TTL_FILE_EVU:
                return mServiceAdapter instanceof EvuService ? mServiceAdapter : null;

        }

        return null;
    }


    @Override
    public boolean isCurrentDataValid()
    {
        // Needs a connection, no movement and an adapter reporting normal status. With no adapter
        // the result is always false.
        if (super.isCurrentDataValid() && (mServiceAdapter != null) && mServiceAdapter.isStatusNormal())
        {
            return true;
        }

        return false;
    }

    @Override
    public void setDataWrapperCB(TpsDataWrapper dataWrapper)
    {
        // This is registered even without an adapter, so onDeviceDetected can still arrive when
        // the type is auto-detected.
        dataWrapper.registerParserCallback(this);
        if (mServiceAdapter != null)
        {
            mServiceAdapter.setDataWrapperCB(dataWrapper);
        }
    }


    ///////////////////////////////////////////////////////////////
    //                       private method
    ///////////////////////////////////////////////////////////////

    private boolean isFileStreaming()
    {
        return mDevType == DeviceType.TTL_FILE_EVU || mDevType == DeviceType.TTL_FILE_TPS;
    }

    /**
     * Keeps the file or live kind of the current mDevType. Called from onDeviceDetected while
     * mDevType is TTL_UNKNOWN, so mode TPS yields TTL_TPS.
     */
    private DeviceType getCorrespondingDeviceType(DetectionMode mode)
    {
        switch(mode)
        {
            case TPS:
                return isFileStreaming() ? DeviceType.TTL_FILE_TPS : DeviceType.TTL_TPS;
            case EVU_EEG:
                return isFileStreaming() ? DeviceType.TTL_FILE_EVU : DeviceType.TTL_EVU;
            default:
                return DeviceType.TTL_UNKNOWN;
        }
    }

    /**
     * @param deviceType DeviceType; file types are reported as TTL_TPS or TTL_EVU
     */
    private void notifyDeviceReady(DeviceType deviceType)
    {
        // File types are collapsed, so listeners only see TTL_TPS or TTL_EVU. Any other type
        // reports nothing.
        switch(deviceType)
        {
            case TTL_TPS:
            case TTL_FILE_TPS:
                deviceType = DeviceType.TTL_TPS;
                break;

            case TTL_EVU:
            case TTL_FILE_EVU:
                deviceType = DeviceType.TTL_EVU;
                break;

            default:
                return;

        }

        Bundle extra = new Bundle();
        // The key is the status name and the value is the ordinal of the collapsed type.
        extra.putInt(DEVICE_READY.name(), deviceType.ordinal());

        onDeviceStateChange(DEVICE_READY, extra);
    }

    ///////////////////////////////////////////////////////////////
    //                   TpsParserCallbacks
    ///////////////////////////////////////////////////////////////

    @Override
    public void onDeviceDetected(DetectionMode mode)
    {
        // Only detect device once during connecting process.
        if (mDevType != DeviceType.TTL_UNKNOWN)
            return;

        DeviceType currentType = getCorrespondingDeviceType(mode);
        // This returns on an undetectable mode, so the type stays TTL_UNKNOWN and later detections
        // can still set it.
        if (currentType == DeviceType.TTL_UNKNOWN || currentType == mDevType)
            return;

        setDeviceType(currentType);
        if (mServiceAdapter != null)
        {
            // The adapter only exists from this point, so it is wired to the wrapper and told of
            // the connection here rather than through onDeviceStateChange.
            mServiceAdapter.registerDataWrapperCB();
            mServiceAdapter.onConnectSuccess();
        }

        notifyDeviceReady(currentType);
    }

    @Override
    public void onDeviceStateChange(DeviceStatus endStatus, Bundle extra)
    {
        // The adapter reacts before the listeners. After a DISCONNECTED the base class then clears
        // the listeners.
        if (mServiceAdapter != null)
        {
            if (endStatus == CONNECT_SUCCESS)
                mServiceAdapter.onConnectSuccess();
            else if (endStatus == DISCONNECTED)
                mServiceAdapter.onDisconnect();
        }

        super.onDeviceStateChange(endStatus, extra);
    }

    @Override
    public void onSyncLost() {}

    @Override
    public void onSyncFound() {}

    @Override
    public void onPacketCompleted() {}

    public void onUnitLockedDown() {}

    public void onDataGap(long lastSeqNum, long currentSeqNum) {}

    @Override
    public void onChannelData(short channelIndex, double channelData)
    {
        // Channel data is dropped while no adapter exists, for example before an auto-detected
        // type is known.
        if (mServiceAdapter != null)
            mServiceAdapter.onChannelData(channelIndex, channelData);
    }
}
