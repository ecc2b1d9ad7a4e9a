package com.elbefen.api.service;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;

import com.elbefen.android.framework.TpsDataChannel.TpsDataWrapper;
import com.elbefen.api.listener.DeviceStateChangeListener;
import com.elbefen.api.utils.Constants.DeviceStatus;
import com.elbefen.parser.datastream.StreamingService;
import com.elbefen.parser.datastream.StreamingServiceBase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Test helper: Robolectric's host as the library needs it (Bluetooth on, external storage mounted
 * with free space), a state listener that records what it is told, and a pump that moves
 * Robolectric's clock on while the library's threads stream.
 */
public class DeviceHost implements DeviceStateChangeListener {

	public final Application context = RuntimeEnvironment.getApplication();
	/**
	 * These are copy-on-write lists because the library calls the listener from its own threads
	 * while tests read them.
	 */
	public final List<DeviceStatus> states = new CopyOnWriteArrayList<DeviceStatus>();
	public final List<Bundle> extras = new CopyOnWriteArrayList<Bundle>();
	private final Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>();

	public DeviceHost() {
		// Android 12 and later require BLUETOOTH_CONNECT for the adapter's device calls.
		shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 100000 blocks, with 50000 free and 50000 available, for external storage and the cache
		// folder.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		ShadowStatFs.registerStats(context.getCacheDir(), 100000, 50000, 50000);
	}

	/**
	 * Synchronized with onDeviceStateChange, so a clear never splits a state from its extra.
	 */
	public synchronized void clear() {
		states.clear();
		extras.clear();
	}

	@Override
	public synchronized void onDeviceStateChange(DeviceStatus status, Bundle extra) {
		states.add(status);
		// A null extra is stored as an empty Bundle, so states and extras stay the same length
		// with one index per call.
		extras.add(extra == null ? new Bundle() : extra);
	}

	/** a file outside the folders that the library cleans up */
	public File file(String name) {
		return new File(context.getFilesDir(), name);
	}

	/** a bonded device of Robolectric's Bluetooth adapter */
	public BluetoothDevice bond(String address, String name) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		bonded.add(device);
		// Hands over the whole set each time, so earlier bonds stay.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
		return device;
	}

	/** the socket that the service's Bluetooth stream reads, once it is connected */
	public static BluetoothSocket socketOf(DeviceService service) throws ReflectiveOperationException {
		// Reaches private fields by name, so renaming any of them breaks this. Returns null while
		// there is no playback source or connected thread.
		Object stream = field(service.getDataWrapper(), TpsDataWrapper.class, "mSessionService");
		Object source = field(stream, StreamingService.class, "mPlaybackService");
		Object thread = source == null ? null : field(source, StreamingServiceBase.class, "mConnectedThread");
		return thread == null ? null : (BluetoothSocket) field(thread, Class.forName(StreamingServiceBase.class.getName() + "$ConnectedThread"), "mmSocket");
	}

	private static Object field(Object owner, Class<?> type, String name) throws ReflectiveOperationException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// getDeclaredField runs before the null check, so a wrong name throws even for a null
		// owner.
		return owner == null ? null : field.get(owner);
	}

	/** pumps as {@link #pump} does while writing the stream to out, a few bytes each step */
	public boolean feed(final OutputStream out, final byte[] stream, final BooleanSupplier until, long maxClockMs)
			throws InterruptedException {
		final int[] at = {0};
		return pump(() -> {
			// 140 bytes per 20 ms step is 7000 bytes per clock second. Once the whole stream is
			// written, count is 0 and nothing more is written.
			int count = Math.min(140, stream.length - at[0]);
			try {
				out.write(stream, at[0], count);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			at[0] += count;
			return until.getAsBoolean();
		}, maxClockMs);
	}

	/**
	 * Moves the clock on in 20 ms steps, letting the streaming threads catch up, until the
	 * condition holds or maxClockMs have passed; returns the condition.
	 */
	public boolean pump(BooleanSupplier until, long maxClockMs) throws InterruptedException {
		// maxClockMs is Robolectric clock time, not wall time.
		long end = SystemClock.elapsedRealtime() + maxClockMs;
		while (!until.getAsBoolean()) {
			// The condition is checked first, so one that already holds returns true even with
			// maxClockMs of 0.
			if (SystemClock.elapsedRealtime() >= end) {
				return false;
			}
			ShadowSystemClock.advanceBy(Duration.ofMillis(20));
			// A real 3 ms sleep lets the streaming threads run. 20 s of clock takes 1000 steps,
			// about 3 s of wall time.
			Thread.sleep(3);
		}
		return true;
	}
}
