/*
 * Checks the static preference accessors against the app's default shared preferences. A value
 * written through a setter reads back. An int stored under the temperature unit key is read and
 * rewritten as a String. A String under the epoch duration key gives way to the default. Keys and
 * defaults taken from resources are read as stored.
 */
package com.elbefen.android.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FrameworkPreferencesTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * These are the same preferences the accessors use, so the test can plant values of the wrong
	 * type under their keys.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	@Test
	public void storesMigratesAndReadsResourceKeyedPreferences() {
		FrameworkPreferences.putAPP_PREF_SELECTED_DEVICE_NAME(context, "TPS 0042");
		assertEquals("TPS 0042", FrameworkPreferences.getAPP_PREF_SELECTED_DEVICE_NAME(context));

		// an older build stored the unit as an int: it reads back and is stored again as a String
		prefs.edit().putInt(FrameworkPreferences.APP_PREF_SESSION_TEMP_UNIT, 1).commit();
		assertEquals(1, FrameworkPreferences.getAPP_PREF_SESSION_TEMP_UNIT(context));
		// Reading the int also rewrote the key, so it now holds the String "1".
		assertEquals("1", prefs.getString(FrameworkPreferences.APP_PREF_SESSION_TEMP_UNIT, null));

		// a String where a float belongs is dropped for the default
		prefs.edit().putString("APP_PREF_EPOCH_DURATION", "15").commit();
		// The stored "15" is not used, so the getter returns its default of 30.
		assertEquals(30f, FrameworkPreferences.getAPP_PREF_EPOCH_DURATION(context), 0f);

		// keys and defaults from resources
		assertFalse(FrameworkPreferences.getAPP_PREF_USE_DISTRIBUTION_SDK(context));
		assertEquals(0, FrameworkPreferences.getAPP_PREF_DISTRIBUTION_SDK_APP_KEY_ID(context));
		// A boolean and a String are stored under the resource keys. The getters return true and
		// the int 1, so the key id is parsed from its String form.
		prefs.edit().putBoolean(context.getString(R.string.APP_PREF_USE_DISTRIBUTION_SDK), true)
				.putString(context.getString(R.string.APP_PREF_DISTRIBUTION_SDK_APP_KEY_ID), "1").commit();
		assertTrue(FrameworkPreferences.getAPP_PREF_USE_DISTRIBUTION_SDK(context));
		assertEquals(1, FrameworkPreferences.getAPP_PREF_DISTRIBUTION_SDK_APP_KEY_ID(context));
	}
}
