package com.elbefen.android.framework.TpsDataChannel.callback;

import com.elbefen.algo.motionDetect.Algorithm;
import com.elbefen.algo.motionDetect.MotionDetectCallbacks;
import com.elbefen.android.framework.TpsDataChannel.TpsDataWrapper;
import com.elbefen.android.framework.TpsDataChannel.TpsDataWrapperCallbacks;
import com.elbefen.android.framework.TpsDataChannel.TpsDataWrapperConstant;

/*******************************************************************************
 * CLASS: CtrlMotionDetectCallback
 *
 * This class is used internally by the TpsDataWrapper class.
 * It receives updates from the motion detection algorithm
 * The class applies some logic to the changes it receives
 * This class is used to change the recordingState of the TpsDataWrapper
 * and to notify the TpsDataWrapperCallbacks of motion events.
 ******************************************************************************/
public class CtrlMotionDetectCallback implements MotionDetectCallbacks
{
	private TpsDataWrapperCallbacks mTpsDataWrapperCB = null;
	private TpsDataWrapper mTpsDataWrapper = null;

	
	public CtrlMotionDetectCallback(TpsDataWrapperCallbacks tpsDataWrapperCallbacks, TpsDataWrapper tpsDataWrapper)
	{
		this.mTpsDataWrapperCB = tpsDataWrapperCallbacks;
		this.mTpsDataWrapper = tpsDataWrapper;
	}

	public void onMotionDetectStateChange(Algorithm.STATES state)
	{
		switch (state)
		{
			// Detecting a quiet window preceded by a non-quiet window
			case QUIET:
				
				// An event only ends on a transition into QUIET from MOVE or SPIKE; repeated QUIET
				// states, or QUIET after any other state, end nothing.
				if ((mTpsDataWrapper.mLastMotionDetectState == Algorithm.STATES.MOVE) || (mTpsDataWrapper.mLastMotionDetectState == Algorithm.STATES.SPIKE))
				{
					// end the motion detection event
					mTpsDataWrapperCB.onMotionDetectEventEnded();
				}
				
				break;
			// Detecting a move or a spike
			case SPIKE:
			case MOVE:
				// Every MOVE or SPIKE notification starts an event, even when the previous state
				// was already MOVE or SPIKE.
				mTpsDataWrapperCB.onMotionDetectEventStarted(mTpsDataWrapper.getMotionEventCounter());
				
				// The recording state changes only during a baseline; otherwise the event is
				// reported but the state is left alone.
				if (mTpsDataWrapper.isBaselineInProgress())
				{
					mTpsDataWrapper.setRecordingState(TpsDataWrapperConstant.SessionRecordingState.APP_REC_ST_BASELINE_MOTION_DETECT_EVENT);
				}
				
				break;
			default:
				// If an unexpected/unsuitable new motion detect state is received, don't change the recording state.
				break;
		}
		
		// Runs for every state, including unexpected ones, so the next call always compares
		// against the latest state.
		mTpsDataWrapper.mLastMotionDetectState = state;
	}
}
