/*
 * Feeds `TpsParser` byte streams built by `StreamWriter` and checks what reaches the callbacks
 * this class implements. The callbacks record each detected mode, the last value per channel, a
 * count of channel values and a count of lost syncs. The tests cover automatic detection of TPS
 * and EVU streams, channel values, device info and the temperature unit. They also cover losing
 * and regaining sync after a bad checksum, a frame-count gap, and which registers a complete
 * device info needs. As the asserts use them, parser state 3 is the state in which data flows, 2
 * is the state while the device info is incomplete, and 1 is the state after a lost sync.
 */
package com.elbefen.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TpsParserStreamTest implements TpsParserCallbacks {

	/**
	 * JUnit makes a new instance for each test, so these recorders start empty in every test.
	 */
	private final List<DetectionMode> detected = new ArrayList<DetectionMode>();
	private final Map<Integer, Double> lastValue = new TreeMap<Integer, Double>();
	private int samples;
	private int syncLost;

	public void onChannelData(short channel, double value) {
		lastValue.put((int) channel, value);
		samples++;
	}

	public void onDataGap(long frames, long ms) {
	}

	public void onSyncLost() {
		syncLost++;
	}

	public void onSyncFound() {
	}

	public void onPacketCompleted() {
	}

	public void onUnitLockedDown() {
	}

	public void onDeviceDetected(DetectionMode mode) {
		detected.add(mode);
	}

	@Test
	public void parsesChannelsAndDeviceInfoOfATpsStream() throws Exception {
		StreamWriter writer = new StreamWriter();
		// The y value of -3 is sent as low byte 0xFD with high bits 3 in register 18, so reading
		// back -3 shows the ten-bit value is sign-extended. 200 and 130 fit in the low byte.
		writer.accX = a -> 200;
		writer.accY = a -> -3;
		writer.accZ = a -> 130;
		TpsParser parser = new TpsParser(this, DetectionMode.AUTO);
		final double[] celsius = new double[1];
		parser.registerTemperatureCallback(t -> celsius[0] = t, TpsTemperatureUnit.TEMPERATURE_UNIT.CELSIUS);
		// 2000 frames of 7 bytes each, which is 62 full passes of the 32-register cycle plus 16
		// frames. That is enough for every register, and so the device info, to arrive.
		byte[] stream = writer.tps(2000);
		parser.parseBytes(stream, stream.length);

		assertEquals(Arrays.asList(DetectionMode.TPS), detected);
		// Automatic detection reports TPS exactly once.
		assertEquals(3, parser.getParserState());
		// As the parser maps them: channel 4 carries skin conductance raw, 5 temperature raw, 1 to
		// 3 accelerometer x, y, z, and 0 the fast pulse wave.
		assertEquals(2000.0, lastValue.get(4), 0);
		assertEquals(2500.0, lastValue.get(5), 0);
		assertEquals(200.0, lastValue.get(1), 0);
		assertEquals(-3.0, lastValue.get(2), 0);
		assertEquals(130.0, lastValue.get(3), 0);
		assertEquals(0.0, lastValue.get(6), 0);
		assertTrue(lastValue.containsKey(0));
		// Raw 2500 is passed through `calc_temp` and delivered in Celsius.
		assertEquals(TpsScTempCalc.calc_temp((short) 2500), celsius[0], 1e-9);

		TpsDeviceInfo info = new TpsDeviceInfo();
		assertTrue(parser.getDeviceInfo(info));
		assertEquals("TPS00042", new String(info.getSerialNumberString()).trim());
		assertEquals(30, info.getFirmwareRevision());
		assertEquals(2, info.getHardwareRevision());
		assertEquals(3800, info.getBatteryLevel());
		// cleared and filled again but for the serial number, the info is not complete
		info.clear();
		info.setConfig((short) 0);
		info.setNFR((short) (300 << 6));
		info.setFirmwareRevision((short) 30);
		info.setHardwareRevision((short) 2);
		info.setProtocolRevision((short) 1);
		info.setBatteryLevel((short) 3800);
		info.setAppFlags((short) 0);
		info.setLdCnt((short) 0);
		// The four fields match the stream's NFRD words 2, 3, 17 and 27.
		for (short field : new short[] {2, 3, 17, 27}) {
			info.setNFRD(field, (short) 8);
		}
		assertFalse(info.isComplete());

		// Registering again switches the unit. The same stream is parsed a second time and the
		// callback now receives Celsius × 9 / 5 + 32.
		parser.registerTemperatureCallback(t -> celsius[0] = t, TpsTemperatureUnit.TEMPERATURE_UNIT.FAHRENHEIT);
		parser.parseBytes(stream, stream.length);
		assertEquals(TpsScTempCalc.calc_temp((short) 2500) * 9 / 5 + 32, celsius[0], 1e-9);
	}

	@Test
	public void parsesBothChannelsOfAnEvuStream() {
		StreamWriter writer = new StreamWriter();
		// Both values need more than 16 bits, and the negative one checks sign extension of the
		// 24-bit channel fields in the 11-byte EVU frame.
		writer.channelA = f -> 100000;
		writer.channelB = f -> -70000;
		TpsParser parser = new TpsParser(this, DetectionMode.AUTO);
		byte[] stream = writer.evu(2000);
		parser.parseBytes(stream, stream.length);

		// Channel A arrives on channel 0 and channel B on channel 4. The default z acceleration of
		// 128 arrives on channel 3.
		assertEquals(Arrays.asList(DetectionMode.EVU_EEG), detected);
		assertEquals(100000.0, lastValue.get(0), 0);
		assertEquals(-70000.0, lastValue.get(4), 0);
		assertEquals(128.0, lastValue.get(3), 0);
	}

	@Test
	public void aBadChecksumLosesSyncUntilFramesAreGoodAgain() {
		TpsParser parser = new TpsParser(this, DetectionMode.TPS);
		byte[] stream = new StreamWriter().tps(3000);
		// Byte 3 of a TPS frame is the low byte of the register value, so changing it breaks the
		// checksum of frame 1000 alone.
		stream[7 * 1000 + 3]++;
		// Parses frames 0 to 1000, ending just after the bad one.
		parser.parseBytes(stream, 7 * 1001);
		assertEquals(1, syncLost);
		assertEquals(1, parser.getParserState());
		samples = 0;
		// The remaining 1999 frames are all good, and the parser finds its way back to state 3
		// with data flowing.
		parser.parseBytes(Arrays.copyOfRange(stream, 7 * 1001, stream.length), 7 * 1999);
		assertEquals(3, parser.getParserState());
		assertTrue(samples > 0);
		// a forced mode never reports a detection
		assertTrue(detected.isEmpty());
		// callbacks may be left out: the lost sync is handled all the same
		TpsParser quiet = new TpsParser(null, DetectionMode.TPS);
		// The full stream, bad frame included, is parsed with no callbacks at all.
		quiet.parseBytes(stream, stream.length);
		assertEquals(3, quiet.getParserState());
	}

	@Test
	public void aFrameCountGapStopsTheDataUntilTheDeviceInfoIsCompleteAgain() {
		StreamWriter writer = new StreamWriter();
		// From frame 1000 on, the frame count register jumps ahead by 50.
		writer.frameCount = f -> f < 1000 ? f : f + 50;
		TpsParser parser = new TpsParser(this, DetectionMode.TPS);
		byte[] stream = writer.tps(3000);
		parser.parseBytes(stream, 7 * 999);
		assertEquals(3, parser.getParserState());
		// the first frame count register after the gap
		int next = 1000 + (32 - 1000 % 32) % 32;
		// Parses up to and including frame 1024, the first to carry the jumped count.
		parser.parseBytes(Arrays.copyOfRange(stream, 7 * 999, 7 * (next + 1)), 7 * (next + 1 - 999));
		assertEquals(2, parser.getParserState());
		samples = 0;
		// Eight more frames after the gap yield no channel values while the device info is
		// gathered again.
		parser.parseBytes(Arrays.copyOfRange(stream, 7 * (next + 1), 7 * (next + 9)), 7 * 8);
		assertEquals(0, samples);
		// The rest of the stream completes the device info again. Sync is never counted as lost,
		// so a gap is handled apart from a checksum failure.
		parser.parseBytes(Arrays.copyOfRange(stream, 7 * (next + 9), stream.length), stream.length - 7 * (next + 9));
		assertEquals(3, parser.getParserState());
		assertEquals(0, syncLost);
	}

	@Test
	public void theDeviceInfoNeedsEveryNfrdFieldAndTheLeadOffCountOfNewFirmware() {
		// -2, -3, -17 and -27 drop the NFRD words for fields 2, 3, 17 and 27, and 29 drops
		// register 29. The writer sends register 12 in their place, so the info can never complete
		// and the parser stays in state 2.
		for (int missing : new int[] {-2, -3, -17, -27, 29}) {
			StreamWriter writer = new StreamWriter();
			writer.sends = entry -> entry != missing;
			TpsParser parser = new TpsParser(this, DetectionMode.TPS);
			byte[] stream = writer.tps(2000);
			parser.parseBytes(stream, stream.length);
			assertEquals("without " + missing, 2, parser.getParserState());
			assertFalse(parser.getDeviceInfo(new TpsDeviceInfo()));
		}
		// firmware 28 has no lead-off count
		StreamWriter writer = new StreamWriter();
		// With firmware 28, leaving out register 29 still lets the device info complete.
		writer.firmware = 28;
		writer.sends = entry -> entry != 29;
		TpsParser parser = new TpsParser(this, DetectionMode.TPS);
		byte[] stream = writer.tps(2000);
		parser.parseBytes(stream, stream.length);
		assertEquals(3, parser.getParserState());
	}
}
