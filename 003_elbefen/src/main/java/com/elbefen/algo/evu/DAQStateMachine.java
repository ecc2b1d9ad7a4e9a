package com.elbefen.algo.evu;

import android.util.Log;
import android.util.SparseIntArray;

import com.elbefen.algo.BandpassFilter;
import com.elbefen.parser.EvuChannels;

import junit.framework.Assert;

/**
 * A state machine to control the Data acquisition.
 * It's used by the EEGAAA measure, but basically it
 * tracks each channel data acquisition phase to ensure to be in sync
 * when triggering the Alg_EEGAAA algorithm
 * 
 *
 */
public class DAQStateMachine {

	private static final String TAG = "DataAcquisitionStateMachine";
	private static final boolean D = false;

    /**
     * Enum that represents the internal state of the state machine
     */
    public enum DAQState {
       INITIAL,
	   WAITING_PHASE_SYNC,
	   WAITING_FILTER_STABILIZED,
	   NORMAL
    }
    
    public static final int EEG_AAA_BLOCK_RUNNING_AVG = 0; 
    public static final int EEG_AAA_BLOCK_EPOCH_MEAN = 1;
    public static final int EEG_AAA_BLOCK_COUNT = 2;

    private boolean mUsePreFilter;
	private BandpassFilter [] mFilter; 
	private SparseIntArray channelMapping;
	private Alg_EEGAAA[] mEegAaa; 
	volatile DAQState mState;
	PhaseSynchronizationStateMachine mPhaseSync;
	private OnNewValueListener mOnNewValueListener; 
	private OnStateChangeListener mOnStateChangeListener; 
	int mSamplesToSkip;    /* The number of samples (not frames) to skip before considering to have a valid data from the filter */
	int mSampleCount;      /* Counter */


	/**
	 * Constructor
	 * @param usePreFilter - whether to use or not the internal bandpass filter
	 * @param channelsIndex - The index of the 2 channels to use
	 * @param preFilterStabilizationTimeMs - The time in milliseconds that the 
	 *                                       bandpass filter takes to stabilize
	 * @param channelRate - The channel data rate in Hz
	 * @param EegEpochDurationMs - The epoch duration in milliseconds
	 */
	public DAQStateMachine(boolean usePreFilter, int [] channelsIndex, int preFilterStabilizationTimeMs, 
			int channelRate, int EegEpochDurationMs) {
		
	    // Maps the external channel number to a filter and block index; an unmapped channel reads
	    // as 0.
	    channelMapping = new SparseIntArray(channelsIndex.length);
	    for (int i = 0; i < channelsIndex.length; i++) {
		   channelMapping.append(channelsIndex[i], i);
	    }
	    
	    mUsePreFilter = usePreFilter;
		// Integer division truncates; 500 ms at 256 Hz gives 128 samples per channel.
		int timeInSampleCount = preFilterStabilizationTimeMs * channelRate / 1000;
		mSamplesToSkip = timeInSampleCount * channelsIndex.length; /* Counted over all channels */
		// At least two channel indices are required; the phase sync follows the first two.
		mPhaseSync = new PhaseSynchronizationStateMachine(channelsIndex[0], channelsIndex[1]);
		mFilter = new BandpassFilter[channelsIndex.length];
		for (int i = 0; i < mFilter.length; i++)  {
		   mFilter[i] = new BandpassFilter(4, 1, 40, channelRate);
		}
		mState = DAQState.INITIAL;
		mEegAaa = new Alg_EEGAAA[EEG_AAA_BLOCK_COUNT];
		mEegAaa[EEG_AAA_BLOCK_RUNNING_AVG] = new Alg_EEGAAA();
		// A 1000 ms epoch at 256 Hz gives a block of 256 samples.
		int blockSize = channelRate * EegEpochDurationMs / 1000;
		mEegAaa[EEG_AAA_BLOCK_EPOCH_MEAN] = new Alg_EEGAAA(blockSize);
		mOnNewValueListener = null;
		mOnStateChangeListener = null;
		reset();
	}
	
	/**
	 * Get current DAQ state
	 * @return the current state
	 */
	public DAQState getState() {
		return mState;
    }
	
