/*
 * Plays a generated 40 s TPS raw file with the Bluetooth adapter off and checks each listener type
 * and the statuses the service derives: movement start and stop from an accelerometer burst,
 * normal contact, battery level, and values that match the parser's own conversions. Each of the
 * six listeners appends to its own copy-on-write list. The test reads them after pumping until
 * MOVEMENT_STOP has been reported.
 */
package com.elbefen.api.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.elbefen.api.listener.BvpListener;
import com.elbefen.api.listener.HeartRateListener;
import com.elbefen.api.listener.HrvListener;
import com.elbefen.api.listener.SkinConductanceListener;
import com.elbefen.api.listener.StressIndexListener;
import com.elbefen.api.listener.TemperatureListener;
import com.elbefen.api.utils.Constants.BatteryState;
import com.elbefen.api.utils.Constants.DeviceStatus;
import com.elbefen.api.utils.Constants.DeviceType;
import com.elbefen.parser.StreamWriter;
import com.elbefen.parser.TpsScTempCalc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RecordedTpsStreamTest {

	private final DeviceHost host = new DeviceHost();
	private final List<Float> bvp = new CopyOnWriteArrayList<Float>();
	private final List<Float> sc = new CopyOnWriteArrayList<Float>();
	private final List<Float> temperature = new CopyOnWriteArrayList<Float>();
	private final List<Float> heartRate = new CopyOnWriteArrayList<Float>();
	private final List<Float> hrv = new CopyOnWriteArrayList<Float>();
	private final List<Float> stress = new CopyOnWriteArrayList<Float>();

	@Test
	public void recordedTpsStreamReachesTheListeners() throws Exception {
		StreamWriter writer = new StreamWriter();
		// a burst of movement from 20 s to 22 s of the stream
		int burstStart = 20 * StreamWriter.TPS_RATE / StreamWriter.FRAMES_PER_ACC_SAMPLE;
		int burstEnd = 22 * StreamWriter.TPS_RATE / StreamWriter.FRAMES_PER_ACC_SAMPLE;
		// Inside the burst, X alternates between +300 and -300 on even and odd samples, and it is
		// 0 everywhere else.
		writer.accX = a -> a >= burstStart && a < burstEnd ? (a % 2 == 0 ? 300 : -300) : 0;
		File raw = StreamWriter.write(host.file("tps.raw"), writer.tps(40 * StreamWriter.TPS_RATE));

		// a file needs no radio
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		final DeviceService service = new DeviceService(host.context, DeviceType.TTL_FILE_TPS);
		service.connect(raw.getAbsolutePath(), host);
		assertTrue(host.pump(() -> host.states.contains(DeviceStatus.CONNECT_SUCCESS), 2000));
		service.addListener((BvpListener) v -> bvp.add(v), (SkinConductanceListener) v -> sc.add(v),
				(TemperatureListener) v -> temperature.add(v), (HeartRateListener) v -> heartRate.add(v),
				(HrvListener) (vlf, lf, hf) -> hrv.add(vlf), (StressIndexListener) v -> stress.add(v));

		assertTrue(host.pump(() -> host.states.contains(DeviceStatus.MOVEMENT_STOP), 30000));
		assertTrue(service.isConnected());
		// Movement must start before it stops.
		assertTrue(host.states.indexOf(DeviceStatus.MOVEMENT_START) < host.states.indexOf(DeviceStatus.MOVEMENT_STOP));
		assertTrue(host.states.contains(DeviceStatus.CONTACT_NORMAL));
		int battery = host.states.indexOf(DeviceStatus.BATTERY_STATE_CHANGE);
		// The battery status carries the ordinal of MEDIUM, which the service's own getter reports
		// as well.
		assertEquals(BatteryState.MEDIUM.ordinal(), host.extras.get(battery).getInt(DeviceStatus.BATTERY_STATE_CHANGE.name()));
		assertEquals(BatteryState.MEDIUM, service.getBatteryState());
		assertFalse(service.isMovement());
		assertTrue(service.isCurrentDataValid());

		assertFalse(bvp.isEmpty());
		// Expected values come from raw readings 2000 and 2500 through the parser's own
		// conversions; skin conductance is scaled by 1e6 to match what the listener receives.
		assertEquals(TpsScTempCalc.calc_sc((short) 2000) * 1e6, sc.get(sc.size() - 1), 1e-4);
		assertEquals(TpsScTempCalc.calc_temp((short) 2500), temperature.get(temperature.size() - 1), 1e-4);
		// Heart rate is checked at 72, within 2.
		assertEquals(72, heartRate.get(heartRate.size() - 1), 2);
		// the spectrum's first intervals are filled in at 60 to 70 bpm, near the pulse's own interval: halfway
		// through, a steady pulse shows no slow swing (about 15%; with the filler in bpm, about 75%)
		assertTrue(hrv.get(hrv.size() / 2) < 50);
		assertFalse(stress.isEmpty());

		service.disconnect();
		assertTrue(host.pump(() -> host.states.contains(DeviceStatus.DISCONNECTED), 2000));
		assertFalse(service.isConnected());
	}
}
