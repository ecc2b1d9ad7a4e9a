/*
 * Checks the contact monitor driven by skin conductance. It reports UNKNOWN as soon as it is
 * built, changes state only once the threshold period has passed since the last change, and
 * ignores a dip right after a change.
 */
package com.elbefen.android.framework.TpsDataChannel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TpsScPresenceMonitorTest {

	@Test
	public void contactChangesOnlyOnceTheThresholdPeriodHasPassed() {
		List<TpsElectrodesState> told = new ArrayList<TpsElectrodesState>();
		// as TpsDataWrapper sets it up: 15 samples a second, 0.1 microsiemens, 200 ms
		TpsScPresenceMonitor monitor = new TpsScPresenceMonitor(told::add, 15.0f, 0.1f, 200);
		assertEquals(Arrays.asList(TpsElectrodesState.UNKNOWN), told);

		// At 15 samples a second, 200 ms is 3 samples. Three readings above 0.1 leave the state
		// UNKNOWN, and the fourth connects.
		for (int i = 0; i < 3; i++) {
			monitor.processSample(2.0f);
		}
		assertEquals(TpsElectrodesState.UNKNOWN, monitor.getState());
		monitor.processSample(2.0f);
		assertEquals(TpsElectrodesState.CONNECTED, monitor.getState());

		// a dip right after a change is dropped
		monitor.processSample(0.05f);
		assertEquals(TpsElectrodesState.CONNECTED, monitor.getState());
		monitor.processSample(2.0f);
		monitor.processSample(2.0f);
		// Four samples after the connect, which is past 200 ms, a single low reading is enough to
		// disconnect.
		monitor.processSample(0.05f);
		assertEquals(TpsElectrodesState.NOT_CONNECTED, monitor.getState());
		assertEquals(Arrays.asList(TpsElectrodesState.UNKNOWN, TpsElectrodesState.CONNECTED, TpsElectrodesState.NOT_CONNECTED), told);
	}
}
