/*
 * Wraps the Butterworth bandpass filter and counts the samples fed through it.
 */
package com.elbefen.algo;

public class BandpassFilter {

	private ButterworthBandpassFilter mFilter;
	private int mSampleCount;

	public BandpassFilter(int order, double lowFreq, double highFreq, double sampleRate)
	{		
		// The order is doubled and then rounded up to a multiple of 4: order 3 gives 8, which
		// means two sections.
		mFilter = new ButterworthBandpassFilter(order*2, lowFreq, highFreq, sampleRate);
		mSampleCount = 0;
	}

	public double addSample(double sample)
	{
		mSampleCount++;
		return mFilter.addSample(sample);
	}

	public int getSampleCount()
	{
		return mSampleCount;
	}

	public void reset()
	{
		mSampleCount = 0;
		mFilter.reset();
	}
	
	public void changeBandpassfreq(double lowFreq, double highFreq)
	{
		mFilter.changeBandpassfreq(lowFreq, highFreq);
	}
}
