/*
 * Events a parser client implements to receive channel values, data gaps with size and duration,
 * sync changes, completed packets, lockdown and the detected device type.
 */
package com.elbefen.parser;

public interface TpsParserCallbacks {

	void onChannelData(short channelIndex, double value);

	void onDataGap(long nDataGapSize, long nDataGapDuration);

	void onSyncLost();

	void onSyncFound();

	void onPacketCompleted();

	@SuppressWarnings("UnusedDeclaration")
	void onUnitLockedDown();

	void onDeviceDetected(DetectionMode detectedDevice);

}
