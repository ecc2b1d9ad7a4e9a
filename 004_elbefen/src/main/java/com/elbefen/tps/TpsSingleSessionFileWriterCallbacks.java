/*
 * Accessors an implementer supplies for current values: per-channel samples, epoch means, HR,
 * motion state, battery, GPS position and a tick count.
 */
package com.elbefen.tps;

public interface TpsSingleSessionFileWriterCallbacks {
	public short getBatteryLevel();
	public short getFrameCount();
	public short getEpochId();
	public short getCurrentHR();
	public short getLastEpochMeanSc();
	public short getLastEpochMeanTemp();
	public short getLastEpochMeanHr();
	public short getMotionDetectState();
	public float getLastLongitude();
	public float getLastLatitude();
	short getPhysicalChannelData(int channelIndex);
	public long getTickCount();
}
