package com.elbefen.api.service;

import com.elbefen.api.listener.BvpListener;
import com.elbefen.api.listener.HeartRateListener;
import com.elbefen.api.listener.HrvListener;
import com.elbefen.api.listener.SkinConductanceListener;
import com.elbefen.api.listener.StressIndexListener;
import com.elbefen.api.listener.TemperatureListener;
import com.elbefen.api.utils.Constants.DeviceStatus;
import com.elbefen.api.utils.Constants.DeviceType;
import com.elbefen.parser.StreamWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The README's example: what an app does with a recorded TPS stream, on Robolectric's Android.
 * Plays the .raw given as -Draw=PATH, else one that the test helper writes, for about ten seconds
 * and prints each state change and value. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {

	/**
	 * Prints everything rather than asserting, so a run shows what the app would see.
	 */
	@Test
	public void playRecordedTpsStream() throws Exception {
		DeviceHost host = new DeviceHost();
		String raw = System.getProperty("raw");
		if (raw == null || raw.isEmpty()) {
			File written = StreamWriter.write(host.file("example.raw"), new StreamWriter().tps(30 * StreamWriter.TPS_RATE));
			raw = written.getAbsolutePath();
		}

		final DeviceService service = new DeviceService(host.context, DeviceType.TTL_FILE_TPS);
		// The listeners are registered from the state callback, once CONNECT_SUCCESS has come.
		service.connect(raw, (status, extra) -> {
			System.out.println("state: " + status + (extra == null ? "" : " " + extra));
			if (status == DeviceStatus.CONNECT_SUCCESS) {
				// BVP is registered but prints nothing.
				service.addListener((HeartRateListener) hr -> System.out.println("heart rate: " + hr),
						(SkinConductanceListener) sc -> System.out.println("skin conductance: " + sc + " uS"),
						(TemperatureListener) t -> System.out.println("temperature: " + t + " C"),
						(HrvListener) (vlf, lf, hf) -> System.out.println("HRV: " + vlf + " " + lf + " " + hf),
						(StressIndexListener) si -> System.out.println("stress index: " + si),
						(BvpListener) bvp -> { });
			}
		});
		// A fixed ten seconds of playback: the condition never holds.
		host.pump(() -> false, 10000);
		service.disconnect();
		// The result is not checked; this only gives the disconnect up to a second.
		host.pump(() -> !service.isConnected(), 1000);
	}
}
