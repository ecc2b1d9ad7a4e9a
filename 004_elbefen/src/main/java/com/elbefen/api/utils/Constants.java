/*
 * Groups the shared enum types and one string key in a single interface, so code that implements
 * or imports it can use them unqualified. It holds no state or behaviour.
 */
package com.elbefen.api.utils;

public interface Constants {
	public enum DataType {
		TTL_BVP, TTL_SC, TTL_TEMP, TTL_HR, TTL_SI, TTL_HRV,
		TTL_BB, TTL_CL,
		TTL_MED 
	}
	 
	public final static String  TTL_DEVICE_NAME = "ttl_dev_name";
 
	public static enum DeviceStatus {
		BLUETOOTH_DISABLED,DISCONNECTED,CONNECT_SUCCESS,CONNECT_FAILURE,
		DEVICE_READY,CONTACT_OFF,CONTACT_NORMAL, CONTACT_UNKNOWN,
		MOVEMENT_START,MOVEMENT_STOP,BATTERY_STATE_CHANGE,
		EVU_CONTACT_STATUS
	}

	public static enum DeviceType {
		TTL_UNKNOWN, TTL_TPS, TTL_FILE_TPS, TTL_EVU, TTL_FILE_EVU
	}
	
	/**
	 * Without a modifier this enum is still public and static, since every member type of an
	 * interface is implicitly both.
	 */
	enum BatteryState {
		UNKNOWN, CHARGING, FULL, HIGH, MEDIUM, LOW, CRITICAL
	}
	/**
	 * INVALID sits at ordinal 0. Each of the four prefixes A, B, R1 and R2 then repeats the same
	 * four states in the same order: NORMAL, OFF, BADLY, UNKNOWN.
	 */
	public enum EvuContactStatus {
		INVALID,
		A_CONTACT_NORMAL,
		A_CONTACT_OFF,
		A_CONTACT_BADLY,
		A_CONTACT_UNKNOWN,
		B_CONTACT_NORMAL,
		B_CONTACT_OFF,
		B_CONTACT_BADLY,
		B_CONTACT_UNKNOWN,
		R1_CONTACT_NORMAL,
		R1_CONTACT_OFF,
		R1_CONTACT_BADLY,
		R1_CONTACT_UNKNOWN,
		R2_CONTACT_NORMAL,
		R2_CONTACT_OFF,
		R2_CONTACT_BADLY,
		R2_CONTACT_UNKNOWN
	}
	 
	 
	static public enum EvuCalibrationState {
		NOT_START,
		BASELINE, BLINK_EYE, CLENCH_TEETH, MOVE_HEAD, 
		FAILURE, SUCCESS
	}
	 
}