	/**
	 * Change the band-pass frequency range
	 * @param lowFreq - The low frequency cutoff
	 * @param highFreq - The high frequency cutoff
 	 */
	public void changeBandpassFilterFreq( double lowFreq, double highFreq ) {
		for( int i = 0; i < mFilter.length; i++ ) {
			mFilter[i].changeBandpassfreq(lowFreq, highFreq);
		}
	}
	
	public void setBandpassFilter(int order, double lowFreq, double highFreq, double sampleRate){
	for (int i = 0;i < mFilter.length; i++){
		mFilter[i] = new BandpassFilter(order, lowFreq, highFreq, sampleRate);
		}
	}

	public boolean getUsePreFilter(){
		return mUsePreFilter;
	}
	
	public void setUsePreFilter(boolean newValue){
		if (newValue != mUsePreFilter){
			// Reset runs before the flag changes, so the WAITING_PHASE_SYNC transition still
			// decides the next state using the old flag.
			reset();
			mUsePreFilter = newValue;
		}
	}
	
	/**
	 * Debug hook called when transitioning from one state to the other
	 * @param oldState - The previous state 
	 * @param newState - The new state 
	 */
	private void debugPrintStateTransition(DAQState oldState, DAQState newState) {
	}
	
	/**
	 * Change the internal state 
	 * @param newState - The new state to set
	 * The method take care of various initialization when entering a state
	 * and trigger the state change notification callback onStateChange()
	 */
	private void setState(DAQState newState) {
		if (newState != getState()) {
		    switch(newState) {
		        case INITIAL:
		            Log.w(TAG, "The 'INITIAL' should not be set.");
		            break;
		        case WAITING_PHASE_SYNC:
		        	// Phase sync restarts on every entry, so data goes through the pipeline only
		        	// after a fresh channel alignment; the sample count restarts with it.
		        	mPhaseSync.reset();
		        	mSampleCount = 0;
		        	
		        	debugPrintStateTransition(mState, newState);
		            mState = newState;
		            if (mOnStateChangeListener != null) {
		                mOnStateChangeListener.onStateChange(newState);
		            }
		        	break;
		        case WAITING_FILTER_STABILIZED:
		            // The counter starts at zero here too. When the prefilter is off, NORMAL counts on
		            // from the phase sync, whose last sample was channel B.
		            mSampleCount = 0;
			        debugPrintStateTransition(mState, newState);
		            mState = newState;
		            if (mOnStateChangeListener != null) {
		                mOnStateChangeListener.onStateChange(newState);
		            }
		            break;
		        case NORMAL:
			        debugPrintStateTransition(mState, newState);
		            mState = newState;
		            if (mOnStateChangeListener != null) {
		                mOnStateChangeListener.onStateChange(newState);
		            }
		            break;
		    }
		}
	}
	
	/**
	 * This method is called at construction. It resets the filters
	 * and restarts waiting for the phase synchronization.
	 */
	public void reset() {
	    for (int i = 0; i < mFilter.length; i++)  {
		    mFilter[i].reset();
		}
	    setState(DAQState.WAITING_PHASE_SYNC);
	}
	
