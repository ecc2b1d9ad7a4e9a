package com.elbefen.tools.epochStats;

import java.security.InvalidParameterException;

/**
 * This class is a statistics manager to compile statistics related to session. 
 * It provide information for session baseline, current epoch in progress statistics, 1st last completed epoch
 *  statistics, and 2nd last completed epoch statistics. All of this are handled through a sequential data set 
 *  array of class EpochStats.
 *
 */
public class EpochStatsManager {

	@SuppressWarnings("unused")
	private final static boolean D = false;

	// Defines used in code

	// Time is always measured in units of ticks. 
	public final static int INFINITE_SESSION_DURATION = -1;
	public final static int EPOCH_STATS_ARRAY_INITIAL_SIZE = 10;
	public final static int EPOCH_STATS_ARRAY_GROW_SIZE = 10;


	//The following represent epoch indices corresponding to the session baseline statistics, 
	// the last completed epoch, the previous to the last completed epoch and the epoch in progress.

	//Baseline statistics
	public final static int BASELINE_EPOCH_INDEX = 0;  // Epoch index used for all base line data gathering operations.

	public final static int FIRST_EPOCH_INDEX = BASELINE_EPOCH_INDEX + 1;  // First Epoch Index


	// Variables local to class instance

	// Callback for epoch manager events
	private EpochStatsManagerCB mCallback;

	private int mEpochDurationInTickCounts;   // Duration of a single group of statistics 
	// in units of ticks.

	private int mBaseLineDurationInTickCounts;    // Duration of the initial baseline statistic compilation
	// in units of ticks.

	// 
	private STATES mState;


	//Local variables used for delta and baseline statistics epoch tracking.
	private int mSessionTickTime;       // Current duration of session in units of ticks excluding baseline duration.
	private int mEpochTickCount;        // Number of ticks within current epoch
	private int mEpochIndex;            // Current epoch index

	/**
	 * Slot 0 is the baseline and slot n is epoch n, so a finite session of n epochs needs n + 1
	 * slots.
	 */
	private EpochStats[] mTpsEpochStats; //An array of epoch statistics wit 1st element always the baseline.

	// Processing buffer variables.
	private int 	 sessionDuration;
	private double   sessionBaselineDuration;
	private double   mMillisecondsPerTick;
	private int      mMotionDetectEventCount;

	private double ticksToMilliseconds(long tickCount) {

		return tickCount * mMillisecondsPerTick;
	}

	private double millisecondsToTicks(double milliseconds) {
		return milliseconds /  mMillisecondsPerTick;
	}

	public int getEpochStatsArrayLength() {
		int epochStatsArrayLength = 0;

		// Sync access to the mTpsEpochStats
		assert (mTpsEpochStats!=null);

		synchronized (mTpsEpochStats) {
			epochStatsArrayLength = mTpsEpochStats.length;
		}

		return epochStatsArrayLength;

	}

	private int getCurrentEpochIndex() {

		return mEpochIndex;

	}

	/**
	 * Baseline stats can be read only after the baseline epoch has ended (mEpochIndex > 0). Until
	 * then this throws.
	 */
	private int getBaselineEpochIndex() throws InvalidParameterException {

		if(BASELINE_EPOCH_INDEX >= mEpochIndex) {
			throw new InvalidParameterException("mEpochIndex is expected to be greater than Globals.BASELINE_EPOCH_INDEX");
		}

		return BASELINE_EPOCH_INDEX;
	}

	/**
	 * Throws until at least one epoch has finished.
	 */
	public int getLastCompletedEpochIndex() throws InvalidParameterException {

		if(BASELINE_EPOCH_INDEX >= mEpochIndex) {
			throw new InvalidParameterException("mEpochIndex is expected to be greater than Globals.BASELINE_EPOCH_INDEX");
		}

		return (mEpochIndex - 1);
	}

	/**
	 * Needs two finished epochs, so mEpochIndex must be at least 2.
	 */
	private int getPreviousToLastCompletedEpochIndex() throws InvalidParameterException {

		if(FIRST_EPOCH_INDEX >= mEpochIndex) {
			throw new InvalidParameterException("mEpochIndex is expected to be greater than Globals.FIRST_EPOCH_INDEX");
		}

		return (mEpochIndex - 2);
	}

	public boolean isBaselineInProgress() {

		if(	(BASELINE_EPOCH_INDEX == getCurrentEpochIndex()) && (STATES.COMPILING_BASELINE_STATS == mState)) {
			return true;
		}

		return false;
	}

