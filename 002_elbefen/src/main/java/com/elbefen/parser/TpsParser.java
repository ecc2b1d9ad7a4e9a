/*
 * Public entry point of the parser: it owns one TpsProtocol, built in the constructor with the
 * caller's callbacks, and forwards every call to it. Raw bytes go in through parseBytes, results
 * come back through the registered callbacks, and state, stats, device info and version can be
 * polled.
 */
package com.elbefen.parser;

import com.elbefen.tps.AlgBVPtoHR.HRVMetricsCallback;
import com.elbefen.tps.AlgBVPtoHR.HeartRateCallback;

public class TpsParser {

	private TpsProtocol mTps;

	/**
	 * Without an explicit mode, the protocol is built for automatic device detection.
	 */
	public TpsParser(TpsParserCallbacks parserCallbacks) {
		mTps = new TpsProtocol(parserCallbacks, DetectionMode.AUTO);
	}

	public TpsParser(TpsParserCallbacks parserCallbacks, DetectionMode detectionMode) {
		mTps = new TpsProtocol(parserCallbacks, detectionMode);
	}

	public void abortParsing() {
		mTps.abortParsing();
	}

	public void registerTpsParserCallbacks(TpsParserCallbacks parserCallbacks) {
		mTps.registerTpsParserCallbacks(parserCallbacks);
	}

	public void registerTemperatureCallback(TpsTemperatureCallback temperatureCallback, TpsTemperatureUnit.TEMPERATURE_UNIT temperatureUnit) {
		mTps.registerTemperatureCallback(temperatureCallback, temperatureUnit);
	}

	public void registerBatteryLevelMonitorCallback(BatteryLevelMonitorCallback batteryLevelMonitorCallback) {
		mTps.registerBatteryLevelMonitorCallback(batteryLevelMonitorCallback);
	}

	public void registerHR_Callback(HeartRateCallback parent) {
		mTps.registerHR_Callback(parent);
	}

	public void registerHRV_MetricsCallback(HRVMetricsCallback parent) {
		mTps.registerHRV_MetricsCallback(parent);
	}

	@SuppressWarnings("UnusedDeclaration")
	public long getFrameCount() {
		return mTps.getLocalFrameCount();
	}

	@SuppressWarnings("UnusedDeclaration")
	public double getNominalSampleRate(short channelIndex) {
		return mTps.getNominalSampleRate(channelIndex);
	}

	public void parseBytes(byte[] newBytes, int newByteCount) {
		mTps.parseBytes(newBytes, newByteCount);
	}

	public void resetStats() { mTps.resetStats(); }

	@SuppressWarnings("UnusedDeclaration")
	public void setDebuggingLevel(int newVal) {
		mTps.setDebuggingLevel(newVal);
	}

	public int getParserState() { return mTps.getParserState(); }

	public boolean getDeviceInfo(TpsDeviceInfo deviceInfo) { return mTps.getDeviceInfo(deviceInfo); }

	public void getStats(TpsParserStats stats) {
		mTps.getStats(stats);
	}

	public int getVersion() {
		return mTps.getVersion();
	}
}
