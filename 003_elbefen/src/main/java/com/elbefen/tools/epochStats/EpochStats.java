package com.elbefen.tools.epochStats;

import android.util.Log;

/**
 * Statistics for one epoch. There is one EpochStat per slot, and each channel is mapped to a slot
 * the first time it is used.
 */
public class EpochStats {

	private static final String TAG = EpochStats.class.getSimpleName();
	
	//Stats Statistics
	public class TpsStatsIndex {

		public static final int TPS_EPOCH_STATS_HR = 0;
		public static final int TPS_EPOCH_STATS_SC = TPS_EPOCH_STATS_HR + 1;	
		public static final int TPS_EPOCH_STATS_TEMP = TPS_EPOCH_STATS_SC + 1;
		public static final int TPS_EPOCH_STATS_VLF = TPS_EPOCH_STATS_TEMP + 1;
		public static final int TPS_EPOCH_STATS_LF = TPS_EPOCH_STATS_VLF + 1;
		public static final int TPS_EPOCH_STATS_HF = TPS_EPOCH_STATS_LF + 1;

		public static final int TPS_EPOCH_STATS_COUNT = TPS_EPOCH_STATS_HF + 1;
	}

	public class EvuStatsIndex {

		public static final int EVU_EPOCH_STATS_AAA = 0;	

		public static final int EVU_EPOCH_STATS_COUNT = EVU_EPOCH_STATS_AAA + 1;
	}

	// Holds statistic data for each channel operation handle.
	private EpochStat[] mEpochStat;
// put statistic related to certain handle in certain position, 
// which is mapped by the index of this array. mapping empty handle to index -1 first, then occupy empty slot of this array 
//	by firstly encountered channel handle value.  
	private final int [] mappingIndexChannel;
	private int mMotionDetectEventCount;


	/**
	 * statsCount sets the number of slots and is fixed. Every slot starts empty (-1).
	 */
	public EpochStats(int statsCount) {
		mEpochStat = new EpochStat[statsCount];
		mappingIndexChannel = new int [statsCount];
		for( int cIdx = 0; cIdx < mEpochStat.length; cIdx++) {
			mEpochStat[cIdx] = new EpochStat();
			mappingIndexChannel[cIdx] = -1;
		}
	}

	public int getStatChannelCount() {
		return mEpochStat.length;
	}

	public void addMotinDetectEvent() {
		mMotionDetectEventCount++;
	}

	public int getMotionDetectEventCount() {
		return mMotionDetectEventCount;
	}

	/**
	 * If every slot already belongs to another channel, the sample is dropped and logged instead
	 * of thrown.
	 */
	public void addSample(int cIdx, double sample) {
		try {
			mEpochStat[getIndex(cIdx)].addSample(sample);
		} catch (IndexOutOfBoundsException e) {
			Log.e(TAG, "IndexOutOfBoundsException, Channel Count is " + mappingIndexChannel.length
						+ " And there is no more place to add statistic related to channel: " + cIdx);
		}

	}

	/**
	 * A channel in range takes its own slot when that slot is free or already its own. Otherwise
	 * it takes the first slot that holds it or is empty. Example with 3 slots: channel 7 takes
	 * slot 0, then channel 0 finds slot 0 held and takes slot 1.
	 */
	private int getIndex(int cIdx) throws IndexOutOfBoundsException{
		int idx = -1;
		// allocate first empty slot in array by given channel index
		if (cIdx >= 0  && cIdx < mEpochStat.length) {
			if (mappingIndexChannel[cIdx] == -1) {
				mappingIndexChannel[cIdx]= cIdx;
				return cIdx;
			} else if (mappingIndexChannel[cIdx] == cIdx) {
				return cIdx;
			}
		}
		for( idx = 0; idx < mappingIndexChannel.length; idx++) {
			if (mappingIndexChannel[idx] == cIdx) {
				return idx;
			}
			if (mappingIndexChannel[idx] == -1) {
				mappingIndexChannel[idx] = cIdx;
				return idx;
			}
		}
		// there is no more empty slot for given channel to add statistic
		throw (new IndexOutOfBoundsException());
	}

	/**
	 * Unlike addSample(), this throws IndexOutOfBoundsException when no slot is left.
	 */
	public EpochStat getStats(int cIdx) {

		return mEpochStat[getIndex(cIdx)];
	}

	public EpochStat getStatsAtIndex(int index) {

		return mEpochStat[getIndex(index)];
	}

	/**
	 * Clears the values but keeps the channel-to-slot mapping.
	 */
	public void resetStats() {
		for( int cIdx = 0; cIdx < mEpochStat.length; cIdx++) {
			mEpochStat[cIdx].reset();
		}
		mMotionDetectEventCount = 0;

	}


	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder	S = new StringBuilder();

		S.append("\nTpsEpochStats.toString() :");
		S.append(", mMotionDetectEventCount = " + mMotionDetectEventCount);
		S.append(", getStatChannelCount() = " + getStatChannelCount());

		for (int i = 0;i<mEpochStat.length;i++){
			S.append(", mEpochStat[" + i + "]= " + mEpochStat[i].toString());
		}

		return S.toString();
	}

}
