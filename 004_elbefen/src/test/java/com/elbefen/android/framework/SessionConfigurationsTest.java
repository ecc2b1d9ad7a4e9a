/*
 * Reads, edits, writes and rereads the session configuration list under Robolectric. The bundled
 * list holds one configuration equal to a default-built one. After updateItem and writeToFile, a
 * fresh list reads back the custom configuration. The tests also check that the copy constructor
 * gives the copy its own levels list, and that a file whose session_duration is not an int is
 * refused.
 */
package com.elbefen.android.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Environment;

import com.elbefen.android.model.SensitivityLevel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SessionConfigurationsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void storageHasAnAndroidDataFolder() {
		// Android/data is created under Robolectric's external storage directory before each test,
		// ahead of any app data folder work.
		new File(Environment.getExternalStorageDirectory(), "Android/data").mkdirs();
	}

	@Test
	public void bundledConfigurationThenCustomisedListReadsBackTheSame() throws IOException {
		SessionConfigurations bundled = new SessionConfigurations();
		// readConfiguration returns the number of configurations it read. Here that is the one
		// bundled configuration, which equals a default-built one.
		assertEquals(1, bundled.readConfiguration(context));
		assertTrue(bundled.get(0).isSameAs(new SessionConfigurationParameters()));
		// 30000 + 60 × 15000 gives 930000 ms in all.
		assertEquals(30000 + 60 * 15000, bundled.get(0).getSessionFullDurationMs()); // baseline and 60 epochs of 15 s

		SessionConfigurationParameters custom = new SessionConfigurationParameters();
		custom.setName("Relax");
		custom.setSessionDuration(12);
		custom.setTemperatureUnit(SessionConfigurationParameters.TEMPERATURE_UNITS.TPS_TU_FAHRENHEIT);
		custom.setMotionDetectLevels(Arrays.asList(new SensitivityLevel("Soft", 0.8, 0.3),
				new SensitivityLevel("Hard", 0.95, 0.6)));
		// The custom configuration replaces index 0, so the file written holds it in place of the
		// bundled one.
		bundled.updateItem(0, custom);
		bundled.writeToFile(context);

		SessionConfigurations reread = new SessionConfigurations();
		assertEquals(1, reread.readConfiguration(context));
		assertTrue(reread.get(0).isSameAs(custom));
		assertFalse(reread.get(0).isSameAs(new SessionConfigurationParameters()));

		// a copy keeps a levels list of its own
		SessionConfigurationParameters original = new SessionConfigurationParameters();
		SessionConfigurationParameters copy = new SessionConfigurationParameters(original);
		original.getMotionDetectLevels().remove(0);
		// The copy still has three levels after the original lost one, so the list was copied
		// rather than shared.
		assertEquals(3, copy.getMotionDetectLevels().size());
	}

	@Test
	public void sessionDurationThatIsNotAnIntIsRefused() throws IOException {
		AppDataStorage.createAppDataFolder(context);
		FileWriter writer = new FileWriter(new File(AppDataStorage.getAppDataFolder(context), "session_configurations.xml"));
		// A minimal file with one configuration whose session_duration is the word "ten" rather
		// than a number.
		writer.write("<SessionParameter><session_config><name>x</name>"
				+ "<motion_detect_sensitivity_levels><level><name>Low</name><sensitivity>0.2</sensitivity><alpha>0.9</alpha></level>"
				+ "</motion_detect_sensitivity_levels><session_duration>ten</session_duration></session_config></SessionParameter>");
		writer.close();
		try {
			new SessionConfigurations().readConfiguration(context);
			fail("a session_duration that is not an int must be refused");
		} catch (RuntimeException expected) {
			// The parse error arrives wrapped: readConfiguration throws a RuntimeException whose
			// cause is the NumberFormatException.
			assertTrue(expected.getCause() instanceof NumberFormatException);
		}
	}
}
