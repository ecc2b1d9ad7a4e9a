package com.elbefen.api.listener;

/**
 * Interface definition for a callback to be invoked for TTL_TPS device Blood Volume Pulse(BVP) data.
 * @param float bvp

 */
public interface BvpListener extends TpsDataListener
{
	/**
	 * Called when TTL_TPS device Blood Volume Pulse(BVP) data is received.
	 * <p>
	 * <p>This callback will be invoked when Blood Volume Pulse(BVP) data is received from TTL_TPS device.<p>
	 * @param float bvp
	 */
	public void onBvp(float bvp);
}
