/*
 * Lets the motion detector pass each reported state to its owner.
 */
package com.elbefen.algo.motionDetect;

public interface MotionDetectCallbacks 
{
	public void onMotionDetectStateChange(Algorithm.STATES state);
}
