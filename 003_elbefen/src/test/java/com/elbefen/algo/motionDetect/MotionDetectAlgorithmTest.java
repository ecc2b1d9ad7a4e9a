package com.elbefen.algo.motionDetect;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MotionDetectAlgorithmTest {

	private final List<Algorithm.STATES> told = new ArrayList<Algorithm.STATES>();
	// as TpsDataWrapper sets it up: 128 counts a g, 75 Hz, 1.5 s refractory period
	private final MotionDetectAlgorithm motion = new MotionDetectAlgorithm(told::add, 128, 0.9, 1.0, 75, false, true, 1500);

	private void feed(int samples, int x, int y, int z) {
		for (int i = 0; i < samples; i++) {
			// x alternates in sign, so 100 counts swing 0.78 g each way at 128 counts a g.
			motion.processXYZ(i % 2 == 0 ? x : -x, y, z);
		}
	}

	@Test
	public void movementStartsAfterItsDelayAndEndsAfterTheRefractoryPeriod() {
		// The timing below runs on the Robolectric clock, which is moved on before the first
		// sample.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		for (int i = 0; i < 20; i++) { // still, with noise of a count on z
			motion.processXYZ(0, 0, 127 + i % 2);
		}
		assertEquals(Arrays.asList(Algorithm.STATES.QUIET), told);

		// a lateral swing of 0.78 g
		feed(14, 100, 0, 128);
		// Fourteen swinging samples are not yet a movement; the fifteenth, at 0.2 s and 75 Hz, is.
		assertEquals(Algorithm.STATES.QUIET, motion.getState());
		feed(1, 100, 0, 128);
		assertEquals(Arrays.asList(Algorithm.STATES.QUIET, Algorithm.STATES.MOVE), told);
		assertEquals(1, motion.getMotionEventCounter());

		// quiet again at once: the state changes, the listener hears of it only 1.5 s after the event
		feed(40, 0, 0, 128);
		// The state is already QUIET, but the listener has still heard only QUIET and MOVE.
		assertEquals(Algorithm.STATES.QUIET, motion.getState());
		assertEquals(2, told.size());
		ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
		feed(1, 0, 0, 128);
		assertEquals(Arrays.asList(Algorithm.STATES.QUIET, Algorithm.STATES.MOVE, Algorithm.STATES.QUIET), told);
	}

	@Test
	public void aJoltIsASpikeOnlyWhenSpikesAreIncluded() {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		MotionDetectAlgorithm withSpikes = new MotionDetectAlgorithm(told::add, 128, 0.9, 1.0, 75, true, true, 0);
		// Both analysers report to the same list, one after the other.
		for (MotionDetectAlgorithm algorithm : Arrays.asList(motion, withSpikes)) {
			algorithm.processXYZ(0, 0, 128);
			// This is a single sample of 1 g on x between still ones.
			algorithm.processXYZ(128, 0, 128);
			for (int i = 0; i < 20; i++) {
				algorithm.processXYZ(0, 0, 128);
			}
		}
		// the wrapper's set-up leaves spikes out
		assertEquals(Arrays.asList(Algorithm.STATES.QUIET, Algorithm.STATES.QUIET, Algorithm.STATES.SPIKE,
				Algorithm.STATES.QUIET), told);
	}

	@Test
	public void allZeroSamplesMeanNoAccelerometer() {
		feed(9, 0, 0, 0);
		// Nine all-zero samples are still QUIET, and the tenth makes ACC_Z.
		assertEquals(Algorithm.STATES.QUIET, motion.getState());
		feed(1, 0, 0, 0);
		assertEquals(Algorithm.STATES.ACC_Z, motion.getState());
		feed(5, 0, 0, 128);
		// Five good samples are not enough to leave ACC_Z.
		assertEquals(Algorithm.STATES.ACC_Z, motion.getState());

		// zeros among readings are jolts; ten in a row inside a movement's refractory period are told
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		MotionDetectAlgorithm jolted = new MotionDetectAlgorithm(told::add, 128, 0.9, 1.0, 75, false, true, 1500);
		told.clear();
		for (int i = 0; i < 10; i++) {
			// Zeros alternating with readings make a movement rather than ACC_Z.
			jolted.processXYZ(0, 0, 0);
			jolted.processXYZ(0, 0, 128);
		}
		assertEquals(Algorithm.STATES.MOVE, jolted.getState());
		for (int i = 0; i < 10; i++) {
			jolted.processXYZ(0, 0, 0);
		}
		assertEquals(Arrays.asList(Algorithm.STATES.QUIET, Algorithm.STATES.MOVE, Algorithm.STATES.ACC_Z), told);
	}
}
