/*
 * Runs the streaming services under Robolectric against real sources and records their callbacks.
 * Three sources are used: a temporary file, a loopback TCP server thread and a shadowed Bluetooth
 * adapter. Callbacks come from the services' own threads, so the test thread polls for the
 * expected event with `await` and then asserts on the states the services report.
 */
package com.elbefen.parser.datastream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StreamingServiceRulesTest implements StreamingServiceCallbacks {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Written from service threads and read by the polling test thread, hence the copy-on-write
	 * list and the atomic counter.
	 */
	private final List<String> events = new CopyOnWriteArrayList<String>();
	private final AtomicInteger bytes = new AtomicInteger();

	public void onConnectFailure() { events.add("connect failure"); }
	public void onConnectSuccess() { events.add("connect success"); }
	public void onConnectCanceled() { events.add("connect canceled"); }
	public void onDisconnectSuccess() { events.add("disconnect success"); }
	public void onDisconnectFailure() { events.add("disconnect failure"); }
	public void onIoFailure() { events.add("io failure"); }
	public void onConnectionLost() { events.add("connection lost"); }
	public void onData(byte[] buffer, int count) { bytes.addAndGet(count); }

	/** waits up to five seconds for the condition, then lets the service's threads end */
	private static void await(BooleanSupplier until) throws InterruptedException {
		// At most 500 polls of 10 ms each, about five seconds. The assert after the loop turns a
		// timeout into a failure.
		for (int i = 0; i < 500 && !until.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(until.getAsBoolean());
		Thread.sleep(100);
	}

	@Test
	public void aFilePlaysAtItsSpeedAndAMissingOneCanBeTriedAgain() throws Exception {
		File raw = folder.newFile("stream.raw");
		// 10000 zero bytes: the content does not matter, only how many bytes are delivered.
		Files.write(raw.toPath(), new byte[10000]);
		FileStreamingService service = new FileStreamingService(this, raw.getPath(), 20, 1000, 2.0f);
		service.requestConnect();
		await(() -> events.contains("connect success"));
		// Moves the Robolectric clock forward by one second, and the playback follows that clock.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		await(() -> bytes.get() >= 2000);
		// Exactly 2000 bytes arrive for that one second, not merely at least 2000.
		assertEquals(2000, bytes.get());
		service.requestStop();

		FileStreamingService missing = new FileStreamingService(this, new File(folder.getRoot(), "gone.raw").getPath(), 20, 1000, 1.0f);
		missing.requestConnect();
		// A file that does not exist leaves the service in `HW_NOT_AVAILABLE`, and from there a
		// new `requestConnect` is accepted.
		await(() -> missing.getState() == StreamingServiceBase.State.HW_NOT_AVAILABLE);
		assertTrue(missing.requestConnect());
	}

	@Test
	public void aTcpSourceConnectsAgainAfterADisconnectAndAfterAnIoError() throws Exception {
		// Port 0 lets the system pick a free port, and the server listens on loopback only.
		final ServerSocket server = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"));
		// Serves three connections in turn. The first gets 7 zero bytes every 10 ms until a write
		// fails once the service disconnects. The second is closed with a reset. The third is
		// accepted and closed at once.
		Thread device = new Thread(() -> {
			try {
				// streams until the service goes away
				try (Socket client = server.accept()) {
					OutputStream out = client.getOutputStream();
					while (true) {
						out.write(new byte[7]);
						Thread.sleep(10);
					}
				} catch (IOException gone) {
				}
				// resets the next connection
				Socket client = server.accept();
				// Linger on with a zero timeout makes `close` abort the connection with a reset
				// instead of a normal close.
				client.setSoLinger(true, 0);
				client.close();
				server.accept().close();
			} catch (Exception e) {
			}
		});
		device.start();

		TcpStreamingService service = new TcpStreamingService(this, "127.0.0.1:" + server.getLocalPort());
		service.requestConnect();
		await(() -> bytes.get() > 0);
		service.requestDisconnect();
		await(() -> events.contains("disconnect success"));

		assertTrue(service.requestConnect());
		// The reset on the second connection reports an I/O failure and returns the service to
		// `IDLE`, from which it can connect again.
		await(() -> events.contains("io failure"));
		assertEquals(StreamingServiceBase.State.IDLE, service.getState());

		assertTrue(service.requestConnect());
		// All three connections report a success, including the one later reset.
		await(() -> Collections.frequency(events, "connect success") == 3);
		service.requestStop();
		server.close();
	}

	@Test
	public void bluetoothIsAvailableWhenTheAdapterIsOn() {
		// The shadow adapter is switched on, so availability depends on that alone. The address is
		// only a well-formed example.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		assertTrue(new BluetoothStreamingService(this, "00:11:22:33:44:55").isDeviceAvailable());
	}
}
