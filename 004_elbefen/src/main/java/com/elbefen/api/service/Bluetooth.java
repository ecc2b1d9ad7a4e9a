/*
 * Wraps the default Bluetooth adapter and reports when it turns on. The constructor registers a
 * receiver for adapter state changes. enableBT stores a one-shot listener and either asks the
 * adapter to enable or, if it is already on, calls the listener at once. onDestroy must be called
 * to unregister the receiver that the constructor registered.
 */
package com.elbefen.api.service;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.elbefen.api.listener.BTEnableListener;

class Bluetooth {
    protected Context mContext;

    private BTEnableListener mBTListener;
    private BluetoothAdapter mBTAdapter;

    /**
     * Only STATE_ON does anything. The stored listener is cleared after it is called, so each
     * enableBT call produces at most one onBTEnabled.
     */
    private final BroadcastReceiver mBTReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // If the extra is missing, ERROR is used, which matches no case and is ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        break;
                    case BluetoothAdapter.STATE_ON:
                        if (mBTListener != null) {
                            mBTListener.onBTEnabled();
                            mBTListener = null;
                        }
                        break;
                }
            }
        }
    };

    protected Bluetooth(Context ctx) {
        mContext = ctx;
        // Every later call on mBTAdapter assumes the device has Bluetooth, because
        // getDefaultAdapter returns null when it does not.
        mBTAdapter = BluetoothAdapter.getDefaultAdapter();
        mBTListener = null;

        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        mContext.registerReceiver(mBTReceiver, filter);
    }

    public void enableBT(BTEnableListener btListener) {
        // Replaces any listener still waiting from an earlier call; that earlier listener is never
        // called.
        mBTListener = btListener;
        if (!mBTAdapter.isEnabled())
            mBTAdapter.enable();
        else if (mBTListener != null) {
            mBTListener.onBTEnabled();
            mBTListener = null;
        }

    }

    public boolean isBTEnabled() {
        return (mBTAdapter.isEnabled());
    }

    protected void onDestroy() {
        mContext.unregisterReceiver(mBTReceiver);
    }

}
