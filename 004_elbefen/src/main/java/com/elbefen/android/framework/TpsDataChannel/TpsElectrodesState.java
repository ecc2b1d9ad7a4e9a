package com.elbefen.android.framework.TpsDataChannel;

/**
 * An enumerator representing the state of the electrodes.
 * 
 * */
public enum TpsElectrodesState {

	/**
	 * UNKNOWN is the state reported when the presence monitor starts.
	 */
	CONNECTED, NOT_CONNECTED, UNKNOWN;
}
