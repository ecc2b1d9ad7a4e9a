/*
 * Checks the Goertzel filter's raw bin power, and the impedance estimate and electrode states of
 * the EVU impedance monitor. The monitor is fed one-second blocks of a 10 Hz sine on channels 0
 * and 4, and every state change it reports is recorded in a map through its callback.
 */
package com.elbefen.algo.evu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elbefen.algo.Goertzel;
import com.elbefen.algo.evu.EvuImpedance.EletrodeState;
import com.elbefen.algo.evu.EvuImpedance.EvuElectrode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.EnumMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EvuImpedanceTest {

	/**
	 * A 10 Hz sine sampled at 256 Hz, so 256 samples hold exactly ten periods.
	 */
	private static double sine(int n, double amplitude) {
		return amplitude * Math.sin(2 * Math.PI * 10 * n / 256.0);
	}

	@Test
	public void goertzelGivesTheUnnormalisedBinPower() {
		// Bin k = round(256 × 10 / 256) = 10. The 30 Hz component falls in bin 30 and adds nothing
		// to bin 10 over whole periods.
		Goertzel goertzel = new Goertzel(256, 10, 256, false);
		for (int n = 0; n < 256; n++) {
			goertzel.processSample(sine(n, 1000) + 500 * Math.sin(2 * Math.PI * 30 * n / 256.0));
		}
		// An unnormalised bin over n samples gives amplitude × n / 2: 1000 × 128.
		assertEquals(128.0 * 1000, Math.sqrt(goertzel.getMagnitudeSquared()), 1e-6);
		goertzel.resetGoertzel();
		// With both stored terms zeroed, the magnitude is exactly 0.
		assertEquals(0, goertzel.getMagnitudeSquared(), 0);
	}

	private final Map<EvuElectrode, EletrodeState> states = new EnumMap<EvuElectrode, EletrodeState>(EvuElectrode.class);
	/**
	 * Each state the monitor reports is put into the map, so the map holds the latest state of
	 * every electrode.
	 */
	private final EvuImpedance impedance = new EvuImpedance(256, 10, 256, states::put);

	private void block(double amplitudeA, double amplitudeB) {
		for (int n = 0; n < 256; n++) {
			impedance.processSignal(0, (float) sine(n, amplitudeA));
			impedance.processSignal(4, (float) sine(n, amplitudeB));
		}
	}

	@Test
	public void impedanceBandsGiveTheElectrodeStates() {
		// UNKNOWN is already in the map before any sample, so the monitor reports its initial
		// states from the constructor.
		assertEquals(EletrodeState.UNKNOWN, states.get(EvuElectrode.A));

		// about 0.07, 0.75 and 2 megohms
		block(100000, 1090000);
		// An amplitude of 100000 on channel A reads as about 0.069 MΩ, within 0.005 MΩ. The
		// amplitude of 1090000 on channel B lands between 0.5 and 1 MΩ and counts as badly
		// connected.
		assertEquals(0.069e6, impedance.getImpedanceOnChannelA(), 0.005e6);
		assertTrue(impedance.getImpedanceOnChannelB() > 0.5e6 && impedance.getImpedanceOnChannelB() < 1e6);
		assertEquals(EletrodeState.CONNECTED, states.get(EvuElectrode.A));
		assertEquals(EletrodeState.BADLY_CONNECTED, states.get(EvuElectrode.B));
		assertEquals(EletrodeState.CONNECTED, states.get(EvuElectrode.R1));

		// The large amplitude moves to channel A, and each electrode's state follows its own
		// channel.
		block(3000000, 100000);
		assertEquals(EletrodeState.NOT_CONNECTED, states.get(EvuElectrode.A));
		assertEquals(EletrodeState.CONNECTED, states.get(EvuElectrode.B));

		// Both channels high make every electrode `NOT_CONNECTED`, and the EVU as a whole reads as
		// not connected.
		block(3000000, 3000000);
		for (EvuElectrode electrode : EvuElectrode.values()) {
			assertEquals(EletrodeState.NOT_CONNECTED, states.get(electrode));
		}
		assertTrue(!impedance.isEvuConnected());
	}
}
