/*
 * Turns callbacks from the TPS data channel, the epoch stats manager and the battery monitor into
 * DeviceStateChangeListener calls. It tracks connection status, a movement flag and battery state.
 * Connection changes are de-duplicated, so repeating the current status sends no second notice.
 * State is still updated while no listener is set, and the notice is then skipped. Session, epoch
 * and file callbacks are accepted but have no effect.
 */
package com.elbefen.api.service;

import android.os.Bundle;

import com.elbefen.android.framework.TpsDataChannel.TpsDataWrapperCallbacks;
import com.elbefen.api.listener.DeviceStateChangeListener;
import com.elbefen.api.utils.Constants;
import com.elbefen.parser.BatteryChargeState;
import com.elbefen.parser.BatteryLevelMonitorCallback;
import com.elbefen.tools.epochStats.EpochStatsManagerCB;

import java.io.IOException;

final class DataWrapperCallback implements TpsDataWrapperCallbacks, EpochStatsManagerCB, BatteryLevelMonitorCallback {
    /**
     * True between the start and end of a motion event; any connection loss also clears it.
     */
    protected boolean mIsMovement;

    /**
     * Starts as DISCONNECTED, so an onDisconnectSuccess before any connection produces no notice.
     */
    private Constants.DeviceStatus mConnectionStatus = Constants.DeviceStatus.DISCONNECTED;

    protected Constants.BatteryState mBatteryState = Constants.BatteryState.UNKNOWN;

    private DeviceStateChangeListener mDevStateChangeCB;

    protected void setDeviceStateChangeListener(DeviceStateChangeListener cb) {
        mDevStateChangeCB = cb;
    }

    protected Constants.DeviceStatus getConnectionStatus() {
        return mConnectionStatus;
    }

    protected DataWrapperCallback() {
        mDevStateChangeCB = null;
        mIsMovement = false;
    }

    @Override
	public void onSessionStarted() {
	}

	@Override
	public void onSessionEpochStarted(int epochId) {	
	}

	@Override
	public void onSessionEpochFinished(int epochId) {
	}

	@Override
	public void onSessionFinished() {
	}

	@Override
	public void onSessionBaselineReset() {
		
	}

	@Override
	public void onConnectCanceled() {

	}

	public void onBatteryChargeStateChanged(BatteryChargeState newState) {
        // Maps by ordinal, so BatteryState must list its states in BatteryChargeState's order and
        // have at least as many. For example, charge state ordinal 2 becomes values()[2], and a
        // shorter BatteryState enum throws ArrayIndexOutOfBoundsException.
        mBatteryState = Constants.BatteryState.values()[newState.ordinal()];
        if (mDevStateChangeCB != null) {
            Bundle extra = new Bundle();
            // The Bundle key is the string "BATTERY_STATE_CHANGE" and the value is the
            // BatteryState ordinal, which a listener must map back through values().
            extra.putInt(Constants.DeviceStatus.BATTERY_STATE_CHANGE.name(), mBatteryState.ordinal());
            mDevStateChangeCB.onDeviceStateChange(Constants.DeviceStatus.BATTERY_STATE_CHANGE, extra);
        }
	}

	@Override
	public void onMotionDetectEventStarted(int point) {
		mIsMovement = true;
		if (mDevStateChangeCB != null)
			mDevStateChangeCB.onDeviceStateChange(Constants.DeviceStatus.MOVEMENT_START, null);
	}

	@Override
	public void onMotionDetectEventEnded() {
		mIsMovement = false;
        if (mDevStateChangeCB != null)
            mDevStateChangeCB.onDeviceStateChange(Constants.DeviceStatus.MOVEMENT_STOP, null);
	}

	@Override
	public void onConnectSuccess() {
        // A second success while already connected is ignored.
        if (mConnectionStatus == Constants.DeviceStatus.CONNECT_SUCCESS)
            return;
        mConnectionStatus = Constants.DeviceStatus.CONNECT_SUCCESS;
        if (mDevStateChangeCB != null)
            mDevStateChangeCB.onDeviceStateChange(Constants.DeviceStatus.CONNECT_SUCCESS, null);
	}

	@Override
	public void onConnectFailure(SESSION_CONNECTION_FAILURE_REASON reason) {
		lostConnection(Constants.DeviceStatus.CONNECT_FAILURE);
	}

	@Override
	public void onConnectionLost() {

	}

	@Override
	public void onDisconnectSuccess() {
        lostConnection(Constants.DeviceStatus.DISCONNECTED);
	}

	@Override
	public void onDisconnectFailure() {

	}

	@Override
	public void onIoFailure() {
		// Reports the same status as onDisconnectSuccess, so whichever of the two comes second is
		// suppressed.
		lostConnection(Constants.DeviceStatus.DISCONNECTED);
	}
	
	private void lostConnection(Constants.DeviceStatus status) {
        // Example: after CONNECT_SUCCESS, onConnectFailure notifies CONNECT_FAILURE, then
        // onDisconnectSuccess notifies DISCONNECTED, and a later onIoFailure is dropped. A later
        // onConnectSuccess notifies again because the status differs.
        if (mConnectionStatus == status)
            return;
        mConnectionStatus = status;
        mIsMovement = false;
        if (mDevStateChangeCB != null)
            mDevStateChangeCB.onDeviceStateChange(mConnectionStatus, null);
	}

	@Override
	public void onDeviceWaitInfoTimeout() {

	}

	public void onSessionTerminatingStepUpdate(String message) {

	}

	public void onSessionFileCreateSuccess() {

	}

	public void onSessionFileCreateFailure(
			SESSION_CREATION_FAILURE_REASON reason) {

	}

	public void onSessionFileCreateFailure(IOException e) {

	}

	public void onSessionFileCloseSuccess() {

	}

	public void onSessionFileCloseFailure() {

	}

	public void onSessionFileWriteFailure() {

	}

}
