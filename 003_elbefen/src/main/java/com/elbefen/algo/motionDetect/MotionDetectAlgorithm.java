package com.elbefen.algo.motionDetect;

import android.os.SystemClock;
import android.util.Log;

/**
 * Adds an event counter and a refractory period in milliseconds that keeps new MOVE/SPIKE
 * notifications out while events keep arriving; a period of 0 disables filtering.
 */
public class MotionDetectAlgorithm extends Algorithm {
	private static final String TAG = "MotionDetectAlgorithm";
	
	private static boolean D = false;

	private int mRefractoringPeriod;
	
	private int mMotionEventCounter;
	public int  getMotionEventCounter() { return mMotionEventCounter; };
	
	public void resetMotionEventCounter() { mMotionEventCounter = 0;}

	public int getRefractoringPeriod() {
		return mRefractoringPeriod;
	}
	public void setRefractoringPeriod(int delayInMillisecond) {
		mRefractoringPeriod = delayInMillisecond;
	}

	private long mSystemTimeAtEvent;

	public MotionDetectAlgorithm(MotionDetectCallbacks parent, int countsPerG, double alpha, double sensitivity, float acceRate, 
			         boolean includeSpikes, boolean useSensitivity, 
			         int refractoringPeriod) {
		super (parent, countsPerG, alpha, sensitivity, acceRate, includeSpikes, useSensitivity);
		
		mRefractoringPeriod = refractoringPeriod;
		
		resetMotionEventCounter ();
		
		if (D)
			Log.i(TAG, "mRefractoringPeriod: " + refractoringPeriod);
	}

	@Override
	protected STATES Detect(double dY) {
		STATES eState = super.Detect(dY);
		
		long currentSystemTime = SystemClock.elapsedRealtime();
		
		long elapsed = currentSystemTime - mSystemTimeAtEvent;
		
		// After the period runs out with the state back at QUIET, the parent is told once again,
		// since a QUIET reached inside the period was not reported.
		if (getRefractoringPeriod() != 0 && 
			eState == STATES.QUIET && 
			mSystemTimeAtEvent != 0 &&
			elapsed >= getRefractoringPeriod())
		{
			if (D)
				Log.i(TAG, "Notifying end of the refractoring period ( " + eState + ")");
			
			mSystemTimeAtEvent = 0;
			mParent.onMotionDetectStateChange(getState());
		}			

		// Each MOVE or SPIKE inside the period restarts the timer, so a steady stream of events
		// keeps the period open.
		if (getRefractoringPeriod() != 0 &&
			elapsed < getRefractoringPeriod() &&
			(STATES.SPIKE == eState || STATES.MOVE == eState))
		{			
			// keep on extending the refractoring period as long as new events are coming
			
			mSystemTimeAtEvent = currentSystemTime;
		}			
		
		return eState;
	}

	@Override
	protected void SetStateAndThrow(STATES eState) {
		boolean notifyParent = true;
		
		// State handling: 
		// 1. Count and notify consecutive SPIKE/MOVE event only once.
		// 2. When the refractoring period is enabled, then events within the period are filtered out.
		// 3. if the refractoring period has elapsed, notify parent.

		long currentSystemTime = SystemClock.elapsedRealtime();
		long elapsed = currentSystemTime - mSystemTimeAtEvent;			
		
		// The state always changes, even when the parent is not notified, so the base state
		// machine keeps running during the refractory period.
		if (getState() != eState) {
			SetState (eState);
			
			// ACC_Z ends the detection, so it is told at once, even inside the period.
			if (getRefractoringPeriod() == 0 || 
					elapsed >= getRefractoringPeriod() || STATES.ACC_Z == eState)
			{
				if (STATES.SPIKE == eState || STATES.MOVE == eState) 
				{
					mMotionEventCounter++;
					mSystemTimeAtEvent = currentSystemTime;
				}			
				
				mParent.onMotionDetectStateChange (getState());
				
				if (D)
					Log.i(TAG, "State: " + eState + (notifyParent == false ? "(filtered)" : "(non-filtered)") + ", elapsed: " + elapsed + ", mMotionEventCounter: " + getMotionEventCounter());
			}
		}
	}
}
