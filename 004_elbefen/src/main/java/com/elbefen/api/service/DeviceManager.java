package com.elbefen.api.service;

import android.content.Context;

import com.elbefen.api.utils.Constants;

import java.io.File;

/**
 * Interface of Device Management. which provide sets of method for Device operation.
 *
 */
class DeviceManager extends Device
{
    protected DeviceManager(Context context)
    {
        super(context);
    }

    /**
     * @return true if device is connected and data from data channel is valid.
     */
    public boolean isCurrentDataValid()
    {
        return isConnected() && !getBaseCallback().mIsMovement;
    }

    /**
     *
     * Return if device has movement. Returns false if device isn't connected.
     */
    public boolean isMovement()
    {
        if(isConnected())
        {
            return getBaseCallback().mIsMovement;
        }

        return false;
    }

    /**
     *
     * @return device battery state.
     */
    public Constants.BatteryState getBatteryState()
    {
        // UNKNOWN is returned whenever there is no connection, so an old battery reading is never
        // reported.
        if(!isConnected())
            return Constants.BatteryState.UNKNOWN;

        return getBaseCallback().mBatteryState;
    }

    /**
     * @param folder
     *              - Specify a folder location(hard drive), to which we can store the raw data.
     *              Ignored if null, empty or not a directory.
     */
    public void recordRawFile(String folder)
    {
        if(folder == null || folder.isEmpty())
            return;

        File baseFolder = new File(folder);
        if(baseFolder.isDirectory())
        {
            setRawFileFolder(folder);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
