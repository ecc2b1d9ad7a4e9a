package com.elbefen.api.listener;

/**
 * Interface definition for a callback to be invoked for TTL_TPS device temperature data.
 * @param float temp

 */
public interface TemperatureListener extends TpsDataListener
{
	/**
	 * Called when TTL_TPS/TEST_FILE_TPS device temperature data is received.
	 * <p>
	 * <p>This callback will be invoked when temperature data is received from TTL_TPS/TEST_FILE_TPS device.<p>
	 * @param float temp
	 */

	public void onTemperature(float temp);
}
