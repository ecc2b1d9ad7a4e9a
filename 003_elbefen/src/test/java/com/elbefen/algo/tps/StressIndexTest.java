/*
 * Checks that the stress index rises with skin conductance and with falling temperature against a
 * one-second baseline, and ignores NaN temperature samples.
 */
package com.elbefen.algo.tps;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StressIndexTest {

	/** ten seconds at 15 samples a second: the first second is the baseline */
	private static float afterTenSeconds(double baselineTemp, double baselineSc, double temp, double sc) {
		StressIndex index = new StressIndex();
		for (int i = 0; i < 150; i++) {
			index.push(i < 15 ? baselineTemp : temp, i < 15 ? baselineSc : sc);
			// Every real sample is followed by one with a NaN temperature, so half of the 300
			// pushes must be dropped for the baseline and the levels to stay the same.
			index.push(Double.NaN, sc); // dropped
		}
		return index.getIndex();
	}

	@Test
	public void indexRisesWithSkinConductanceAndFallingTemperature() {
		// With no change the index is 20. A rise of 1 in conductance or a drop of 0.1 in
		// temperature gives 70, and a drop of 2 degrees gives 100.
		assertEquals(20f, afterTenSeconds(32, 2, 32, 2), 1e-3f);
		assertEquals(70f, afterTenSeconds(32, 2, 32, 3), 1e-3f);
		assertEquals(70f, afterTenSeconds(32, 2, 31.9, 2), 1e-2f);
		assertEquals(100f, afterTenSeconds(32, 2, 30, 2), 0f);
	}
}
