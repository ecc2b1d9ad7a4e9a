package com.elbefen.tools.epochStats;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SlideWindowManagerTest {

	@Test
	public void anOverlapThatRoundsToTheWholeWindowShiftsByOneSample() {
		final List<Integer> results = new ArrayList<Integer>();
		// 10 samples a second, 1 s windows, 0.99 overlap: 10 samples a window, shifted by one
		SlideWindowManager windows = new SlideWindowManager(10, 1, 0.99f, 2, (result, now, previous) -> results.add(result), null);
		for (int i = 0; i < 12; i++) {
			windows.addSample(i);
		}
		// the windows 0-9, 1-10 and 2-11 are full: each mean is higher than the one before
		assertEquals(2, results.size());
		assertEquals(1, results.get(0).intValue());
	}
}
