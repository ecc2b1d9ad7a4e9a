package com.elbefen.api.listener;

/**
 * Interface definition for a callback to be invoked for TTL_TPS device Heart Rate Variability(HRV) data.
 * @param float HrvRm, float HrvLogRmssd, float HrvPNN20

 */
public interface HrvListener extends TpsDataListener
{
	/**
	 * Called when TTL_TPS device Heart Rate Variability(HRV) data is received.
	 * <p>
	 * <p>This callback will be invoked when Heart Rate Variability(HRV) data is received from TTL_TPS device.<p>
	 * @param float HrvRm, float HrvLogRmssd, float HrvPNN20
	 */
	public void onHrv(float HrvRm, float HrvLogRmssd, float HrvPNN20);
}
