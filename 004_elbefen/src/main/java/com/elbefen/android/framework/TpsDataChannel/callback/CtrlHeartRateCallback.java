package com.elbefen.android.framework.TpsDataChannel.callback;

import com.elbefen.android.framework.TpsDataChannel.TpsDataChannelDescriptorMap;
import com.elbefen.android.framework.TpsDataChannel.TpsDataWrapper;
import com.elbefen.parser.TpsChannels;
import com.elbefen.tools.epochStats.EpochStats;
import com.elbefen.tps.AlgBVPtoHR.HeartRateCallback;

/*******************************************************************************
 * CLASS: CtrlHeartRateCallback
 *
 * This class is used internally by the TpsDataWrapper class.
 * It receives the Heart Rate answers from the HeartRate module and transmit them.
 ******************************************************************************/
public class CtrlHeartRateCallback implements HeartRateCallback
{
	private HeartRateCallback listener = null;
	private TpsDataChannelDescriptorMap mDataChannelsDescriptors = null;
	private TpsDataWrapper mTpsDataWrapper = null;
	
	/**
	 * The arguments are kept by reference; the descriptor map must be non-null before the first
	 * heart rate arrives.
	 */
	public CtrlHeartRateCallback(TpsDataChannelDescriptorMap dataChannelsDescriptors, HeartRateCallback listener, TpsDataWrapper tpsDataWrapper)
	{
		this.mDataChannelsDescriptors = dataChannelsDescriptors;
		this.listener = listener;
		this.mTpsDataWrapper = tpsDataWrapper;
	}
	
	/**************************************************************************
	 * The HR module update
	 **************************************************************************/
	@Override
	public void onHeartRateData(double newHR)
	{
		// Add the HR result to the heart rate data channel
		mDataChannelsDescriptors.addSample(TpsChannels.TPS_CHANNEL_HR, newHR);
		// and to the HR epoch statistics
		mTpsDataWrapper.addEpochSample(EpochStats.TpsStatsIndex.TPS_EPOCH_STATS_HR, newHR);
		
		// The sample is stored on descriptor channel 7 before the optional listener is told, with
		// no synchronization check here.
		if (listener != null)
		{
			listener.onHeartRateData(newHR);
		}
	}
}
