package com.elbefen.api.listener;

/**
 * Interface definition for a callback to be invoked for TTL_TPS device stressIndex index data.
 *
 */
public interface StressIndexListener extends TpsDataListener
{
	/**
	 * Called when TTL_TPS device stressIndex data is received.
	 * <p>
	 * <p>This callback will be invoked when stressIndex data is received from TTL_TPS device.<p>
	 *
	 * @param stressIndex the stress index
     */
	public void onStressIndex(float stressIndex);
}
