/*
 * Declares the four session progress notifications, with epoch start and finish each carrying that
 * epoch's index.
 */
package com.elbefen.tools.epochStats;

public interface EpochStatsManagerCB {
	
	/**
	 * Session progress events reporting.
	 */
	
	public void onSessionStarted();
	public void onSessionEpochStarted(int epochIndex);
	public void onSessionEpochFinished(int epochIndex);
	public void onSessionFinished();

}
