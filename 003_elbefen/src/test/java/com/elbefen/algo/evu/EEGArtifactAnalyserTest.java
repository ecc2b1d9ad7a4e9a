/*
 * Drives the two-channel EEG artifact analyser through its calibration states and then detection,
 * using a 2 Hz component for blinks and a 30 Hz one for clenching. The second test checks how many
 * samples the single-channel calibrator needs before a peak-to-peak value is available, both at
 * start and after a reset.
 */
package com.elbefen.algo.evu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elbefen.algo.evu.EEGArtifactAnalyser.ArtifactState;

import org.junit.Test;

public class EEGArtifactAnalyserTest {

	private static final int RATE = 256;
	/**
	 * JUnit makes a new instance per test, so every test starts with an uncalibrated analyser.
	 */
	private final EEGArtifactAnalyser analyser = new EEGArtifactAnalyser(RATE);

	/** feeds both channels a 2 Hz sine (the blink band) and a 30 Hz sine (the clench band) */
	private void feed(ArtifactState state, double low, double high) {
		analyser.setState(state);
		// Three seconds at 256 samples a second, with the same sample on channels 0 and 4.
		for (int i = 0; i < 3 * RATE; i++) {
			double sample = low * Math.sin(2 * Math.PI * 2 * i / RATE) + high * Math.sin(2 * Math.PI * 30 * i / RATE);
			analyser.onChannel(0, sample);
			analyser.onChannel(4, sample);
		}
	}

	@Test
	public void detectsABlinkAfterCalibrationAndNothingOnceStopped() {
		// A baseline, then one step per artifact type. In each step the band that belongs to that
		// artifact is ten times stronger than the other.
		feed(ArtifactState.BASELINE, 10, 10);
		feed(ArtifactState.BLINK_EYE, 100, 10);
		feed(ArtifactState.CLENCH_TEETH, 10, 100);
		feed(ArtifactState.MOVE_HEAD, 100, 10);
		analyser.setState(ArtifactState.IDLE);
		assertTrue(analyser.isCalibrated());

		feed(ArtifactState.DETECTING, 10, 10);
		assertFalse(analyser.isArtifactDetected());
		// The 2 Hz component alone rises tenfold, and it is reported as a blink.
		feed(ArtifactState.DETECTING, 100, 10);
		assertTrue(analyser.isArtifactDetected());
		assertEquals("BLINK_EYE", analyser.getArtifactReason());

		// detection stopped at the blink
		analyser.setState(ArtifactState.IDLE);
		// Returning to `IDLE` clears the detection flag.
		assertFalse(analyser.isArtifactDetected());
	}

	@Test
	public void calibratorWaitsItsSettlingTimeInChannelSamples() {
		ChannelArtifactCalibrator calibrator = new ChannelArtifactCalibrator(RATE);
		int samples = 0;
		// `samples` is not reset between rounds, so the second round goes on from the same point
		// in the sine.
		for (int round = 0; round < 2; round++) { // on start, and again after a reset
			calibrator.reset();
			int first = 0;
			while (!calibrator.afInfoUH.isP2PAvailable) {
				calibrator.onChannel(100 * Math.sin(2 * Math.PI * 30 * samples++ / RATE), false);
				first++;
			}
			// Availability comes no sooner than `WAITING_COUNT` samples and within a tenth of a
			// second (25 samples) after that.
			assertTrue(first >= calibrator.WAITING_COUNT && first < calibrator.WAITING_COUNT + RATE / 10);
		}
	}
}
