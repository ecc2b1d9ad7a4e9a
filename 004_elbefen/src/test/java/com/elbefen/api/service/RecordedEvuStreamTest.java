/*
 * Plays generated EVU raw files through a file-type DeviceService and checks what the EVU side
 * derives: brain bias, cognitive load and meditation values, a contact status for each electrode
 * during an impedance check, and the run of calibration phases. connect writes a 60 s stream from
 * two per-frame channel functions, opens it, and waits for CONNECT_SUCCESS, so listeners and EVU
 * calls only come once the connection is up. Statuses and their extras sit at matching indexes in
 * host.states and host.extras, and contacts reads them in step.
 */
package com.elbefen.api.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elbefen.api.listener.BrainBiasListener;
import com.elbefen.api.listener.CognitiveLoadListener;
import com.elbefen.api.listener.EvuArtifactListener;
import com.elbefen.api.listener.MediationIndexListener;
import com.elbefen.api.utils.Constants.DeviceStatus;
import com.elbefen.api.utils.Constants.DeviceType;
import com.elbefen.api.utils.Constants.EvuCalibrationState;
import com.elbefen.api.utils.Constants.EvuContactStatus;
import com.elbefen.parser.StreamWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.IntUnaryOperator;

@RunWith(RobolectricTestRunner.class)
public class RecordedEvuStreamTest {

	private final DeviceHost host = new DeviceHost();

	/**
	 * Always writes to the same evu.raw in the host's folder, and the calibration test reconnects
	 * to that file by name.
	 */
	private DeviceService connect(IntUnaryOperator channelA, IntUnaryOperator channelB) throws Exception {
		StreamWriter writer = new StreamWriter();
		writer.serial = "EVU00007";
		writer.channelA = channelA;
		writer.channelB = channelB;
		File raw = StreamWriter.write(host.file("evu.raw"), writer.evu(60 * StreamWriter.EVU_RATE));
		DeviceService service = new DeviceService(host.context, DeviceType.TTL_FILE_EVU);
		service.connect(raw.getAbsolutePath(), host);
		assertTrue(host.pump(() -> host.states.contains(DeviceStatus.CONNECT_SUCCESS), 2000));
		return service;
	}

	/**
	 * Each frame's sample is the sum of a 6 Hz sine of the theta amplitude and a 17 Hz sine of the
	 * beta amplitude.
	 */
	private static IntUnaryOperator thetaAndBeta(double theta, double beta) {
		IntUnaryOperator t = StreamWriter.sine(6, theta), b = StreamWriter.sine(17, beta);
		return f -> t.applyAsInt(f) + b.applyAsInt(f);
	}

	@Test
	public void brainBiasCognitiveLoadAndMeditationReachTheListeners() throws Exception {
		final List<Float> brainBias = new CopyOnWriteArrayList<Float>();
		final List<Float> cognitiveLoad = new CopyOnWriteArrayList<Float>();
		final List<Float> meditation = new CopyOnWriteArrayList<Float>();
		// A three times B in both bands; theta twice beta in amplitude
		DeviceService service = connect(thetaAndBeta(30000, 15000), thetaAndBeta(10000, 5000));
		service.addListener((BrainBiasListener) v -> brainBias.add(v),
				(CognitiveLoadListener) (cl, t1, b1, t2, b2) -> cognitiveLoad.add(cl),
				(MediationIndexListener) v -> meditation.add(v));

		assertTrue(host.pump(() -> brainBias.size() >= 2 && cognitiveLoad.size() >= 2, 20000));
		assertEquals(0.5, brainBias.get(brainBias.size() - 1), 0.05);
		// For this input, cognitive load is expected near 4.0, within 0.4, and meditation only
		// needs to have reported something.
		assertEquals(4.0, cognitiveLoad.get(cognitiveLoad.size() - 1), 0.4);
		assertFalse(meditation.isEmpty());
		service.disconnect();
	}

