/*
 * Runs DeviceService against simulated sources under Robolectric: bonded Bluetooth devices whose
 * shadow sockets the host feeds with generated TPS and EVU streams, a loopback TCP server, and raw
 * files that are recorded and then played back. Each test calls connect with the host as status
 * callback, then pumps the host until a condition on its recorded states or on the collected
 * values holds. Listeners are added from inside that condition, once the wanted status has
 * arrived, and every value lands in the shared values list. A test that connects a second time
 * must clear the host, values and listening first, or the old states would satisfy the next wait
 * at once.
 */
package com.elbefen.api.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.elbefen.api.listener.BrainBiasListener;
import com.elbefen.api.listener.HeartRateListener;
import com.elbefen.api.listener.SkinConductanceListener;
import com.elbefen.api.utils.Constants.DeviceStatus;
import com.elbefen.api.utils.Constants.DeviceType;
import com.elbefen.parser.StreamWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LiveDeviceTest {

	private static final String TPS_MAC = "00:11:22:33:44:55";
	private static final String EVU_MAC = "66:77:88:99:AA:BB";

	private final DeviceHost host = new DeviceHost();
	/**
	 * Collects whatever the current test's listener delivers; a copy-on-write list lets the
	 * waiting condition read its size while listeners append.
	 */
	private final List<Float> values = new CopyOnWriteArrayList<Float>();
	/**
	 * Makes listenAfter add its listener only once per connection; a test resets it before
	 * connecting again.
	 */
	private boolean listening;

	/**
	 * Bonds the three devices for each test, since JUnit builds a new instance per test method;
	 * the one named Phone is the name the untyped service leaves out of its list of two in
	 * pairedDeviceLookups.
	 */
	public LiveDeviceTest() {
		host.bond(TPS_MAC, "TPS 0042");
		host.bond(EVU_MAC, "EVU 0007");
		host.bond("01:02:03:04:05:06", "Phone");
	}

	/**
	 * Builds 30 s of EVU frames with a 10 Hz sine on both channels, A three times B in amplitude;
	 * the later checks that brain bias is near 0.5 are made on this 3:1 stream.
	 */
	private static byte[] evuStream() {
		StreamWriter writer = new StreamWriter();
		writer.serial = "EVU00007";
		writer.channelA = StreamWriter.sine(10, 30000);
		writer.channelB = StreamWriter.sine(10, 10000);
		return writer.evu(30 * StreamWriter.EVU_RATE);
	}

	/** once the status has come, registers the listener; then holds when count values have come */
	private BooleanSupplier listenAfter(DeviceStatus status, Runnable addListener, int count) {
		// The host calls this condition repeatedly. The first call that finds the status registers
		// the listener. It holds once count values are in, so with count 4 and three values it is
		// still false and the stream keeps flowing.
		return () -> {
			if (!listening && host.states.contains(status)) {
				listening = true;
				addListener.run();
			}
			return values.size() >= count;
		};
	}

	/** connects, waits for the service's socket and feeds it the stream until the condition holds */
	private BluetoothSocket stream(DeviceService service, String mac, byte[] stream, BooleanSupplier until)
			throws Exception {
		service.connect(mac, host);
		// A one-element array lets the lambda hand the socket it finds back to this method.
		final BluetoothSocket[] socket = new BluetoothSocket[1];
		// Polls, with a limit of 2000, until the service has opened a socket that socketOf can
		// reach by reflection; connect alone does not guarantee one exists yet.
		assertTrue(host.pump(() -> {
			try {
				return (socket[0] = DeviceHost.socketOf(service)) != null;
			} catch (ReflectiveOperationException e) {
				// BooleanSupplier cannot throw checked exceptions, so the reflection failure is
				// rethrown unchecked and fails the test.
				throw new RuntimeException(e);
			}
		}, 2000));
		// Writes the stream into the socket's input side until the listener condition holds,
		// failing if that takes longer than the 60000 limit.
		assertTrue(host.feed(shadowOf(socket[0]).getInputStreamFeeder(), stream, until, 60000));
		return socket[0];
	}

	@Test
	public void pairedTpsAndEvuDevicesStreamOverBluetooth() throws Exception {
		DeviceService tps = new DeviceService(host.context, DeviceType.TTL_TPS);
		// the address in lower case finds the bonded device all the same
		stream(tps, TPS_MAC.toLowerCase(), new StreamWriter().tps(30 * StreamWriter.TPS_RATE),
				listenAfter(DeviceStatus.CONNECT_SUCCESS, () -> tps.addListener((HeartRateListener) values::add), 4));
		// The generated TPS stream is checked for a heart rate of 72, within 3.
		assertEquals(72, values.get(values.size() - 1), 3);
		// The bonded name "TPS 0042" comes back as "0042".
		assertEquals("0042", tps.getDeviceName());
		assertEquals(TPS_MAC, tps.getDeviceMacAddress());
		tps.disconnect();
		assertTrue(host.pump(() -> host.states.contains(DeviceStatus.DISCONNECTED), 2000));

		host.clear();
		values.clear();
		listening = false;
		DeviceService evu = new DeviceService(host.context, DeviceType.TTL_EVU);
		// The EVU run needs only two values before its brain bias is checked near 0.5.
		BluetoothSocket socket = stream(evu, EVU_MAC, evuStream(),
				listenAfter(DeviceStatus.CONNECT_SUCCESS, () -> evu.addListener((BrainBiasListener) values::add), 2));
		assertEquals(0.5, values.get(values.size() - 1), 0.05);
		// the library switched the accelerometer on and impedance off
		InputStream commands = shadowOf(socket).getOutputStreamSink();
		assertEquals('A', commands.read());
		assertEquals('z', commands.read());
		evu.disconnect();
	}

	@Test
	public void bluetoothErrorPaths() {
		DeviceService service = new DeviceService(host.context, DeviceType.TTL_TPS);
		// An empty address and an unbonded address each give CONNECT_FAILURE, and a disabled
		// adapter gives BLUETOOTH_DISABLED. The assertion compares the whole list, so no other
		// status may come between them.
		service.connect("", host);
		service.connect("0A:0B:0C:0D:0E:0F", host);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		service.connect(TPS_MAC, host);
		assertEquals(Arrays.asList(DeviceStatus.CONNECT_FAILURE, DeviceStatus.CONNECT_FAILURE, DeviceStatus.BLUETOOTH_DISABLED),
				host.states);
	}

	@Test
	public void tcpSourceStreamsThroughAFileType() throws Exception {
		final byte[] stream = new StreamWriter().tps(30 * StreamWriter.TPS_RATE);
		// a port the system picks: five digits
		final ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		// Stands in for the device: it writes the whole stream at once and then sleeps so the
		// connection stays open. Interrupting the sleep lets try-with-resources close the client,
		// and the exception that ends the sleep is swallowed.
		Thread device = new Thread(() -> {
			try (Socket client = server.accept()) {
				client.getOutputStream().write(stream);
				Thread.sleep(60000);
			} catch (Exception closed) {
			}
		});
		device.start();

		DeviceService service = new DeviceService(host.context, DeviceType.TTL_FILE_TPS);
		// For this type the address is host:port, built here from the port the server was given.
		service.connect("127.0.0.1:" + server.getLocalPort(), host);
		assertTrue(host.pump(listenAfter(DeviceStatus.CONNECT_SUCCESS, () -> service.addListener((SkinConductanceListener) values::add), 2), 20000));
		// the server closes its side: the end of the stream is a disconnect
		device.interrupt();
		assertTrue(host.pump(() -> host.states.contains(DeviceStatus.DISCONNECTED), 5000));
		assertFalse(service.isConnected());
		server.close();
	}

	@Test
	public void typeDetectionGivesDeviceReady() throws Exception {
		// No type is given, so the service must work out from the stream which device it has.
		final DeviceService service = new DeviceService(host.context);
		stream(service, EVU_MAC, evuStream(),
				listenAfter(DeviceStatus.DEVICE_READY, () -> service.addListener((BrainBiasListener) values::add), 1));
		// DEVICE_READY carries the detected type's ordinal as an int extra keyed by the status's
		// name, found at the same index as the status.
		Integer type = host.extras.get(host.states.indexOf(DeviceStatus.DEVICE_READY)).getInt(DeviceStatus.DEVICE_READY.name());
		assertEquals(DeviceType.TTL_EVU.ordinal(), type.intValue());
		service.disconnect();
		assertTrue(host.pump(() -> host.states.contains(DeviceStatus.DISCONNECTED), 2000));

		host.clear();
		values.clear();
		listening = false;
		final DeviceService tps = new DeviceService(host.context);
		stream(tps, TPS_MAC, new StreamWriter().tps(30 * StreamWriter.TPS_RATE),
				listenAfter(DeviceStatus.DEVICE_READY, () -> tps.addListener((HeartRateListener) values::add), 1));
		type = host.extras.get(host.states.indexOf(DeviceStatus.DEVICE_READY)).getInt(DeviceStatus.DEVICE_READY.name());
		assertEquals(DeviceType.TTL_TPS.ordinal(), type.intValue());
		tps.disconnect();
	}

	@Test
	public void pairedDeviceLookups() {
		DeviceService service = new DeviceService(host.context, DeviceType.TTL_TPS);
		// A TPS-typed service lists only the bonded TPS name and cannot resolve the EVU device's
		// name.
		assertEquals(Arrays.asList("0042"), service.getDeviceNameList());
		assertEquals(TPS_MAC, service.getMacAddressByName("0042"));
		assertNull(service.getMacAddressByName("0007"));
		// The lower-case MAC still resolves to the bonded name.
		assertEquals("0042", service.getDeviceNameByMac(TPS_MAC.toLowerCase()));
		assertEquals(2, new DeviceService(host.context).getDeviceNameList().size());
		// A file type reports a fixed simulator name and not a bonded one.
		assertEquals("File Simulator", new DeviceService(host.context, DeviceType.TTL_FILE_EVU).getDeviceName());
	}

	@Test
	public void rawRecordingPlaysBack() throws Exception {
		byte[] source = new StreamWriter().tps(30 * StreamWriter.TPS_RATE);
		File raw = StreamWriter.write(host.file("source.raw"), source);
		File folder = host.file("recordings");
		folder.mkdir();

		DeviceService recorder = new DeviceService(host.context, DeviceType.TTL_FILE_TPS);
		// The recording folder must be set before connect for the session to be written.
		recorder.recordRawFile(folder.getAbsolutePath());
		recorder.connect(raw.getAbsolutePath(), host);
		// The condition is never true, so this just lets playback run for the whole 15000 limit;
		// the false result is ignored.
		host.pump(() -> false, 15000);
		recorder.disconnect();
		assertTrue(host.pump(() -> host.states.contains(DeviceStatus.DISCONNECTED), 2000));
		host.clear();

		File[] recorded = folder.listFiles((dir, name) -> name.startsWith("session_") && name.endsWith(".raw"));
		assertEquals(1, recorded.length);
		byte[] bytes = Files.readAllBytes(recorded[0].toPath());
		// The recording must be longer than 14080 bytes, that is 5 × 2816.
		assertTrue(bytes.length > 5 * 2816);
		// what arrived once the session was created: the source from some point on
		int from = 0;
		// Steps through the source until the 4096 bytes at offset from match the recording's first
		// 4096 bytes. copyOfRange pads with zeros past the end, and the loop stops at a match or
		// once from passes the source length.
		while (!Arrays.equals(Arrays.copyOfRange(source, from, from + 4096), Arrays.copyOf(bytes, 4096)) && from < source.length) {
			from++;
		}
		// from above 0 shows recording began partway into the stream, and from below the length
		// shows a match was found.
		assertTrue(from > 0 && from < source.length);

		DeviceService player = new DeviceService(host.context, DeviceType.TTL_FILE_TPS);
		player.connect(recorded[0].getAbsolutePath(), host);
		assertTrue(host.pump(listenAfter(DeviceStatus.CONNECT_SUCCESS, () -> player.addListener((HeartRateListener) values::add), 2), 20000));
		player.disconnect();
		assertFalse(values.isEmpty());

		// a folder gone before the session starts records nothing, and the stream plays on
		host.clear();
		values.clear();
		listening = false;
		File gone = host.file("gone");
		gone.mkdir();
		DeviceService lost = new DeviceService(host.context, DeviceType.TTL_FILE_TPS);
		lost.recordRawFile(gone.getAbsolutePath());
		// The folder is removed after recordRawFile but before connect, so it is gone when the
		// session starts.
		gone.delete();
		lost.connect(raw.getAbsolutePath(), host);
		assertTrue(host.pump(listenAfter(DeviceStatus.CONNECT_SUCCESS, () -> lost.addListener((HeartRateListener) values::add), 10), 20000));
		lost.disconnect();
	}
}
