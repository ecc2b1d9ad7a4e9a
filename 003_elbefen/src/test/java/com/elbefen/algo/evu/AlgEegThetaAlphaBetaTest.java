/*
 * Feeds a 10 Hz sine to channels 0 and 4 of the band analyser with its filters switched on. One
 * test checks that the alpha band dominates theta and beta; the other checks that a sample marked
 * as an artifact on one channel does not stop the periodic metrics.
 */
package com.elbefen.algo.evu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AlgEegThetaAlphaBetaTest implements AlgEegThetaAlphaBeta.EegMetricsCallback {

	private double theta;
	private double alpha;
	private double beta;
	private int metrics;

	/**
	 * Keeps only the band values of the last report, from whichever channel reported last.
	 */
	public void thetaAlphaBetaValue(int eegChannel, double thetaValue, double alphaValue, double betaValue) {
		theta = thetaValue;
		alpha = alphaValue;
		beta = betaValue;
	}

	public void onEegMetrics(double thetaLeft, double betaLeft, double thetaRight, double betaRight, double thetaBetaRatio, float median) {
		metrics++;
	}

	public void onAlphaThetaCrossovers(int eegChannel, int crossovers) {
	}

	/** a 10 Hz (alpha) wave on both channels at 256 Hz, channel B's sample at artifactAt marked */
	private void feed(AlgEegThetaAlphaBeta bands, int seconds, int artifactAt) {
		bands.setMethodUseFilters(true);
		bands.registerEegMetricsCB(this);
		for (int i = 0; i < seconds * 256; i++) {
			// 10 Hz lies in the alpha band. The amplitude is 20 microvolts, given in volts.
			double sample = 20e-6 * Math.sin(2 * Math.PI * 10 * i / 256.0);
			bands.onChannelData(0, sample, false);
			// The same sample goes to channel 4, flagged only at index `artifactAt`. A value of -1
			// flags nothing.
			bands.onChannelData(4, sample, i == artifactAt);
		}
	}

	@Test
	public void theFiltersPassTheBandsInHertzWhateverTheWindow() {
		// Two seconds at 256 samples a second, through an analyser built with a different window
		// than the default.
		feed(new AlgEegThetaAlphaBeta(256, 512), 2, -1);
		assertTrue(alpha > 3 * theta);
		assertTrue(alpha > 3 * beta);
	}

	@Test
	public void aSampleDroppedOnOneChannelKeepsTheMetricsComing() {
		// Four seconds with one artifact on channel 4 at sample 100 still give three metric
		// callbacks.
		feed(new AlgEegThetaAlphaBeta(), 4, 100);
		assertEquals(3, metrics);
	}
}
