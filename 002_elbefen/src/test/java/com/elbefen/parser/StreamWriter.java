package com.elbefen.parser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.IntPredicate;
import java.util.function.IntUnaryOperator;

/**
 * Test helper: writes TPS and EVU device streams as the parser reads them (see STREAM.md). Every
 * frame carries one round-robin register from a fixed 32-register cycle holding the device info,
 * the frame count and the data registers; seed 0 with polynomial 0 sends samples as they are.
 * The waves are functions of the frame index.
 */
public class StreamWriter {

	public static final int TPS_RATE = 300;
	public static final int EVU_RATE = 256;

	// negative entries are the four NFRD words (register 15) for the given field
	private static final int[] CYCLE = {8, 2, 17, 18, 3, 1, 5, 6, 7, 9, 10, 11, -2, 16, 2, 17,
			18, 3, -3, 23, 24, 25, 26, -17, 2, 17, 18, 3, -27, 27, 4, 29};
	/**
	 * 32 / 3 = 10. Register 17 comes three times a cycle, so the accelerometer waves advance once
	 * every 10 frames.
	 */
	public static final int FRAMES_PER_ACC_SAMPLE = CYCLE.length / 3;

	public int firmware = 30;
	public String serial = "TPS00042";
	public IntUnaryOperator scRaw = f -> 2000;
	public IntUnaryOperator tempRaw = f -> 2500;
	/** TPS fast channel: a 1.2 Hz pulse wave, 72 beats a minute at 300 frames a second */
	public IntUnaryOperator bvp = f -> (int) (2000 * Math.sin(2 * Math.PI * 1.2 * f / TPS_RATE));
	/** EVU channels A and B, in counts */
	public IntUnaryOperator channelA = f -> 0;
	public IntUnaryOperator channelB = f -> 0;
	/** accelerometer, 128 counts = 1 g: quiet and upright by default */
	public IntUnaryOperator accX = f -> 0;
	public IntUnaryOperator accY = f -> 0;
	public IntUnaryOperator accZ = f -> 128;
	/** the frame count register's value by frame */
	public IntUnaryOperator frameCount = f -> f;
	/** which cycle entries (a register index, or minus the field of an NFRD word) are sent; the others send the empty register 12 */
	public IntPredicate sends = entry -> true;

	public byte[] tps(int frames) {
		return frames(frames, false);
	}

	public byte[] evu(int frames) {
		return frames(frames, true);
	}

	public static File write(File file, byte[] stream) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		out.write(stream);
		out.close();
		return file;
	}

	/** a sine of the given frequency and amplitude in counts, at the EVU rate */
	public static IntUnaryOperator sine(double hz, double amplitude) {
		return f -> (int) Math.round(amplitude * Math.sin(2 * Math.PI * hz * f / EVU_RATE));
	}

	private byte[] frames(int frames, boolean evu) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int f = 0; f < frames; f++) {
			// A cycle entry filtered out by sends is replaced by register 12, so the frame timing
			// is kept.
			int entry = sends.test(CYCLE[f % CYCLE.length]) ? CYCLE[f % CYCLE.length] : 12;
			int index = entry < 0 ? 15 : entry;
			// An NFRD word has the divisor in the high byte and the field in the low byte, so
			// field 17 gives (10 << 8) | 17 = 2577.
			int value = entry < 0 ? (nfrdDivisor(-entry) << 8) | -entry : register(index, f);
			// A TPS frame is marker 0x00, a 16-bit fast sample, value, index and checksum: 7
			// bytes. An EVU frame is marker 0x80, two 24-bit channels, value, index and checksum:
			// 11 bytes.
			byte[] frame = new byte[evu ? 11 : 7];
			int i = 0;
			if (evu) {
				frame[i++] = (byte) 0x80;
				i = put24(frame, i, channelA.applyAsInt(f));
				i = put24(frame, i, channelB.applyAsInt(f));
			} else {
				frame[i++] = 0x00;
				int fast = bvp.applyAsInt(f);
				// The fast sample is little-endian and cut to 16 bits, as is the register value
				// below.
				frame[i++] = (byte) fast;
				frame[i++] = (byte) (fast >> 8);
			}
			frame[i++] = (byte) value;
			frame[i++] = (byte) (value >> 8);
			frame[i++] = (byte) index;
			int sum = 0;
			for (int k = 0; k < i; k++) {
				sum += frame[k] & 0xFF;
			}
			// This makes the byte sum of the whole frame 0 modulo 256.
			frame[i] = (byte) -sum;
			out.write(frame, 0, frame.length);
		}
		return out.toByteArray();
	}

	/**
	 * Big-endian, low 24 bits only, so -70000 is sent as its 24-bit two's complement.
	 */
	private static int put24(byte[] frame, int i, int value) {
		frame[i++] = (byte) (value >> 16);
		frame[i++] = (byte) (value >> 8);
		frame[i++] = (byte) value;
		return i;
	}

	private static int nfrdDivisor(int field) {
		return field == 17 ? 10 : 8;
	}

	private int register(int index, int f) {
		// The accelerometer waves are indexed by acceleration sample, not by frame.
		int acc = f / FRAMES_PER_ACC_SAMPLE;
		switch (index) {
		case 1: return 300 << 6;
		case 2: return scRaw.applyAsInt(f);
		case 3: return tempRaw.applyAsInt(f);
		case 5: return (firmware << 8) | 2; // hardware 2
		case 6: return 1;
		case 8: return frameCount.applyAsInt(f) & 0xFFFF;
		case 16: return 3800; // battery mV
		case 17: return ((accX.applyAsInt(acc) & 0xFF) << 8) | (accY.applyAsInt(acc) & 0xFF);
		case 18: {
			int x = accX.applyAsInt(acc), y = accY.applyAsInt(acc), z = accZ.applyAsInt(acc);
			// z's low byte goes in the high byte, and bits 8–9 of x, y and z go in bits 0–1, 2–3
			// and 4–5. For example, y = -3 puts 3 in bits 2–3.
			return ((z & 0xFF) << 8) | ((x >> 8) & 3) | (((y >> 8) & 3) << 2) | (((z >> 8) & 3) << 4);
		}
		case 23: case 24: case 25: case 26: {
			int c = (index - 23) * 2;
			// Each register holds two serial characters, so 23 to 26 hold eight. A shorter serial
			// makes charAt throw.
			return (serial.charAt(c) << 8) | serial.charAt(c + 1);
		}
		default: return 0; // app flags, config, polynomial index and seeds, bias, lead-off count
		}
	}
}
