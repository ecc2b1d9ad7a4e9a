/*
 * Implements each callback shown with an empty body, so a parser can be handed a listener that
 * ignores channel data, gaps, sync, packet, battery, lock-down and detection events.
 */
package com.elbefen.parser.test;

import com.elbefen.parser.DetectionMode;
import com.elbefen.parser.TpsParserCallbacks;

class NullParserCallbacks implements TpsParserCallbacks {
	public NullParserCallbacks() {
	}
	
	public void onChannelData(short channelIndex, double value) {
	}
	
	public void onDataGap(long lDroppedFrameCount, long lDroppedNanoSeconds) {
	}

	public void onSyncLost() {
	}

	public void onSyncFound() {
	}
	
	public void onPacketCompleted() {
	}

	public void onBatteryCritical() {
	}

	public void onBatteryLow() {
	}	

	public void onUnitLockedDown() {
	}

	@Override
	public void onDeviceDetected(DetectionMode oDetectionMode) {
	}
}
