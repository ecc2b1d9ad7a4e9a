package com.elbefen.api.listener;

/**
 * Interface definition for a callback to be invoked for TTL_EVU device brain bias data.
 * @param float brainBias

 */
public interface BrainBiasListener extends EvuDataListener
{
	/**
	 * Called when TTL_EVU device brain bias data is received.
	 * <p>
	 * <p>This callback will be invoked when brain bias data is received from TTL_EVU device.<p>
	 * @param float brainBias
     */
	public void onBrainBias(float brainBias);
}
