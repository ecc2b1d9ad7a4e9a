package com.elbefen.android.framework.TpsDataChannel.callback;

import com.elbefen.android.framework.TpsDataChannel.TpsElectrodesState;
import com.elbefen.android.framework.TpsDataChannel.TpsScPresenceMonitorCallbacks;

/*******************************************************************************
 * CLASS: CtrlTpsScPresenceMonitorCallback
 *
 * This class is used internally by the TpsDataWrapper class.
 * It receives updates from the new Sensor Presence monitoring algorithm.
 ******************************************************************************/
public class CtrlTpsScPresenceMonitorCallback implements TpsScPresenceMonitorCallbacks {

	private TpsScPresenceMonitorCallbacks listener = null;
	
	public CtrlTpsScPresenceMonitorCallback(TpsScPresenceMonitorCallbacks listener)
	{
		this.listener = listener;		
	}

	@Override
	public void onTpsElectrodesStatesChanged(TpsElectrodesState state) 
	{
		// No null check: a null listener passed to the constructor makes every state change throw.
		listener.onTpsElectrodesStatesChanged(state);
	}
}
