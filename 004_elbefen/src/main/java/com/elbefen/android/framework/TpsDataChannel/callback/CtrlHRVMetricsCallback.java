package com.elbefen.android.framework.TpsDataChannel.callback;

import com.elbefen.android.framework.TpsDataChannel.TpsDataWrapper;
import com.elbefen.tools.epochStats.EpochStats;
import com.elbefen.tools.epochStats.EpochStatsManager;
import com.elbefen.tps.AlgBVPtoHR.HRVMetricsCallback;

/*******************************************************************************
* CLASS: CtrlHRVMetricsCallback
*
* This class is used internally by the TpsDataWrapper class.
* It receives the Heart Rate Variability metrics answers from the HRVMetrics module and transmit them.
* The data are aggregated into the epochs.
******************************************************************************/
public class CtrlHRVMetricsCallback implements HRVMetricsCallback
{
	private HRVMetricsCallback listener = null;
	private TpsDataWrapper mTpsDataWrapper = null;
	
	
	/**
	 * The tpsEpochStatsMgr argument is not kept; samples go to the manager returned by the wrapper
	 * at call time.
	 */
	public CtrlHRVMetricsCallback (EpochStatsManager tpsEpochStatsMgr, HRVMetricsCallback listener, TpsDataWrapper tpsDataWrapper)
	{
		this.listener = listener;	
		
		this.mTpsDataWrapper = tpsDataWrapper;
	}
	
	/**************************************************************************
	 * New set of HRV metrics are available, do what ever is needed to the set of data.
	 *  
	 * @param newVLF Result of the Very Low Frequency processing
	 * @param newLF Result of the Low Frequency processing
	 * @param newHF Result of the High Frequency processing
	 **************************************************************************/
	@Override
	public void onHRVMetrics(double newVLF, double newLF, double newHF) 
	{

		// Until the wrapper reports its initial synchronization, results are dropped entirely:
		// nothing reaches the epoch stats and the listener is not called either.
		if (mTpsDataWrapper.isInitialSynchronizationDone() == false) 
		{
			return;
		}
		
		//store the HRV metrics (VLF, LF and HF epoch indices)
		mTpsDataWrapper.addEpochSample(EpochStats.TpsStatsIndex.TPS_EPOCH_STATS_VLF,  newVLF);
		// Indices 3, 4 and 5 hold VLF, LF and HF; the listener is notified only after all three
		// are stored.
		mTpsDataWrapper.addEpochSample(EpochStats.TpsStatsIndex.TPS_EPOCH_STATS_LF,   newLF);
		mTpsDataWrapper.addEpochSample(EpochStats.TpsStatsIndex.TPS_EPOCH_STATS_HF,   newHF);
		
		// The listener is optional; null just skips forwarding.
		if (listener != null)
		{
			listener.onHRVMetrics(newVLF, newLF, newHF);
		}
	}
}
