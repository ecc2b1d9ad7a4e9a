/*
 * Writes session descriptors as XML into the app's sessions folder and reads them back, checking
 * that fields survive the round trip and which sessions the DAO treats as active. session builds a
 * descriptor with fixed scores, durations and one motion event, and it creates user.csv as the
 * report only when asked, so the filter can be tried with and without a report file.
 */
package com.elbefen.tps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elbefen.android.framework.AppDataStorage;
import com.elbefen.android.framework.SessionConfigurationParameters.TEMPERATURE_UNITS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionDescriptorFilesTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final File sessions = AppDataStorage.getAppSessionsFolder(context);

	private SessionDescriptor session(String user, boolean reportExists) throws Exception {
		SessionDescriptor session = new SessionDescriptor(TEMPERATURE_UNITS.TPS_TU_FAHRENHEIT, 0.4, user, 300);
		session.setRecordedDateTime(new Date(1700000000000L));
		session.setScoreTotalPct(55.5);
		session.setScoreHrPct(40);
		session.setBaselineDuration(30);
		session.setEpochDuration(15);
		session.setSessionDuration(4);
		session.setRecordingDurationMs(90000);
		session.setRecordingRowCount(27000);
		session.addMotionDetectThreshEvent(new Date(1700000001000L), 0.7);
		// The report path is set whether or not the file is created.
		File report = new File(sessions, user + ".csv");
		if (reportExists) {
			report.createNewFile();
		}
		session.setSessionFolderFullPathName(sessions.getAbsolutePath());
		session.setSessionReportFullPathName(report.getAbsolutePath());
		return session;
	}

	@Test
	public void descriptorsWrittenReadBackTheSame() throws Exception {
		SessionDescriptor written = session("anna", true);
		File file = new File(sessions, "one.xml");
		SessionDescriptorWriter.writeToFile(file, written);
		SessionDescriptorReader reader = new SessionDescriptorReader();
		reader.readFromFile(file, false);
		assertEquals(1, reader.size());
		assertTrue(reader.get(0).isSameAs(written));
		// The descriptor read back has a motion threshold event count of two, from the one event
		// that session added.
		assertEquals(2, reader.get(0).getMotionThresEventCount());
		// A descriptor that differs only in user is not the same.
		assertFalse(reader.get(0).isSameAs(session("bert", true)));
		// a descriptor whose paths are not set yet copies as it is
		assertEquals(null, new SessionDescriptor(new SessionDescriptor()).getSessionFolderFullPathName());
		// the sessions folder is there
		assertTrue(AppDataStorage.createSessionsDataFolder(context));
	}

	@Test
	public void activeSessionsPassTheFilter() throws Exception {
		SessionDescriptor deleted = session("deleted", true);
		deleted.setDeleted(true);
		SessionDescriptor partial = session("partial", true);
		partial.setPartial(true);
		List<SessionDescriptor> all = Arrays.asList(session("first", true), deleted, partial,
				session("noreport", false), session("last", true));
		// All five are written to sessions_summary.xml, which is where the DAO finds them.
		SessionDescriptorWriter.writeToFile(new File(sessions, "sessions_summary.xml"), all);

		SessionXmlDao dao = new SessionXmlDao(context);
		// With true, the deleted, the partial and the one with no report file are dropped, and the
		// rest come back in reverse of written order.
		assertEquals(Arrays.asList("last", "first"), users(dao.findAllActiveSessions(true)));
		// With false, only the deleted session is dropped, and the order is still reversed.
		assertEquals(Arrays.asList("last", "noreport", "partial", "first"), users(dao.findAllActiveSessions(false)));
	}

	private static List<String> users(List<SessionDescriptor> sessions) {
		return sessions.stream().map(SessionDescriptor::getUserIdentification).collect(java.util.stream.Collectors.toList());
	}
}
