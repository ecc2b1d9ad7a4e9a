/*
 * Records temperature callbacks: onTemperatureData updates the running minimum, maximum, total and
 * count, and the getters report them. The constructor calls reset, which seeds the min/max
 * sentinels.
 */
package com.elbefen.parser.test;

import com.elbefen.parser.TpsTemperatureCallback;

class TemperatureTestingClass implements TpsTemperatureCallback {
	private double mMinTemperature;
	private double mMaxTemperature;
	private double mTemperatureTotal;
	private int mSampleCount;

	public TemperatureTestingClass() {
		// Call the initialization function.
		reset();
	}
	
    public void onTemperatureData(double temperature) { 
    	// Because reset seeds max with -Double.MAX_VALUE and min with Double.MAX_VALUE, a first
    	// reading such as 21.5 replaces both.
    	if (temperature > getMaxValue()) {
    		mMaxTemperature = temperature;
    	}

    	if (temperature < getMinValue()) {
    		mMinTemperature = temperature;
    	}
    	
    	mTemperatureTotal = mTemperatureTotal + temperature;
    	
    	mSampleCount++;
    }

	// Return the minimum recorded temperature.
    public double getMinValue() {
    	return mMinTemperature;  
    }

	// Return the maximum recorded temperature.
    public double getMaxValue() {
    	return mMaxTemperature;
    }

	// Return the average temperature.
    public double getAverageValue() {
    	double avg = 0f; 
    			
    	// With no samples this returns 0 instead of dividing by zero, while min and max still hold
    	// their sentinels.
    	if (mSampleCount > 0) {
    		avg = mTemperatureTotal / mSampleCount;
    	}
    	
    	return avg;
    }
    
	// Clear the recorded temperatures.
    public void reset() {
    	mMinTemperature = Double.MAX_VALUE;
    	// Double.MIN_VALUE is the smallest positive double, so the most negative value has to be
    	// written as -Double.MAX_VALUE.
    	mMaxTemperature = -Double.MAX_VALUE;
    	mTemperatureTotal = 0f;
    	mSampleCount = 0;
    }  
}
