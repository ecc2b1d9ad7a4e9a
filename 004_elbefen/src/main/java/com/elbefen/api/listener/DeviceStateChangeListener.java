package com.elbefen.api.listener;

import android.os.Bundle;

import com.elbefen.api.utils.Constants;

/**
 * Interface definition for a callback to be invoked when device state is changed.
 *
 */
public interface DeviceStateChangeListener
{
	/**
	 * Called when device state is changed.
	 * <p>
	 * <p>method can be invoked when device state such as MOVEMENT_START, MOVEMENT_STOP, CONNECT_SUCCESS, CONNECT_FAILURE, DISCONNECTED and BATTERY_STATE_CHANGE etc. are available
	 * @param DeviceStatus bState
	 * @param Bundle extra
	 * @return void

	 */
	public void onDeviceStateChange(Constants.DeviceStatus bState, Bundle extra);
}
