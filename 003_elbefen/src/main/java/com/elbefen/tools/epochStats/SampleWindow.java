/*
 * Collects float samples up to a fixed window size, keeping their sum, count, maximum and minimum.
 * Once full, it refuses further samples and reports ready until it is reset.
 */
package com.elbefen.tools.epochStats;

public class SampleWindow {

	protected int mWindowSize;
	private double mTotal;
	private int    mCount;
	private float    mMax;
	private float    mMin;

	public SampleWindow( int windowSize) {
		super();

		reset(windowSize);
	}

	public void reset(int windowSize) {
		this.mWindowSize = windowSize;
		reset();
	}

	public void reset() {

		mTotal = 0;
		mCount = 0;
		mMax = Float.MIN_VALUE;
		mMin = Float.MAX_VALUE;

	}

	public boolean addSample(float data) {
		// A full window returns false and leaves its total and mean unchanged.
		if (mCount == mWindowSize) {
			return false;
		}

		mTotal += data;
		mCount += 1;
		if (this.mMax < data) this.mMax = data;
		if (this.mMin > data) this.mMin = data;
		return true;
	}

	public boolean isReady() {
		if(mWindowSize ==0)
		{
			return false;
		}

		if (mCount == mWindowSize)
		{
			return true;
		}
		return false;
	}

	public float getMean() {
		// An empty window reports a mean of 0 instead of dividing by zero.
		if (mCount <= 0)
		{
			return 0;
		}

		return (float)(mTotal/mCount);
	}

}
