package com.elbefen.android.framework.TpsDataChannel;

/**
 * Shared states, timeouts and error kinds for the data wrapper.
 */
public class TpsDataWrapperConstant {

	/**
	 * Defines global application states
	 */
	public enum State {
		APP_ST_UNINITIALIZED, APP_ST_IDLE_NOT_CONNECTED, APP_ST_INITIALIZING_DEVICE, APP_ST_CONNECTING, APP_ST_CREATING_PARSER, APP_ST_PARSER_WAITING_INFO, APP_ST_DEVICE_WAIT_INFO_TIMEOUT, APP_ST_CREATING_NEW_SESSION, APP_ST_RECORDING_SESSION, APP_ST_TERMINATING_SESSION
	}

	/**
	 * The SessionRecordingState enumeration describes the recording of the
	 * baseline and synchronization with the start of the session to be saved to
	 * file.
	 */
	public enum SessionRecordingState {
		APP_REC_ST_UNINITIALIZED,
		APP_REC_ST_BASELINE,
		APP_REC_ST_BASELINE_ELECTRODES_NOT_CONNECTED,
		APP_REC_ST_BASELINE_MOTION_DETECT_EVENT,
		APP_REC_ST_SESSION_IN_PROGRESS,
		APP_REC_ST_SESSION_ENDED
	}

	/**
	 * Timeout for the device stream, in ms.
	 */
	public static final int NOMINAL_STREAM_TIMEOUT_MS = 5000; // 5 sec

	public enum TpsDataWriterErrors {
		SESSION_FILE_CREATE_EXCEPTION, SESSION_FILE_WRITE_EXCEPTION, SESSION_FILE_CLOSE_EXCEPTION
	};
	
}
