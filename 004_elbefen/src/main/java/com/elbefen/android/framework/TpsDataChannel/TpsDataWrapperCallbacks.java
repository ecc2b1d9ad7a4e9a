/*
 * Declares the notifications a host implements to follow a device connection, the session file
 * lifecycle and motion-detect events. Two nested enums give the reason for a connection failure or
 * a session-creation failure. Every method returns void, so any detail reaches the host only
 * through the argument.
 */
package com.elbefen.android.framework.TpsDataChannel;

import java.io.IOException;

public interface TpsDataWrapperCallbacks {

	 /**
	  * Values passed to `onConnectFailure`.
	  */
	 public enum SESSION_CONNECTION_FAILURE_REASON {
		BLUETOOTH_NOT_AVAILABLE,
		BLUETOOTH_NOT_ENABLED,
		BLUETOOTH_REMOTE_DEVICE_NOT_ANSWERING ,
		BLUETOOTH_REMOTE_DEVICE_REFUSED_CONNECTION
	 }
	
	 /**
	  * Reasons a new session could not be created, covering external storage, temporary space,
	  * session folders, Bluetooth pairing and both battery levels. `NONE` stands for no error.
	  */
	 public enum SESSION_CREATION_FAILURE_REASON {
		NONE,
		ERR_EXTERNAL_MEDIA_NOT_AVAILABLE, 
		ERR_NO_WRITE_ACCESS_TO_EXTERNAL_MEDIA,
		ERR_NOT_ENOUGH_SPACE_ON_EXTERNAL_MEDIA ,
		ERR_NOT_ENOUGH_SPACE_IN_TEMP ,
		ERR_SESSIONS_FOLDER_NOT_CREATED ,
		ERR_FAILED_TO_CREATE_NEW_SESSION_FOLDER ,
		ERR_BLUETOOTH_NOT_AVAILABLE,
		ERR_BLUETOOTH_NOT_ENABLED,
		ERR_NO_PAIRED_DEVICE_FOUND,
		ERR_NO_PREFERRED_DEVICE_SELECTED,
		ERR_ANDROID_LOW_BATTERY_LEVEL,
		ERR_TPS_LOW_BATTERY_LEVEL,
		ERR_TPS_CRITICAL_BATTERY_LEVEL,
	}

	/**
	 * TpsDevice connect procedure succeeded
	 */
	public abstract void onConnectSuccess();

	/**
	 * TpsDevice connect procedure failed
	 * 
	 * @param failureReason
	 */
	public abstract void onConnectFailure(TpsDataWrapperCallbacks.SESSION_CONNECTION_FAILURE_REASON failureReason);

	/**
	 * The host (Android activity) canceled connecting to the TpsDevice
	 */
	public abstract void onConnectCanceled();

	/**
	 * Connection to the device lost 
	 */
	public abstract void onConnectionLost();

	/**
	 * Disconnect procedure succeeded
	 */
	public abstract void onDisconnectSuccess();

	/**
	 * Disconnect procedure failed
	 */
	public abstract void onDisconnectFailure();

	public abstract void onIoFailure();

	/**
	 * TpsDevice didn't stream back a ChannelInfo within the timeout window
	 */
	public abstract void onDeviceWaitInfoTimeout();

	public abstract void onSessionFileCreateSuccess();

	public abstract void onSessionFileCreateFailure(SESSION_CREATION_FAILURE_REASON failureReason);

	/**
	 * Overload for failures reported as an `IOException` rather than as one of the reason codes
	 * above.
	 */
	public abstract void onSessionFileCreateFailure(IOException exception);

	public abstract void onSessionFileCloseSuccess();

	public abstract void onSessionFileCloseFailure();

	public abstract void onSessionFileWriteFailure();

	public abstract void onSessionTerminatingStepUpdate(String terminatingStep);



  /**
   *   @param  eventCode
   */
  public abstract void onMotionDetectEventStarted(int eventCode);
 
	
	/**
	 * Carries no event code, unlike `onMotionDetectEventStarted`.
	 */
	public abstract void onMotionDetectEventEnded();

	public abstract void onSessionBaselineReset();
}
