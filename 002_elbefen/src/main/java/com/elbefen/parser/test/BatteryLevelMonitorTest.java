/*
 * Checks only that a BatteryLevelMonitor built with a 0.2 Hz rate and a null second argument can
 * be created and fed a falling run of 384 voltage samples without throwing.
 */
package com.elbefen.parser.test;

import com.elbefen.parser.BatteryLevelMonitor;

import junit.framework.Assert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BatteryLevelMonitorTest {

	@Before
	public void setup() {
	}
	
	@After
	public void tearDown() {
	}
	
	@Test 
	public void test_creating_and_adding_random_samples() {
		final double SAMPLE_RATE_HZ = 0.2f;
		final int HISTORY_SIZE = 256;
		final short INITIAL_VOLTAGE_MV = 4500;
		final short FINAL_VOLTAGE_MV = 3100;
		
		BatteryLevelMonitor oBatteryLevelMonitor = new BatteryLevelMonitor(SAMPLE_RATE_HZ,null);
		Assert.assertNotNull("oBatteryLevelMonitor is null!.", oBatteryLevelMonitor); 
		
		int sampleCount = ((HISTORY_SIZE * 3) / 2);
		// Both operands are integers, so 1400 / 384 truncates to 3 before widening to double; the
		// 384 samples then run from 4500 down to 3351 mV.
		double sampleStep = ((INITIAL_VOLTAGE_MV - FINAL_VOLTAGE_MV) / sampleCount);
		double batteryLevelSample = INITIAL_VOLTAGE_MV;
		
		while (sampleCount > 0) {
			oBatteryLevelMonitor.addSample((short)batteryLevelSample);
			
			batteryLevelSample -= sampleStep ;
			
			sampleCount--;
		}
	}

}
