/*
 * Extends Bluetooth with device identification for the current device type. Bonded devices are
 * filtered by a "TPS" or "EVU" name prefix chosen from mDevType. Display names drop a leading "TPS
 * " or "EVU ". Name and MAC lookups scan the bonded devices again on each call. File-simulator
 * types report a fixed label in place of a Bluetooth name or address.
 */
package com.elbefen.api.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.elbefen.api.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class BluetoothManager extends Bluetooth {
    protected Constants.DeviceType mDevType;
    protected BluetoothDevice mBTDevice;
    // Indexed by Constants.DeviceType ordinal
    private final String [] DEV_PREFIX = {
            null,
            "TPS",
            null,
            "EVU",
            null
    };

    /**
     * Uses the same ordinal layout as DEV_PREFIX, but each prefix ends with a space, so "tps 12ab"
     * becomes "12AB" while "TPS12AB" is left unchanged.
     */
    private final String [] REDUNDANT_DEV_PREFIX = {
            null,
            "TPS ",
            null,
            "EVU ",
            null
    };

    /**
     * getDeviceMacAddress also returns this label for file types, so that value is not a real
     * address.
     */
    private final String FILE_SIMULATOR_NAME = "File Simulator";

    protected BluetoothManager(Context ctx) {
        super(ctx);
        mDevType = Constants.DeviceType.TTL_UNKNOWN;
        mBTDevice = null;
    }

    public String getDeviceName(){
        // File types return the simulator label even when mBTDevice is set. Other types return
        // null until a device is assigned.
        return (mDevType == Constants.DeviceType.TTL_FILE_EVU || mDevType == Constants.DeviceType.TTL_FILE_TPS
                ? FILE_SIMULATOR_NAME
                : (mBTDevice != null ? getFriendlyDeviceName(mBTDevice.getName()) : null));
    }

    public String getDeviceMacAddress(){
        return (mDevType == Constants.DeviceType.TTL_FILE_EVU || mDevType == Constants.DeviceType.TTL_FILE_TPS
                ? FILE_SIMULATOR_NAME
                : (mBTDevice != null ? mBTDevice.getAddress() : null));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected List<BluetoothDevice> loadPairedDevice() {
        List<BluetoothDevice> pairedDevices = new ArrayList<BluetoothDevice>();
        // Queries the adapter's bonded set on every call, so the result reflects current pairings.
        // The list order follows that set's iteration order.
        Set<BluetoothDevice> btDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();

        for (BluetoothDevice bt : btDevices){
            if (isTtlDevice(bt.getName()))
                pairedDevices.add(bt);
        }

        return pairedDevices;
    }

   public List<String> getDeviceNameList() {
        List<String> devList = new ArrayList<String>();

        for (BluetoothDevice bt : loadPairedDevice()) {
            devList.add(getFriendlyDeviceName(bt.getName()));
        }

        return devList;
    }

    public String getMacAddressByName(String name) {
        if (name == null || name.isEmpty())
            return null;

        for (BluetoothDevice bt : loadPairedDevice()){
            // Matches by case-insensitive substring of the raw Bluetooth name, and the first match
            // wins. For example, the friendly name "1234" matches "TPS 1234", and so would "12".
            if (bt.getName().toUpperCase().contains(name.toUpperCase()))
                return bt.getAddress();
        }

        return null;
    }

    public String getDeviceNameByMac(String mac){
        if (mac == null || mac.isEmpty())
            return null;

        for (BluetoothDevice bt : loadPairedDevice())
            if (bt.getAddress().equalsIgnoreCase(mac))
                return getFriendlyDeviceName(bt.getName());

        return null;
    }

    private boolean isTtlDevice(String name){

        // If the type is unknown, a name containing any non-null prefix is accepted. TPS and
        // file-TPS types need "TPS", EVU types need "EVU", and any other type accepts every name.
        if (mDevType == Constants.DeviceType.TTL_UNKNOWN) {
            for (int i = 0; i < DEV_PREFIX.length; i++) {
                if (DEV_PREFIX[i] != null && !DEV_PREFIX[i].isEmpty() && name.toUpperCase().contains(DEV_PREFIX[i]))
                    return true;
            }
            return false;
        } else if (mDevType == Constants.DeviceType.TTL_TPS || mDevType == Constants.DeviceType.TTL_FILE_TPS) {
            // Indexes DEV_PREFIX by enum ordinal, so the array order must follow DeviceType's
            // declaration order or this picks a null or wrong prefix.
            int i = Constants.DeviceType.TTL_TPS.ordinal();
            if (name.toUpperCase().contains(DEV_PREFIX[i]))
                return true;
            else
                return false;
        } else if (mDevType == Constants.DeviceType.TTL_EVU || mDevType == Constants.DeviceType.TTL_FILE_EVU) {
            int i = Constants.DeviceType.TTL_EVU.ordinal();
            if (name.toUpperCase().contains(DEV_PREFIX[i]))
                return true;
            else
                return false;
        }

        return true;
    }

    private String getFriendlyDeviceName(String OrgName) {
        String name = OrgName;

        for (int i = 0; i < REDUNDANT_DEV_PREFIX.length; i++)
            if(REDUNDANT_DEV_PREFIX[i] != null && !REDUNDANT_DEV_PREFIX[i].isEmpty()) {
                // A name that matches is uppercased and stripped; a name that does not match keeps
                // its original case and is only trimmed at return.
                if (name.toUpperCase().startsWith(REDUNDANT_DEV_PREFIX[i]))
                    name = name.toUpperCase().replaceFirst(REDUNDANT_DEV_PREFIX[i], "").trim();
            }

        return name.trim();
    }
}
