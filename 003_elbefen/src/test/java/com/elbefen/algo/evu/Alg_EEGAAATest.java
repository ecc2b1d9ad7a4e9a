/*
 * Checks that NaN samples carry no weight in the asymmetry value, that artifact flags stay within
 * their own analyser, and that switching the pre-filter off mid-pair still lets the acquisition
 * state machine reach `NORMAL`.
 */
package com.elbefen.algo.evu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Alg_EEGAAATest {

	@Test
	public void skippedSamplesCarryNoWeight() {
		// Two analysers with the same argument. The second only receives artifact-flagged samples,
		// to show that its flags do not touch the first.
		Alg_EEGAAA asymmetry = new Alg_EEGAAA(3);
		Alg_EEGAAA other = new Alg_EEGAAA(3);
		// The middle sample is NaN on both channels, so each channel keeps two samples: 1 and 3 on
		// one, 1 and 1 on the other.
		double[] a = {1, Double.NaN, 3};
		double[] b = {1, Double.NaN, 1};
		for (int i = 0; i < a.length; i++) {
			asymmetry.Push(0, a[i], false);
			asymmetry.Push(1, b[i], false);
			// another analyser's artifacts are its own
			other.Push(0, a[i], true);
		}
		// The push on channel -1 is what makes the value ready. The expected value, (√5−1)/(√5+1),
		// is about 0.382.
		asymmetry.Push(-1, 0, false);
		assertTrue(asymmetry.IsNextAAReady());
		// mean squares 5 and 1 over the two kept samples
		assertEquals((Math.sqrt(5) - 1) / (Math.sqrt(5) + 1), asymmetry.GetNextAAValue(), 1e-9);
	}

	@Test
	public void thePreFilterSwitchedOffWhileSettlingStillPairsTheChannels() {
		// Channels 0 and 4 are listed, so samples must arrive in pairs across those two channels.
		DAQStateMachine daq = new DAQStateMachine(true, new int[] {0, 4}, 500, 256, 1000);
		daq.processChannelData(0, 0, false);
		daq.processChannelData(4, 0, false); // in phase: the filters settle
		daq.processChannelData(0, 0, false);
		// The pre-filter is switched off just after a lone channel-0 sample, so the loop's samples
		// arrive as 4, 0, 4, 0 and out of step with the earlier pairs.
		daq.setUsePreFilter(false);
		for (int i = 0; i < 600; i++) {
			daq.processChannelData(i % 2 == 0 ? 4 : 0, 0, false);
		}
		assertEquals(DAQStateMachine.DAQState.NORMAL, daq.getState());
	}
}
