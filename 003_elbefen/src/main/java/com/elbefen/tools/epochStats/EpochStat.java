/*
 * Keeps a running count, sum, maximum and minimum of double samples and derives the mean from them
 * on demand. The constructor calls reset to set up the empty state, and reset can be called again
 * later to start over.
 */
package com.elbefen.tools.epochStats;

public class EpochStat {

	private int mSampleCount;
	private double mSampleTotal;
	private double mSampleMax;
	private double mSampleMin;
	
	public EpochStat(){

		super();
		reset();
	}

	public void addSample(double newValue) {
		
		mSampleTotal += newValue;
		mSampleCount++;
	    if ( newValue > mSampleMax ) mSampleMax = newValue;
	    if ( newValue < mSampleMin ) mSampleMin = newValue;
	    
	}
	
	public void reset() {

		mSampleCount = 0;
		mSampleTotal = 0;
		// Max starts at the most negative finite double and min at the largest, so the first
		// sample replaces both.
		mSampleMax = -Double.MAX_VALUE;
		mSampleMin = Double.MAX_VALUE;

	}
	
	public double getMean() {
		
		// With no samples this is 0.0/0 in double arithmetic, which gives NaN; toString prints
		// that value too.
		return mSampleTotal/mSampleCount;
	}
	
	public int getCount()
	{
		return mSampleCount;
	}
	
	public double getMax() {
		
		return mSampleMax;
		
	}

	public double getMin() {
		
		return mSampleMin;
		
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {

		StringBuilder S = new StringBuilder();

		S.append("\nEpochStat.toString() :");
		
		S.append("  mSampleCount = " + mSampleCount);
		S.append(", mSampleTotal = " + mSampleTotal);
		S.append(", mSampleMax = " + mSampleMax);
		S.append(", mSampleMin = " + mSampleMin);
		S.append(", getMean() = " + getMean());
		
		return S.toString();
	}

}