	@Test
	public void impedanceCheckReportsEachElectrode() throws Exception {
		// the 10 Hz impedance signal: large on A (high impedance), small on B (low impedance)
		DeviceService service = connect(StreamWriter.sine(10, 2000000), StreamWriter.sine(10, 300000));
		((EvuService) service.getServiceAdapter(DeviceType.TTL_FILE_EVU)).checkImpedance(true);

		assertTrue(host.pump(() -> contacts().contains(EvuContactStatus.A_CONTACT_OFF), 10000));
		// By the time A is reported off, A has already been reported unknown and B and R1 normal.
		assertTrue(contacts().containsAll(Arrays.asList(EvuContactStatus.A_CONTACT_UNKNOWN,
				EvuContactStatus.B_CONTACT_NORMAL, EvuContactStatus.R1_CONTACT_NORMAL)));
		// rated only once both channels have a value
		assertFalse(contacts().contains(EvuContactStatus.A_CONTACT_NORMAL));
		// The service reports its current data as invalid for this stream.
		assertFalse(service.isCurrentDataValid());
		service.disconnect();
	}

	/**
	 * Scans every recorded status and turns each EVU_CONTACT_STATUS extra back into the enum,
	 * using the int as an ordinal. It builds a new list on each call, so a pump condition that
	 * calls it sees reports that arrived since the last call.
	 */
	private List<EvuContactStatus> contacts() {
		List<EvuContactStatus> contacts = new CopyOnWriteArrayList<EvuContactStatus>();
		for (int i = 0; i < host.states.size(); i++) {
			if (host.states.get(i) == DeviceStatus.EVU_CONTACT_STATUS) {
				contacts.add(EvuContactStatus.values()[host.extras.get(i).getInt(DeviceStatus.EVU_CONTACT_STATUS.name())]);
			}
		}
		return contacts;
	}

	@Test
	public void calibrationRunsItsPhasesAndCancelsOnEachConnection() throws Exception {
		final List<EvuCalibrationState> calibration = new CopyOnWriteArrayList<EvuCalibrationState>();
		DeviceService service = connect(StreamWriter.sine(10, 20000), StreamWriter.sine(10, 20000));
		EvuService evu = (EvuService) service.getServiceAdapter(DeviceType.TTL_FILE_EVU);
		EvuArtifactListener listener = new EvuArtifactListener() {
			public void onCalibrationStateChange(EvuCalibrationState st) {
				calibration.add(st);
			}

			public void onArtifactDetect(boolean detected, String type) {
			}
		};
		// The second pass reconnects the same service to the same file, to show that calibration
		// starts over and runs the same phases after a reconnect.
		for (int connection = 0; connection < 2; connection++) {
			if (connection > 0) { // the same stream again after a reconnect
				host.clear();
				service.connect(host.file("evu.raw").getAbsolutePath(), host);
				assertTrue(host.pump(() -> host.states.contains(DeviceStatus.CONNECT_SUCCESS), 2000));
				// Cleared after the connection is up, so the list holds only this pass's
				// calibration states.
				calibration.clear();
			}
			evu.setArtifactListener(listener);
			assertTrue(evu.startCalibration(1));

			// the same signal in every phase: nothing stands out from the baseline
			assertTrue(host.pump(() -> calibration.contains(EvuCalibrationState.FAILURE), 60000));
			// The whole list must match: four phases in this order, then FAILURE, with nothing
			// repeated.
			assertEquals(Arrays.asList(EvuCalibrationState.BASELINE, EvuCalibrationState.BLINK_EYE,
					EvuCalibrationState.CLENCH_TEETH, EvuCalibrationState.MOVE_HEAD, EvuCalibrationState.FAILURE), calibration);
			evu.cancelCalibration();
			// Cancelling reports NOT_START as the latest state.
			assertEquals(EvuCalibrationState.NOT_START, calibration.get(calibration.size() - 1));
			service.disconnect();
			assertTrue(host.pump(() -> host.states.contains(DeviceStatus.DISCONNECTED), 2000));
		}
	}
}
