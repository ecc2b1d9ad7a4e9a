/*
 * Starts the preference activity with a device list request and one recorded session path. It
 * checks the picker's entries and values, picks the paired device in the dialog that is already
 * open, and then checks that the address and name are stored and that the activity's result is
 * RESULT_OK.
 */
package com.elbefen.android.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.elbefen.android.ListPre;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;

@RunWith(RobolectricTestRunner.class)
public class FrameworkPreferenceActivityTest {

	@Test
	public void devicePickerListsDevicesAndStoresTheChoice() {
		// The Bluetooth connect permission is granted before the activity starts, because reading
		// bonded devices' names on recent platforms needs it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothDevice tps = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(tps).setName("TPS 0042");
		// a bonded device whose name is not known is left out
		BluetoothDevice nameless = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
		// A LinkedHashSet keeps the bonded devices in the order given, so the expected order below
		// does not depend on hashing.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new LinkedHashSet<BluetoothDevice>(Arrays.asList(tps, nameless)));

		ArrayList<String> recorded = new ArrayList<String>();
		recorded.add("/data/sessions/session_1.raw");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameworkPreferenceActivity.class)
				.putExtra(FrameworkPreferenceActivity.DISPLAY_DEVICE_LIST, true)
				.putStringArrayListExtra(FrameworkPreferenceActivity.KEY_RECORDED_SESSION_LIST_PATH, recorded);
		FrameworkPreferenceActivity activity = Robolectric.buildActivity(FrameworkPreferenceActivity.class, intent).setup().get();

		ListPre picker = (ListPre) activity.findPreference(activity.getString(R.string.APP_PREF_SELECTED_DEVICE));
		// The named bonded device comes first, then the fixed entries, then each recorded session
		// shown by its file name. The values line up with the entries by position and hold the
		// address, the host and port pairs as they are, and the session's full path.
		assertArrayEquals(new CharSequence[] {"TPS 0042", "Null Device", "192.168.0.10:6000", "192.168.1.195:6000", "session_1.raw"},
				picker.getEntries());
		assertArrayEquals(new CharSequence[] {"00:11:22:33:44:55", "", "192.168.0.10:6000", "192.168.1.195:6000", "/data/sessions/session_1.raw"},
				picker.getEntryValues());

		// the picker's dialog is open (display_device_list): choose the paired device
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 is the paired device, by the order checked above.
		shadowOf(dialog).clickOnItem(0);
		// Idling the main looper lets the click's handling finish before the stored preferences
		// and the result are read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("00:11:22:33:44:55", FrameworkPreferences.getAPP_PREF_SELECTED_DEVICE(activity));
		assertEquals("TPS 0042", FrameworkPreferences.getAPP_PREF_SELECTED_DEVICE_NAME(activity));
		// Choosing a device also sets the activity's result to RESULT_OK for whoever started it.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}
}
