package com.elbefen.api.listener;

/**
 * Interface definition for a callback to be invoked for TTL_TPS device heart rate data.
 * @param float heartRate

 */
public interface HeartRateListener extends TpsDataListener
{
	/**
	 * Called when TTL_TPS device heart rate data is received.
	 * <p>
	 * <p>This callback will be invoked when heart rate data is received from TTL_TPS device.<p>
	 * @param float heartRate
     */
	public void onHeartRate(float heartRate);
}
