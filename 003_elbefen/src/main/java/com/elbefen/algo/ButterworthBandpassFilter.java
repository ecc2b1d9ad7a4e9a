package com.elbefen.algo;

// --------------------------------------------------------------
//  BUTTERWORTH IIR N-th ORDER BANDPASS FILTER
// --------------------------------------------------------------
// ------------------------------- Inputs -----------------------
// int    n                = Bandpass order 
//                           (rounded up to a multiple of 4)
// double sample_rate      = Sample rate
// double low_freq         = Lower cut frequency
// double high_freq        = Upper cut frequency
// ------------------------- Internal variables -----------------
// double w0(i)            = Output  of the i-th second order filter
// double w1(i)            = 1-sample delay output from filter i 
// double w2(i)            = 2-sample delay output from filter i 
// double w3(i)            = 3-sample delay output from filter i 
// double w4(i)            = 4-sample delay output from filter i 
// double d1(i),d2(i)      = Filter coefficients
// double d3(i),d4(i)      = Filter coefficients
// double A(i)             = Filter gain
// int n/4[same i]         = Filter number (n/4 filters are needed)
// ------------------------- Interface functions ----------------
//  ButterworthBandpassFilter(n, low_freq, high_freq, sample_rate)            = Initialize the filter
// addSample(x)          = Add a sample "x" and get the filter response
// --------------------------------------------------------------

public class ButterworthBandpassFilter {
	private int n;
	private double a, a2, b, b2;
	private double[] A, d1, d2, d3, d4, w0, w1, w2, w3, w4;
	private double sampleRate, highFreq, lowFreq;

	public ButterworthBandpassFilter(int order, double low_freq, double high_freq, double sample_rate) {
		// Round up in case an irregular results is entered:
		n = ((order + 3) / 4) * 4;
		sampleRate = sample_rate;
		highFreq = high_freq;
		lowFreq = low_freq;
		// n now counts fourth-order sections, e.g. order 8 gives 2 sections.
		n /= 4;

		A = new double[n];
		d1 = new double[n];
		d2 = new double[n];
		d3 = new double[n];
		d4 = new double[n];
		w0 = new double[n];
		w1 = new double[n];
		w2 = new double[n];
		w3 = new double[n];
		w4 = new double[n];
		
		reset();
	}

	public double addSample(double x) {
		for (int i = 0; i < n; ++i) {
			this.w0[i] = this.d1[i] * this.w1[i] + this.d2[i] * this.w2[i]
					+ this.d3[i] * this.w3[i] + this.d4[i] * this.w4[i] + x;
			// Each section's output feeds the next, so sections run in series; order matters.
			x = this.A[i] * (this.w0[i] - 2 * this.w2[i] + this.w4[i]);
			// Delay lines shift oldest first so no value is overwritten before it moves.
			this.w4[i] = this.w3[i];
			this.w3[i] = this.w2[i];
			this.w2[i] = this.w1[i];
			this.w1[i] = this.w0[i];
		}
		return x;
	}

	/**
	 * Recomputes coefficients from the current frequencies as well as clearing state, so frequency
	 * changes take effect here.
	 */
	public void reset() {
		// Bandpass transform terms: a from the centre frequency, b from the bandwidth, both scaled
		// by pi over the sample rate.
		a = Math.cos((Math.PI * (highFreq + lowFreq)) / sampleRate)
				/ Math.cos((Math.PI * (highFreq - lowFreq)) / sampleRate);
		a2 = a * a;
		b = Math.tan((Math.PI * (highFreq - lowFreq)) / sampleRate);
		b2 = b * b;

		double r;
		double s;

		for (int i = 0; i < n; ++i) {
			// Pole angle of section i spread evenly over the quarter circle, e.g. n 1 gives
			// sin(pi/4).
			r = Math.sin(Math.PI * (2.0 * i + 1.0) / (4.0 * n));
			s = b2 + 2.0 * b * r + 1.0;
			A[i] = b2 / s;
			d1[i] = 4.0 * a * (1.0 + b * r) / s;
			d2[i] = 2.0 * (b2 - 2.0 * a2 - 1.0) / s;
			d3[i] = 4.0 * a * (1.0 - b * r) / s;
			d4[i] = -(b2 - 2.0 * b * r + 1.0) / s;
			w0[i] = 0.0;
			w1[i] = 0.0;
			w2[i] = 0.0;
			w3[i] = 0.0;
			w4[i] = 0.0;
		}

	}
	
	/**
	 * Changing frequencies also clears filter history, which may cause a brief transient.
	 */
	public void changeBandpassfreq(double lowFreq, double highFreq)
	{
		this.lowFreq = lowFreq;
		this.highFreq = highFreq;
		reset();
	}
}