	//Session Management	
	/**
	 * This constructor is used to create instance of {@code EpochStatsManager} object 
	 * @param callback Interface for {@code SessionManager} part to handle session events: SESSION_STARTED, SESSION_EPOCH_STARTED,
	 *                  * SESSION_EPOCH_FINISHED and SESSION_FINISHED.
	 * @param statsCount Number of index related to channels. Have one to one relationship to channel index.
	 * @param tickRate Adjustment based on a packetRate, and it is used to convert from ticks to seconds.
	 * @param sessionDuration The session duration in units of epochs.
	 * @param sessionBaselineDuration The session baseline duration in units of seconds.
	 * @param sessionEpochDuration The session epoch duration in units of seconds.
	 */
	public EpochStatsManager(EpochStatsManagerCB callback, int statsCount, double tickRate,
			int sessionDuration, double sessionBaselineDuration, double sessionEpochDuration ) {

		this.mCallback					= callback;

		this.mState						= STATES.INITIAL;

		this.sessionDuration			= sessionDuration;
		this.sessionBaselineDuration 	= sessionBaselineDuration;
		// Example: a tickRate of 256 gives 3.90625 ms per tick.
		this.mMillisecondsPerTick		= 1000.0/tickRate;


		// Allocate epoch statistics buffer array
		int	epochStatArrayAllocationSize = 0;        

		if( INFINITE_SESSION_DURATION == sessionDuration) {
			epochStatArrayAllocationSize = EPOCH_STATS_ARRAY_INITIAL_SIZE;
		} else {
			// Must hold 1 extra for baseline stats
			epochStatArrayAllocationSize = sessionDuration + 1;         // Plus one to account for baseline stats
		}

		this.mTpsEpochStats = new EpochStats[epochStatArrayAllocationSize];

		for (int e=0; e<this.mTpsEpochStats.length; e++) {

			// A single statistics object that is used by each epoch;
			this.mTpsEpochStats[e] = new EpochStats(statsCount);

		}

		// Init the durations

		double param = sessionBaselineDuration * tickRate;   // Duration of the initial baseline statistic compilation	
		// The cast truncates. Example: 30 s at 256 ticks/s is 7680 ticks, and 0.5 s at 5 ticks/s
		// is 2 ticks, not 2.5.
		this.mBaseLineDurationInTickCounts = (int) param;

		param = sessionEpochDuration * tickRate;    // Duration of a single group of statistics
		this.mEpochDurationInTickCounts = (int) param;

		// Leaves the state at INITIAL. addSample() ignores samples until startSession() sets
		// COMPILING_BASELINE_STATS.
		this.resetAll();

	}

	// Call to begin a new session, starting with the baseline epoch.
	public void startSession() {

		this.resetAll();
		// The state is set after resetAll(), which would put it back to INITIAL.
		this.mState = STATES.COMPILING_BASELINE_STATS;
		this.mCallback.onSessionStarted();
		this.mCallback.onSessionEpochStarted(this.mEpochIndex);

	}

	// Call to reset all members in preparation for beginning of a new session.
	public void resetAll() {

		this.mEpochIndex = EpochStatsManager.BASELINE_EPOCH_INDEX;
		this.mEpochTickCount    = 0;
		this.mSessionTickTime   = -(int) millisecondsToTicks(this.sessionBaselineDuration * 1000); // setup to start count up at the beginning of the baseline.
		this.mState = STATES.INITIAL; 

		for (EpochStats epochStats : this.mTpsEpochStats) {
			epochStats.resetStats();
		}

	}

	public void resetBaseline() {

		this.mEpochIndex = EpochStatsManager.BASELINE_EPOCH_INDEX;
		this.mEpochTickCount    = 0;
		this.mSessionTickTime   = -(int) millisecondsToTicks(this.sessionBaselineDuration * 1000); // setup to start count up at the beginning of the baseline.
		this.mState = STATES.COMPILING_BASELINE_STATS; 

		this.mTpsEpochStats[EpochStatsManager.BASELINE_EPOCH_INDEX].resetStats();

	}

	// Call if a motion detection event is triggered to update the epoch stats.
	public void motionDetectTrigger() {

		// A finished session has no epoch left to count it in.
		if (mState == STATES.IDLE) {
			return;
		}

		this.mTpsEpochStats[this.mEpochIndex].addMotinDetectEvent();

	}

	public void addSample(int idx, double sample) {
		// Samples are recorded only in the two COMPILING states. In INITIAL and IDLE they are
		// dropped.
		switch (this.mState){
			case COMPILING_BASELINE_STATS:
			case COMPILING_EPOCH_STATS:
				// Lock on mTpsEpochStats list until we update stats for sample. and release lock until stats were updated.
				synchronized (mTpsEpochStats) {
					this.mTpsEpochStats[this.getCurrentEpochIndex()].addSample( idx, sample);
				}

				break;

			default:
				break;
		}

	}

