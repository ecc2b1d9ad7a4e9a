package com.elbefen.algo;

/**
 * Single-bin Goertzel filter: the squared magnitude of one frequency over a block of n samples.
 * The caller counts the samples of a block and resets between blocks. Not normalised unless asked:
 * a sine of amplitude A at the target frequency gives (A * n / 2)^2.
 */
public class Goertzel {

	private final double coeff;
	private final boolean normalised;
	private final int n;
	private double q1, q2;

	public Goertzel(float sampleRate, float targetFreq, int n, boolean normalised) {
		this.n = n;
		this.normalised = normalised;
		// k is the nearest bin; 256 samples at 256 Hz for 10 Hz give k = 10.
		int k = (int) (0.5 + ((double) n * targetFreq) / sampleRate);
		coeff = 2.0 * Math.cos((2.0 * Math.PI * k) / n);
		resetGoertzel();
	}

	public void resetGoertzel() {
		q1 = 0;
		q2 = 0;
	}

	public void processSample(double sample) {
		double q0 = coeff * q1 - q2 + sample;
		q2 = q1;
		q1 = q0;
	}

	public double getMagnitudeSquared() {
		// Normalising divides by (n / 2)^2, so a sine of amplitude A gives A^2.
		double magnitudeSquared = q1 * q1 + q2 * q2 - q1 * q2 * coeff;
		return normalised ? magnitudeSquared / ((n / 2.0) * (n / 2.0)) : magnitudeSquared;
	}
}
