/*
 * Wraps a library IIR filter designed by IirFilterDesignExstrom and counts the samples passed
 * through step. Bandpass designs log a warning that points to BandpassFilter.
 */
package com.elbefen.algo;

import android.util.Log;

import biz.source_code.dsp.filter.FilterPassType;
import biz.source_code.dsp.filter.IirFilter;
import biz.source_code.dsp.filter.IirFilterCoefficients;
import biz.source_code.dsp.filter.IirFilterDesignExstrom;

public class IIR_Filter {
	
	private final static String TAG = IIR_Filter.class.getSimpleName();

	private IirFilter mFilter;
	private int mSampleCount;

	public IIR_Filter(FilterPassType filterPassType, int order, double lowFreq, double highFreq, double sampleRate)
	{	
		if (filterPassType == FilterPassType.bandpass) {
			Log.w(TAG, "IIR_Filter is not optimal filter for bandpass, Please use " + BandpassFilter.class.getName());
		}

		// Cutoffs are passed as fractions of the sample rate: 5 Hz at 250 Hz becomes 0.02.
		IirFilterCoefficients coeff = IirFilterDesignExstrom.design(
				filterPassType, 
				order,    
				lowFreq / sampleRate,     
				highFreq / sampleRate); 

		mFilter = new IirFilter(coeff);
		mSampleCount = 0;
	}

	public double addSample(double sample)
	{
		mSampleCount++;
		return mFilter.step(sample);
	}

	public int getSampleCount()
	{
		return mSampleCount;
	}
	// flush the filter with 0 - should have same effect as creating a new filter instance
	public void reset()
	{
		mSampleCount = 0;
		// Feeds 100000 zeros to drain the filter's internal history instead of building a new
		// filter.
		for (int i = 0; i < 100000; i++){
			mFilter.step(0.0);
		}
	}
}
