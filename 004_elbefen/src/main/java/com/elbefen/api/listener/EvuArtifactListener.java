package com.elbefen.api.listener;

import com.elbefen.api.utils.Constants;

/**
 * Interface definition for a callback to be invoked for TTL_EVU device artifact data.
 *
 */
public interface EvuArtifactListener
{
	/**
	 * Called when calibration state has been changed.
	 * <p>
	 * <p>This callback will be invoked when calibration is successfully started, or succeeded.
	 * @param EvuCalibrationState st
	 */
	public void onCalibrationStateChange(Constants.EvuCalibrationState st);
	
	
	/**
	 * Called when artifact has been detected on EVU devices
	 * <p>
	 * <p>This callback will be invoked when artifact has been detected in EVU device data.<p>
	 *
	 * @param  boolean detected, whether or not EVU aftifact was detected
	 * @param String type, comma-delimited list of what type of artifact issues detected

	 */	
	
	public void onArtifactDetect(boolean detected, String type);
}
