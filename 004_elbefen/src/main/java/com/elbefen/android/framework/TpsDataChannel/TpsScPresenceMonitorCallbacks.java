package com.elbefen.android.framework.TpsDataChannel;

/**
 * Receives the electrode state changes accepted by TpsScPresenceMonitor.
 */
public interface TpsScPresenceMonitorCallbacks {

	/**
	 * Implementation could provide UI notification of state change 
	 */
	public abstract void onTpsElectrodesStatesChanged(TpsElectrodesState newState);

}
