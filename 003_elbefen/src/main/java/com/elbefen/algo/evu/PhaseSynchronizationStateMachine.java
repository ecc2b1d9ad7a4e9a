/*
 * Checks that channel indices arrive as strict A-then-B pairs. When a B follows an A, process
 * calls itself with -1 to complete the pair, sets mSynchronized and waits for the next A. Any
 * index out of order returns the machine to INITIAL and clears synchronization. For example, the
 * sequence 0,1 (with the default channels) synchronizes, and a following 0,0 resets it.
 */
package com.elbefen.algo.evu;

import android.util.Log;

public class PhaseSynchronizationStateMachine {
	private final static String TAG = "PhaseSynchronizationStateMachine";
	private final static boolean D = false;
	
	private final int EVU_EEG_CHANNEL_A;
	private final int EVU_EEG_CHANNEL_B;
	
	public enum PhaseSynchronizationState {
		INITIAL,
		WAITING_CHANNEL_A,
		WAITING_CHANNEL_B,
		READY_TO_PROCESS
	}
	
	
	//member variables
	PhaseSynchronizationState mState;
	/**
	 * A return to INITIAL clears only mSynchronized. The received flags are cleared when a pair
	 * completes.
	 */
	boolean mSynchronized, mReceivedA, mReceivedB;

	/** default EVU EEG channel settings */
	public PhaseSynchronizationStateMachine() {
		this(0, 1);
	}

	public PhaseSynchronizationStateMachine(int channelAIndex, int channelBIndex) {
		this.EVU_EEG_CHANNEL_A = channelAIndex;
		this.EVU_EEG_CHANNEL_B = channelBIndex;
		// mState is still null at this point, so the move to INITIAL counts as a change and logs
		// no warning.
		reset();
	}

	private PhaseSynchronizationState getState() {
		return mState;
	}

	private void setState(PhaseSynchronizationState newState) {
		// Asking for the current state again logs a warning and leaves every field unchanged.
		if (newState != getState()) {
			switch (newState) {

				case INITIAL:
					mSynchronized = false;
					mState = PhaseSynchronizationState.INITIAL;
					break;

				// Transitional steps
				default:
					mState = newState;
					break;
			}
		} else {
			Log.w(TAG, "Unexpected state repetition.");
		}
	}

	public boolean isSynchronized() {
		return this.mSynchronized;
	}
	
	public void reset() {
		setState(PhaseSynchronizationState.INITIAL);
	}

	
	/**
	 * Process EVU signals
	 * @param signal channel index of the received sample, or -1 to complete a received A/B pair
	 */
	public void process(int signal) {
        switch(getState()){
    		case INITIAL:
    			// Channel B samples are ignored until the first A arrives, so a stream that starts
    			// mid-pair is tolerated.
    			if (EVU_EEG_CHANNEL_A == signal ) {
    				mReceivedA = true;
    				setState(PhaseSynchronizationState.WAITING_CHANNEL_B);
    			}
    			// else nothing to do
    			break;

    		case WAITING_CHANNEL_A:
    			if (EVU_EEG_CHANNEL_A == signal ) {
    				mReceivedA = true;
    				setState(PhaseSynchronizationState.WAITING_CHANNEL_B);
    			} else {
    				reset();
    				Log.w(TAG, "Received an unexpected channel B sample");
    			}
    			break;

    		case WAITING_CHANNEL_B:
    			if (EVU_EEG_CHANNEL_B == signal ) {
    				mReceivedB = true;
    				setState(PhaseSynchronizationState.READY_TO_PROCESS);
    				// The recursive call completes the pair at once. Between calls the machine is
    				// therefore left in WAITING_CHANNEL_A and never in READY_TO_PROCESS.
    				process(-1);
    			} else {
    				reset();
    				Log.w(TAG, "Received an unexpected channel A sample");
    			}
    			break;

    		case READY_TO_PROCESS:
    			if (mReceivedA && mReceivedB) {
    				mReceivedA = false;
    				mReceivedB = false;
    				mSynchronized = true;
    				setState(PhaseSynchronizationState.WAITING_CHANNEL_A);
    			} else {
    				reset();
    				Log.w(TAG, "Was expecting both A and B samples to be received");
    			}
    			break;
    	}
	}
}
