package com.elbefen.api.service;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;

import com.elbefen.api.listener.DeviceStateChangeListener;
import com.elbefen.api.utils.Constants.DeviceStatus;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Test helper: Robolectric's host as the library needs it (Bluetooth on, external storage mounted
 * with free space), a state listener that records what it is told, and a pump that moves
 * Robolectric's clock on while the library's threads stream.
 */
public class DeviceHost implements DeviceStateChangeListener {

	public final Application context = RuntimeEnvironment.getApplication();
	public final List<DeviceStatus> states = new CopyOnWriteArrayList<DeviceStatus>();
	public final List<Bundle> extras = new CopyOnWriteArrayList<Bundle>();

	public DeviceHost() {
		shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		ShadowStatFs.registerStats(context.getCacheDir(), 100000, 50000, 50000);
	}

	@Override
	public void onDeviceStateChange(DeviceStatus status, Bundle extra) {
		states.add(status);
		extras.add(extra == null ? new Bundle() : extra);
	}

	/** a file outside the folders that the library cleans up */
	public File file(String name) throws IOException {
		return new File(context.getFilesDir(), name);
	}

	/**
	 * Moves the clock on in 20 ms steps, letting the streaming threads catch up, until the
	 * condition holds or maxClockMs have passed; returns the condition.
	 */
	public boolean pump(BooleanSupplier until, long maxClockMs) throws InterruptedException {
		long end = SystemClock.elapsedRealtime() + maxClockMs;
		while (!until.getAsBoolean()) {
			if (SystemClock.elapsedRealtime() >= end) {
				return false;
			}
			ShadowSystemClock.advanceBy(Duration.ofMillis(20));
			Thread.sleep(3);
		}
		return true;
	}
}
