package com.elbefen.android.framework.TpsDataChannel;

/**
 * Infers the electrodes state from the stream of samples: a state change is
 * accepted only after the threshold period has elapsed since the last change.
 */
public class TpsScPresenceMonitor {
	private static final String TAG = "TpsScPresenceMonitor";
	private static final boolean D = false;

	/**
	 * for a big enough period of time (> threshold period) the detected
	 * instantaneous threshold could switch the detected connection state
	 */
	private TpsElectrodesState mState;
	/**
	 * Counts the samples since the last accepted state change. Multiplied by mSampleTime, it gives
	 * the elapsed ms.
	 */
	private int mSampleCountTimer;
	private float mPatientDetectThresholdValue;
	private int mPatientDetectThresholdPeriod;
	private int mSampleTime;

	private TpsScPresenceMonitorCallbacks mCallback;

	public TpsScPresenceMonitor(TpsScPresenceMonitorCallbacks callback,
			float sampleRate, float patientDetectThresholdValue,
			int patientDetectThresholdPeriod) {
		mCallback = callback;
		// The sample period in whole ms, truncated. For example, a rate of 256 Hz gives 3 ms, not
		// 3.9. A rate above 1000 Hz gives 0, and the division in reset then throws.
		mSampleTime = (int) ((1.0f / sampleRate) * 1000.0f); // multiplied by
																// 1000 to
																// express in
																// mS
		mPatientDetectThresholdValue = patientDetectThresholdValue;
		mPatientDetectThresholdPeriod = patientDetectThresholdPeriod;
		reset();
	}

	/*
	 * Sets the state to NOT_CONNECTED, sampleCountTimer past the threshold period and
	 * notifies state change
	 */
	private void reset() {
		mState = TpsElectrodesState.NOT_CONNECTED;
		// The timer is preset just past the threshold period so that the UNKNOWN change below is
		// accepted and notified at once. For example, a 1000 ms period with 3 ms samples gives
		// 334.
		mSampleCountTimer = (mPatientDetectThresholdPeriod / mSampleTime) + 1;
		// Setting mState to NOT_CONNECTED first makes UNKNOWN count as a change.
		setState(TpsElectrodesState.UNKNOWN);

	}

	/*
	 * Returns TRUE if the threshold period has elapsed
	 */
	private boolean hasThresholdPeriodElapsed() {
		long elapsed_from_sample_count = mSampleCountTimer * mSampleTime;
		if (elapsed_from_sample_count >= mPatientDetectThresholdPeriod) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the current state of the electrodes
	 */
	public TpsElectrodesState getState() {
		return mState;

	}

	/*
	 * sets the next state, if the threshold period has elapsed notifies the
	 * change to the callbackReceiver
	 */
	private void setState(TpsElectrodesState newState) {
		final TpsElectrodesState currentState = getState();
		if (newState != currentState) {
			// A change requested too soon is dropped, not deferred. The next sample has to ask for
			// it again.
			if (hasThresholdPeriodElapsed()) {
				mState = newState;
				mSampleCountTimer = 0; // reset sample counter
				if (mCallback != null) {
					mCallback.onTpsElectrodesStatesChanged(newState);
				}
			}
		}
	}

	/**
	 * Returns true if the the electrodes state is CONNECTED
	 */
	public boolean isConnected() {
		if (TpsElectrodesState.CONNECTED == getState()) {
			return true;
		}
		return false;
	}

	/**
	 * Processes the sample value and determines the electrodes state
	 */
	public void processSample(float newSample) {
		// The count goes up before the check, so the current sample counts toward the elapsed
		// period.
		mSampleCountTimer++;

		if (newSample >= mPatientDetectThresholdValue) {
			setState(TpsElectrodesState.CONNECTED);
		} else {
			setState(TpsElectrodesState.NOT_CONNECTED);
		}

	}
}