	/**
	 * Method to handle new received data from a channel. The phase synch (0 / 4) done,
	 * the pre-filter performed (if any), the EEGAAA computed and the new value callback onNewValue() 
	 * triggered
	 * @param channelIndex - The index of the channel that generated this value
	 * @param channelData - The received data
	 * @param artifact - Whether an artifact was detected
	 * The method return the filtered value that was added to the Alg_EEGAAA
	 */
	public double processChannelData (int channelIndex, double channelData, boolean artifact) {
		double outputSample = 0;
		// Phase tracking sees every sample, in every state, before the state dispatch.
		mPhaseSync.process(channelIndex);
		int mappedChannelIndex = channelMapping.get(channelIndex);
		
		switch (getState()) {
		    case WAITING_PHASE_SYNC:
		    	if (mPhaseSync.isSynchronized()) {
				    setState(mUsePreFilter? DAQState.WAITING_FILTER_STABILIZED: DAQState.NORMAL);
				}
		    	break;
		        
		    case WAITING_FILTER_STABILIZED:
		    	// Samples arrive interleaved as channel 0 then channel 4, and each frame must
		    	// start on channel 0.
		    	if (mSampleCount == 0) {
		    		// This is the first received sample since we changed state
		    		Assert.assertTrue("Was really expecting to receive a sample from channel A", channelIndex == EvuChannels.EVU_EEG_CHANNEL_A);
		    	}
           	    mFilter[mappedChannelIndex].addSample(channelData);
                mSampleCount++;
                
		        // mSamplesToSkip counts samples across all channels, so the last one should be
		        // channel 4, which completes a frame.
		        if (mSampleCount >= mSamplesToSkip) {
		        	Assert.assertTrue("Was really expecting the transition to occur on receiving a sample from channel B",
		        			EvuChannels.EVU_EEG_CHANNEL_B == channelIndex);
		        	setState(DAQState.NORMAL);
		        }
		        break;
		    case NORMAL:
		    	if (mSamplesToSkip == mSampleCount) {
		    		Assert.assertTrue("Was really expecting to receive a sample from channel A", channelIndex == EvuChannels.EVU_EEG_CHANNEL_A);
		    	}
		    	mSampleCount++;
		    	// Without the prefilter the filters are not fed, so their sample counts stop
		    	// increasing.
		    	outputSample = (mUsePreFilter) ? mFilter[mappedChannelIndex].addSample(channelData) : channelData;
		    	mEegAaa[EEG_AAA_BLOCK_RUNNING_AVG].Push(mappedChannelIndex, outputSample, artifact);
		    	mEegAaa[EEG_AAA_BLOCK_EPOCH_MEAN].Push(mappedChannelIndex, outputSample, artifact);
		        // Channel 4 closes a frame; the -1 push then marks the frame end for each block
		        // before checking for a ready value.
		        if (EvuChannels.EVU_EEG_CHANNEL_B == channelIndex) {
		        	// The filters are looked up by channel number 0 and 4, so this check assumes
		        	// those are the configured channels.
		        	int cntA = mFilter[channelMapping.get(EvuChannels.EVU_EEG_CHANNEL_A)].getSampleCount(); 
		        	int cntB = mFilter[channelMapping.get(EvuChannels.EVU_EEG_CHANNEL_B)].getSampleCount(); 
		        	Assert.assertTrue("Was expecting the sample count on both filter to be the same.", cntA == cntB);
		        	for (int i = 0; i < mEegAaa.length; i++) {
		        		mEegAaa[i].Push(-1, 0, artifact);	
		        		if (mEegAaa[i].IsNextAAReady()) {
		        			double value = mEegAaa[i].GetNextAAValue();
		        			if (mOnNewValueListener != null) {
		        				mOnNewValueListener.onNewValue(i, value);
		        			}
		        		}
		        	}
		        }
		    	break;
		        
		}
		return outputSample;
	}

	/**
	 * Interface for the new value callback 
	 * The callback is triggered in the NORMAL state, on a sample from
	 * channel 4, whenever a block has a new value ready
	 */
	public interface OnNewValueListener {
        public void onNewValue(int indexBlock, double value);
    }
    
	/**
	 * Set the on New Value call back 
	 * @param l - The on New Value Listener
	 */
    public void setOnNewValueListener(OnNewValueListener l) {
    	mOnNewValueListener = l;
    }
    
	/**
	 * Interface for the state change callback 
	 * The callback is triggered when the 
	 * 1 state transition to WAITING_PHASE_SYNC occurs when calling reset()
	 * 2 state transition to WAITING_FILTER_STABILIZED occurs if 
	 *    we are in state WAITING_PHASE_SYNC and the channel 0 to 4
	 *    transition occur after a reset()
	 * 3 state transition to NORMAL occurs if 
	 *    we are in state WAITING_FILTER_STABILIZED and enough number of samples
	 *    has passed 
	 */
    public interface OnStateChangeListener {
        public void onStateChange(DAQState newState);
    }

    /**
	 * Set the On State Changed call back 
	 * @param l - The on State Change Listener
	 */
    public void setOnStateChangeListener(OnStateChangeListener l) {
        mOnStateChangeListener = l;
    }
}
