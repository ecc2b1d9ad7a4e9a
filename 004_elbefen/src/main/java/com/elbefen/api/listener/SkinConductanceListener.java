package com.elbefen.api.listener;

/**
 * Interface definition for a callback to be invoked for TTL_TPS device sc(skin conductance) data.
 * @param float sc

 */
public interface SkinConductanceListener extends TpsDataListener
{
	/**
	 * Called when TTL_TPS device sc(skin conductance) data is received.
	 * <p>
	 * <p>This callback will be invoked when sc(skin conductance) data is received from TTL_TPS device.<p>
	 * @param float sc
	 */
	public void onSkinConductance(float sc);
}
