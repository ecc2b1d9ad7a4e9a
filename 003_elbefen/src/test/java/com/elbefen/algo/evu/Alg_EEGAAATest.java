package com.elbefen.algo.evu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Alg_EEGAAATest {

	@Test
	public void skippedSamplesCarryNoWeight() {
		Alg_EEGAAA asymmetry = new Alg_EEGAAA(3);
		double[] a = {1, Double.NaN, 3};
		double[] b = {1, Double.NaN, 1};
		for (int i = 0; i < a.length; i++) {
			asymmetry.Push(0, a[i], false);
			asymmetry.Push(1, b[i], false);
		}
		asymmetry.Push(-1, 0, false);
		assertTrue(asymmetry.IsNextAAReady());
		// mean squares 5 and 1 over the two kept samples
		assertEquals((Math.sqrt(5) - 1) / (Math.sqrt(5) + 1), asymmetry.GetNextAAValue(), 1e-9);
	}
}
