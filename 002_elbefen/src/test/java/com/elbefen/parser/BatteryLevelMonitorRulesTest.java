/*
 * Pins the charge-state thresholds in millivolts, and the hold that keeps a changed reading from
 * changing the reported state at once.
 */
package com.elbefen.parser;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BatteryLevelMonitorRulesTest {

	/**
	 * A fresh monitor with no listener takes one sample. The state read straight after shows how a
	 * single reading is classed.
	 */
	private static BatteryChargeState stateFor(int mV) {
		BatteryLevelMonitor monitor = new BatteryLevelMonitor(10, null);
		monitor.addSample((short) mV);
		return monitor.getState();
	}

	@Test
	public void thresholdsGiveTheChargeState() {
		// Each boundary is checked from both sides: FULL above 4045, HIGH down to 3896, MEDIUM
		// down to 3750, LOW down to 3680, CRITICAL below.
		assertEquals(BatteryChargeState.FULL, stateFor(4046));
		assertEquals(BatteryChargeState.HIGH, stateFor(4045));
		assertEquals(BatteryChargeState.HIGH, stateFor(3896));
		assertEquals(BatteryChargeState.MEDIUM, stateFor(3895));
		assertEquals(BatteryChargeState.MEDIUM, stateFor(3750));
		assertEquals(BatteryChargeState.LOW, stateFor(3749));
		assertEquals(BatteryChargeState.LOW, stateFor(3680));
		assertEquals(BatteryChargeState.CRITICAL, stateFor(3679));
	}

	@Test
	public void aChangeHoldsTheStateForThirtySeconds() {
		final BatteryChargeState[] told = new BatteryChargeState[1];
		// The listener keeps only the latest state it was told.
		BatteryLevelMonitor monitor = new BatteryLevelMonitor(10, state -> told[0] = state);
		monitor.addSample((short) 4100);
		assertEquals(BatteryChargeState.FULL, told[0]);
		// After a FULL first sample, 299 samples at a LOW level still leave the state FULL.
		for (int i = 0; i < 299; i++) {
			monitor.addSample((short) 3700);
		}
		assertEquals(BatteryChargeState.FULL, monitor.getState());
		// The 300th sample at the new level is the one that switches the state to LOW and tells
		// the listener.
		monitor.addSample((short) 3700);
		assertEquals(BatteryChargeState.LOW, told[0]);
	}
}