	public long getSessionTime() {

		return (long)ticksToMilliseconds(this.mSessionTickTime);

	}

	// Call to step ahead by one tick or packet.
	public void hit() {


		// Only IDLE stops the tick count; INITIAL still advances it.
		if (mState == STATES.IDLE)
		{
			return;
		}

		int epochDuration = 0;

		// Epoch 0 is the baseline and runs for the baseline duration. Later epochs run for the
		// epoch duration.
		if (getCurrentEpochIndex() > BASELINE_EPOCH_INDEX)
		{
			epochDuration = this.mEpochDurationInTickCounts;
		} else {
			epochDuration = this.mBaseLineDurationInTickCounts;
		}

		// Update with new packet 
		this.mSessionTickTime++;
		this.mEpochTickCount++;

		// If we're beyond the end of the epoch then ...
		if(this.mEpochTickCount >= epochDuration) {

			// Increment the epoch index
			this.mEpochIndex++;

			this.mEpochTickCount = 0;


			mCallback.onSessionEpochStarted(getCurrentEpochIndex());

			if (mState == STATES.COMPILING_BASELINE_STATS)
			{
				mState = STATES.COMPILING_EPOCH_STATS;
			}

			// The epoch that just ended is always mEpochIndex - 1.
			int epochFinishedIndex = -1;

			try {
				epochFinishedIndex = getLastCompletedEpochIndex();
			} catch (InvalidParameterException e1) {
				e1.printStackTrace();
				return;
			}
			try {
				mCallback.onSessionEpochFinished(epochFinishedIndex);
			} catch (InvalidParameterException e) {
			}

			// If at the end of an infinite session then allocate a new array for stats

			if (  INFINITE_SESSION_DURATION == this.sessionDuration )
			{

				// Infinite sessions grow by EPOCH_STATS_ARRAY_GROW_SIZE as soon as the index
				// reaches the array length. This keeps the next sample in bounds.
				if( this.mEpochIndex ==  this.mTpsEpochStats.length ) {
					this.growEpochStatsArray();
				}

			} else if( this.mEpochIndex > this.sessionDuration) {

				this.mCallback.onSessionFinished();
				this.mState = STATES.IDLE;

			}

		}

	}

	public EpochStats getBaselineStats() throws InvalidParameterException {

		int baselineIndex = getBaselineEpochIndex();

		EpochStats baselineEpoch = null;

		synchronized (mTpsEpochStats) {
			baselineEpoch = this.mTpsEpochStats[baselineIndex];
		}

		return baselineEpoch;

	}

	public EpochStats getCurrentEpochInProgressStats() throws InvalidParameterException {
		int currentIndex = getCurrentEpochIndex();

		if (currentIndex >= mTpsEpochStats.length) {
			throw new InvalidParameterException("No epoch is in progress once the session has finished");
		}

		EpochStats currentEpochInProgress = null;

		synchronized (mTpsEpochStats) {
			currentEpochInProgress = this.mTpsEpochStats[currentIndex];
		}
		return currentEpochInProgress;
	}


	public EpochStats getLastEpochStats() throws InvalidParameterException {

		int lastIndex = getLastCompletedEpochIndex();

		EpochStats lastEpoch = null;
		synchronized (mTpsEpochStats) {
			lastEpoch = this.mTpsEpochStats[lastIndex];
		}
		return lastEpoch;
	}

	public EpochStats getPreviousToLastEpochStats() throws InvalidParameterException {

		int previousToLastIndex = getPreviousToLastCompletedEpochIndex();

		EpochStats previousToLastEpoch = null;
		synchronized (mTpsEpochStats) {
			previousToLastEpoch = this.mTpsEpochStats[previousToLastIndex];
		}

		return previousToLastEpoch;
	}


	/**
	 * Existing EpochStats objects are kept, and only the new tail slots get fresh objects. Every
	 * slot uses the channel count of slot 0.
	 */
	private void growEpochStatsArray () {

		int allocationSize = this.mTpsEpochStats.length +  EpochStatsManager.EPOCH_STATS_ARRAY_GROW_SIZE;

		EpochStats [] tempTpsEpochStats = new EpochStats [allocationSize];

		synchronized (mTpsEpochStats) {
			int				statCount = this.mTpsEpochStats[0].getStatChannelCount();

			for (int index = 0; index < tempTpsEpochStats.length; index++ ) {
				if (index < this.mTpsEpochStats.length) {
					tempTpsEpochStats[index] = mTpsEpochStats[index];
				} else {
					tempTpsEpochStats[index] = new EpochStats(statCount);
				}
			}
			this.mTpsEpochStats = tempTpsEpochStats;
		}
	}





} // end class EpochStatsManager
