/*
 * Toggles the debuggable flag on the app's own package info and checks that debug mode and the
 * test buttons follow it, while the print option is on either way.
 */
package com.elbefen.android.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageManagerUtilsTest {

	@Test
	public void optionsFollowTheDebuggableFlag() {
		Application app = RuntimeEnvironment.getApplication();
		// The mutable package info lets the test change the flags that the utilities read through
		// the package manager.
		ApplicationInfo info = shadowOf(app.getPackageManager())
				.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;

		info.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
		assertFalse(PackageManagerUtils.isDebugMode(app));
		assertFalse(PackageManagerUtils.useGeneralPurposeTestButtons(app));

		info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		assertTrue(PackageManagerUtils.isDebugMode(app));
		assertTrue(PackageManagerUtils.useGeneralPurposeTestButtons(app));

		assertTrue(PackageManagerUtils.isPrintOptionEnabled());
	}
}
