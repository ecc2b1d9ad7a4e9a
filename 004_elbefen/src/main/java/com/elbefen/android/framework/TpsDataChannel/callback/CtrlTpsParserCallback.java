package com.elbefen.android.framework.TpsDataChannel.callback;

import com.elbefen.algo.evu.DAQStateMachine;
import com.elbefen.android.framework.TpsDataChannel.TpsDataChannelDescriptorMap;
import com.elbefen.android.framework.TpsDataChannel.TpsDataWrapper;
import com.elbefen.parser.EvuChannels;
import com.elbefen.parser.EvuDefs;
import com.elbefen.parser.TpsChannels;
import com.elbefen.parser.TpsParserCallbacks;
import com.elbefen.parser.TpsScTempCalc;

/*******************************************************************************
 * CLASS: CtrlTpsParserCallback
 *
 * This class is used internally by the TpsDataWrapper class.
 * It receives updates from the Parser thread
 * The class then transfers the new data to the correct module for processing
 * The class knows how handle the incoming channel numbers to new data
 ******************************************************************************/
public class CtrlTpsParserCallback {

	private TpsParserCallbacks listener = null;
	private TpsDataChannelDescriptorMap mDataChannelsDescriptors = null;
	private TpsDataWrapper mTpsDataWrapper = null;
	
	private boolean isAccelerometerEnabled = false;
	
	
	public CtrlTpsParserCallback(TpsParserCallbacks listener, TpsDataChannelDescriptorMap dataChannelsDescriptors, TpsDataWrapper tpsDataWrapper)
	{
		this.listener = listener;
			
		this.mDataChannelsDescriptors = dataChannelsDescriptors;
		this.mTpsDataWrapper = tpsDataWrapper;
	}

	
	private void processChannelData(int parserChannelIndex, double parserChannelData) 
	{
		// Note: the incoming value is the index of the parser and not the index in our mDataChannelsDescriptors !
		
	}
	
	
	/**
	 * The value passed in is returned unchanged; the microsiemens conversion for index 4 does not
	 * affect the result.
	 */
	private double processTpsChannelData(int parserChannelIndex, double parserChannelData)
	{
		switch(parserChannelIndex)
		{
			
			case TpsChannels.TPS_CHANNEL_SC: 
				// receives 16-bit conductance conversions
				// SCR conductance is calculated to be in microsiemens
				
				short scrConductInBits = (short) parserChannelData;
				
				//convert conductance value to microsiemens
				double scConductInMicroSiemens = TpsScTempCalc.calc_sc(scrConductInBits) * 1E06;
				
				break;
				
			default:
				break;
			}
		
		return parserChannelData;
	}
	
	
	private double processEvuChannelData(int parserChannelIndex, double parserChannelData) 
	{
		
		double newChannelData = parserChannelData;
		
		// Channel A (0) and Channel B (4) may be filtered in DAQStateMachine
		if (parserChannelIndex == EvuChannels.EVU_EEG_CHANNEL_A || parserChannelIndex == EvuChannels.EVU_EEG_CHANNEL_B)
		{
			newChannelData = mTpsDataWrapper.getDAQStateMachine().processChannelData(parserChannelIndex, parserChannelData, mTpsDataWrapper.artifactExist());
			
			// Downstream processing runs only in the NORMAL state, and uses the raw parser value,
			// not the filtered value returned below.
			if (mTpsDataWrapper.getDAQStateMachine().getState() == DAQStateMachine.DAQState.NORMAL)
			{
				switch (parserChannelIndex)
				{
					case EvuChannels.EVU_EEG_CHANNEL_A:	// Channel A
						// When impedance is enabled the sample goes only to impedance and the EEG
						// band analysis is skipped for this channel.
						if (mTpsDataWrapper.isImpedanceEnabled())
						{
							mTpsDataWrapper.getEvuImpedance().processChannelA(parserChannelData);
							break;
						}
						// EEG band analysis receives volts, converted from parser counts.
						mTpsDataWrapper.getAEegThetaAlphaBeta().onChannelData(parserChannelIndex, EvuDefs.countToVolts(parserChannelData), mTpsDataWrapper.artifactExist());
						break;
						
					case EvuChannels.EVU_EEG_CHANNEL_B:	// Channel B
						if (mTpsDataWrapper.isImpedanceEnabled())
						{
							mTpsDataWrapper.getEvuImpedance().processChannelB(parserChannelData);
							break;
						}
						mTpsDataWrapper.getAEegThetaAlphaBeta().onChannelData(parserChannelIndex, EvuDefs.countToVolts(parserChannelData), mTpsDataWrapper.artifactExist());
						break;
						
					default:
						break;
				}
			}
		}
		
		return newChannelData;
	}
}
