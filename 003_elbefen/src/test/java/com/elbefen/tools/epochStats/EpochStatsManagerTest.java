/*
 * Runs `EpochStatsManager` through a baseline and two epochs, driven by `hit` ticks, and records
 * the session and epoch callbacks it makes. It also checks the session clock, the means kept for
 * the baseline and the last two epochs, the behaviour once the session has ended, and that a
 * second session starts afresh.
 */
package com.elbefen.tools.epochStats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EpochStatsManagerTest implements EpochStatsManagerCB {

	private final List<String> events = new ArrayList<String>();

	public void onSessionStarted() {
		events.add("started");
	}

	public void onSessionEpochStarted(int epochIndex) {
		events.add("epoch " + epochIndex);
	}

	public void onSessionEpochFinished(int epochIndex) {
		events.add("finished " + epochIndex);
	}

	public void onSessionFinished() {
		events.add("session finished");
	}

	/**
	 * Each tick is preceded by one sample on channel 0, so every tick contributes exactly one
	 * value to whatever is in progress.
	 */
	private void hits(EpochStatsManager manager, int count, double hr) {
		for (int i = 0; i < count; i++) {
			manager.addSample(0, hr);
			manager.hit();
		}
	}

	@Test
	public void baselineThenEpochsUntilTheSessionEnds() {
		// 10 ticks a second: a 3 s baseline, then two epochs of 2 s
		EpochStatsManager manager = new EpochStatsManager(this, 6, 10, 2, 3, 2);
		manager.addSample(0, 1000); // before the session: dropped
		manager.startSession();
		// The session clock starts at minus the baseline length in milliseconds and reaches 0 when
		// the baseline ends.
		assertEquals(-3000, manager.getSessionTime());
		assertTrue(manager.isBaselineInProgress());

		// 29 ticks are not yet the 30 of a 3 s baseline, so the baseline is still running.
		hits(manager, 29, 60);
		assertTrue(manager.isBaselineInProgress());
		hits(manager, 1, 60);
		assertFalse(manager.isBaselineInProgress());
		assertEquals(0, manager.getSessionTime());
		hits(manager, 20, 70);
		hits(manager, 20, 80);
		// 40 ticks after the baseline, at 100 ms each, make 4000 ms.
		assertEquals(4000, manager.getSessionTime());
		// Ticks after the last epoch change neither the clock nor any stats.
		hits(manager, 5, 90); // after the end: ignored
		assertEquals(4000, manager.getSessionTime());

		// Each new epoch starts before the previous one is reported finished, epoch 0 being the
		// baseline. Epoch 3 is started and finished just before the session ends.
		assertEquals(Arrays.asList("started", "epoch 0", "epoch 1", "finished 0", "epoch 2", "finished 1",
				"epoch 3", "finished 2", "session finished"), events);
		// The baseline, the first epoch and the second epoch keep the means of their own samples:
		// 60, 70 and 80.
		assertEquals(60, manager.getBaselineStats().getStats(0).getMean(), 0);
		assertEquals(70, manager.getPreviousToLastEpochStats().getStats(0).getMean(), 0);
		assertEquals(80, manager.getLastEpochStats().getStats(0).getMean(), 0);

		// after the end: a movement counts nowhere and no epoch is in progress
		manager.motionDetectTrigger();
		// With no epoch in progress, the getter throws `InvalidParameterException` instead of
		// returning stats.
		try {
			manager.getCurrentEpochInProgressStats();
			fail("expected no epoch in progress");
		} catch (InvalidParameterException expected) {
		}

		// a second session starts from empty epochs
		manager.startSession();
		// The means of 55 and 65 below come only from this session's samples, so the first
		// session's epochs do not carry over.
		hits(manager, 30, 50);
		hits(manager, 20, 55);
		hits(manager, 20, 65);
		assertEquals(55, manager.getPreviousToLastEpochStats().getStats(0).getMean(), 0);
		assertEquals(65, manager.getLastEpochStats().getStats(0).getMean(), 0);
	}
}
