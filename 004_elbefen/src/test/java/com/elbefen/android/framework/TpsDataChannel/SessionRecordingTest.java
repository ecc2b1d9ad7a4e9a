/*
 * Plays a generated TPS stream through TpsDataWrapper under Robolectric and checks the session it
 * records. The checks cover the order of the callbacks, the session time and last epoch means,
 * samples that keep flowing without a contact listener, and what the CSV and score-zone writers
 * take from the wrapper. One dynamic proxy serves every callback interface and logs each call into
 * a shared list. The tests read that list while DeviceHost.pump moves the clock on. Each test
 * stops the wrapper with requestDeviceDisconnect.
 */
package com.elbefen.android.framework.TpsDataChannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elbefen.android.framework.SessionConfigurationParameters;
import com.elbefen.android.framework.TpsScoreZoneFileWriter;
import com.elbefen.android.framework.TpsScoreZoneRecordedChannels;
import com.elbefen.api.service.DeviceHost;
import com.elbefen.parser.DetectionMode;
import com.elbefen.parser.StreamWriter;
import com.elbefen.parser.TpsParserCallbacks;
import com.elbefen.parser.TpsScTempCalc;
import com.elbefen.tools.epochStats.EpochStatsManagerCB;
import com.elbefen.tps.AlgBVPtoHR.HRVMetricsCallback;
import com.elbefen.tps.AlgBVPtoHR.HeartRateCallback;
import com.elbefen.tps.InvalidColumnCountException;
import com.elbefen.tps.TpsCSVFileWriter;
import com.elbefen.tps.TpsRecordedChannels;
import com.elbefen.tps.TpsScoreZoneCSVReader;
import com.elbefen.tps.UnexpectedEofException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SessionRecordingTest {

	/**
	 * DeviceHost turns Bluetooth on, mounts storage with free space, and drives the shadow clock.
	 */
	private final DeviceHost host = new DeviceHost();
	/** what the wrapper calls back, by method name and an int argument if it has one */
	private final List<String> events = new CopyOnWriteArrayList<String>();

	/** a session of a 2 s baseline and three 2 s epochs on a played TPS stream */
	private TpsDataWrapper recordSession() throws Exception {
		TpsDataWrapper wrapper = startSession(true);
		// pump moves the clock in 20 ms steps, for up to 20000 ms of clock time, until the session
		// has finished.
		assertTrue(host.pump(() -> events.contains("onSessionFinished"), 20000));
		return wrapper;
	}

	/** starts that session, with or without a contact listener */
	private TpsDataWrapper startSession(boolean contact) throws Exception {
		// One proxy implements all six callback interfaces. Each call is logged as its method
		// name, plus the argument when there is exactly one and it is an Integer, and every call
		// returns null.
		Object callbacks = Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {TpsDataWrapperCallbacks.class, EpochStatsManagerCB.class, TpsParserCallbacks.class,
						HeartRateCallback.class, HRVMetricsCallback.class, TpsScPresenceMonitorCallbacks.class},
				(proxy, method, args) -> {
					events.add(method.getName() + (args != null && args.length == 1 && args[0] instanceof Integer ? " " + args[0] : ""));
					return null;
				});
		TpsDataWrapper wrapper = new TpsDataWrapper(host.context, (TpsDataWrapperCallbacks) callbacks,
				(EpochStatsManagerCB) callbacks, DetectionMode.TPS);
		wrapper.registerParserCallback((TpsParserCallbacks) callbacks);
		if (contact) {
			// Without this registration the contact monitor has no listener, which is the case the
			// second test checks.
			wrapper.registerTpsScPresenceMonitorCallbacks((TpsScPresenceMonitorCallbacks) callbacks);
		}
		wrapper.registerHeartRateCallback((HeartRateCallback) callbacks);
		wrapper.registerHRVMetricsCallback((HRVMetricsCallback) callbacks);
		SessionConfigurationParameters configuration = new SessionConfigurationParameters();
		// A 2 s baseline, 2 s epochs and a session of three epochs keep the recording short.
		configuration.setBaselineDuration(2);
		configuration.setEpochDuration(2);
		configuration.setSessionDuration(3);
		wrapper.copySessionConfigParameters(configuration);

		// 30 s of samples at the TPS rate is ample for the 2 s baseline and 6 s of epochs, even
		// with the baseline restarted. The file sits outside the folders the library cleans up.
		File raw = StreamWriter.write(host.file("session.raw"), new StreamWriter().tps(30 * StreamWriter.TPS_RATE));
		// The raw file's path is given in place of a device, so the wrapper plays the file back as
		// its stream.
		wrapper.connectAndStartRecording(raw.getAbsolutePath(), host.context.getCacheDir(), false);
		return wrapper;
	}

	@Test
	public void sessionRunsBaselineAndEpochsWithTheirStatistics() throws Exception {
		TpsDataWrapper wrapper = recordSession();
		// a 2 s baseline, then three epochs; contact comes after the baseline has begun, so it starts again
		assertEquals(Arrays.asList("onSessionEpochFinished 0", "onSessionEpochFinished 1", "onSessionEpochFinished 2",
				"onSessionEpochFinished 3", "onSessionFinished"), events.stream()
				.filter(e -> e.startsWith("onSessionEpochFinished") || e.equals("onSessionFinished")).collect(Collectors.toList()));
		// The first occurrence of each logged call fixes the order: baseline reset before epoch 0
		// ends, file created before the session starts, and session start before epoch 0 starts.
		assertTrue(events.indexOf("onSessionBaselineReset") < events.indexOf("onSessionEpochFinished 0"));
		assertTrue(events.indexOf("onSessionFileCreateSuccess") < events.indexOf("onSessionStarted"));
		assertTrue(events.indexOf("onSessionStarted") < events.indexOf("onSessionEpochStarted 0"));

		// 6000 ms is three 2 s epochs, so the baseline is not counted in the session time.
		assertEquals(6000, wrapper.getSessionTime());
		assertEquals(72, wrapper.getLastEpochMeanHr(), 2);
		// The SC and temperature means are the converted values of the stream's raw 2000 and 2500,
		// cast to short as the getters return them. SC is scaled by 1e6 before the cast.
		assertEquals((short) (TpsScTempCalc.calc_sc((short) 2000) * 1e6), wrapper.getLastEpochMeanSc());
		assertEquals((short) TpsScTempCalc.calc_temp((short) 2500), wrapper.getLastEpochMeanTemp());
		// Only the sum of the three band means is checked, not each band on its own.
		int hrv = wrapper.getLastEpochMeanVlf() + wrapper.getLastEpochMeanLf() + wrapper.getLastEpochMeanHf();
		assertEquals(100, hrv, 3);
		// Channel 1 of the baseline stats holds the SC mean unrounded, hence the 1e-9 tolerance,
		// while getLastEpochMeanSc is cut to a short.
		assertEquals(TpsScTempCalc.calc_sc((short) 2000) * 1e6, wrapper.getBaselineEpochStats().getStats(1).getMean(), 1e-9);
		wrapper.requestDeviceDisconnect();
	}

	@Test
	public void withoutAContactListenerTheSamplesKeepComing() throws Exception {
		TpsDataWrapper wrapper = startSession(false);
		// Waits until the session file exists, then clears the log so that only callbacks after
		// that point count.
		assertTrue(host.pump(() -> events.contains("onSessionFileCreateSuccess"), 10000));
		events.clear();
		// Channel data must keep arriving within 2000 ms of clock time even though no contact
		// listener is registered.
		assertTrue(host.pump(() -> events.contains("onChannelData"), 2000));
		wrapper.requestDeviceDisconnect();
	}

	@Test
	public void csvAndScoreZoneFilesTakeTheWrappersValues() throws Exception {
		TpsDataWrapper wrapper = recordSession();
		File csv = host.file("session.csv");
		TpsCSVFileWriter writer = new TpsCSVFileWriter(csv, TpsRecordedChannels.TPS_REC_CHAN_COUNT, wrapper);
		writer.processChannelData(TpsRecordedChannels.TPS_REC_CHAN_INDEX_SC, 2.4); // no row
		long ticksBefore = wrapper.getTickCount(); // the played stream may still be catching up
		// The raw BVP value completes the row, so after both calls the file holds exactly one row.
		writer.processChannelData(TpsRecordedChannels.TPS_REC_CHAN_INDEX_RAW_BVP, 10);
		long ticksAfter = wrapper.getTickCount();
		writer.close();
		List<String> rows = Files.readAllLines(csv.toPath()); // plain text, one line a row
		assertEquals(1, rows.size());
		// Fields are separated by a comma and a space: the tick count first, then one field per
		// channel, 16 fields in all.
		String[] row = rows.get(0).split(", ");
		assertEquals(16, row.length);
		// The tick column is taken between the two calls, so it must lie between the counts read
		// before and after.
		assertTrue(ticksBefore <= Long.parseLong(row[0]) && Long.parseLong(row[0]) <= ticksAfter);
		// Each channel index plus one skips the tick column. The epoch mean columns carry the
		// wrapper's last epoch means, not values passed in.
		assertEquals(wrapper.getLastEpochMeanHr(), Double.parseDouble(row[1 + TpsRecordedChannels.TPS_REC_CHAN_INDEX_EPOCH_MEAN_HR]), 0);
		assertEquals(wrapper.getLastEpochMeanSc(), Double.parseDouble(row[1 + TpsRecordedChannels.TPS_REC_CHAN_INDEX_EPOCH_MEAN_SC]), 0);
		// Battery, SC and temperature hold the stream's raw values. The 2.4 passed for SC above is
		// not what gets written.
		assertEquals(3800, Double.parseDouble(row[1 + TpsRecordedChannels.TPS_REC_CHAN_INDEX_BATT]), 0);
		assertEquals(2000, Double.parseDouble(row[1 + TpsRecordedChannels.TPS_REC_CHAN_INDEX_SC]), 0);
		assertEquals(2500, Double.parseDouble(row[1 + TpsRecordedChannels.TPS_REC_CHAN_INDEX_TEMP]), 0);

		File zones = host.file("zones.csv");
		TpsScoreZoneFileWriter zoneWriter = new TpsScoreZoneFileWriter(zones, wrapper);
		// Writes three rows of five channels each; SC, temperature and HR each grow by one per
		// row.
		for (int i = 0; i < 3; i++) {
			zoneWriter.processChannelData(TpsScoreZoneRecordedChannels.REC_CHAN_INDEX_TEMP, 30 + i);
			zoneWriter.processChannelData(TpsScoreZoneRecordedChannels.REC_CHAN_INDEX_HR, 70 + i);
			zoneWriter.processChannelData(TpsScoreZoneRecordedChannels.REC_CHAN_INDEX_MOTION_DETECT, 0.5);
			zoneWriter.processChannelData(TpsScoreZoneRecordedChannels.REC_CHAN_INDEX_MOTION_STATE, 2);
			zoneWriter.processChannelData(TpsScoreZoneRecordedChannels.REC_CHAN_INDEX_SC, 2.5 + i);
		}
		zoneWriter.close();
		// Given 2 and 1, the reader returns the last two of the three rows. Index 0 is the second
		// row (SC 3.5) and index 1 is the third (temperature 32, HR 72).
		float[][] read = TpsScoreZoneCSVReader.openAndProcessData(zones, 2, 1);
		assertEquals(3.5f, read[TpsScoreZoneRecordedChannels.WRITER_COLUMN_SC][0], 1e-6f);
		assertEquals(32f, read[TpsScoreZoneRecordedChannels.WRITER_COLUMN_TEMP][1], 1e-6f);
		assertEquals(72f, read[TpsScoreZoneRecordedChannels.WRITER_COLUMN_HR][1], 1e-6f);
		assertEquals(0.5f, read[TpsScoreZoneRecordedChannels.WRITER_COLUMN_MOTION][0], 1e-6f);
		assertEquals(2f, read[TpsScoreZoneRecordedChannels.WRITER_COLUMN_MOTION_STATE][0], 0f);
		wrapper.requestDeviceDisconnect();

		try {
			// Asking for four rows with none skipped runs past the three written and raises
			// UnexpectedEofException.
			TpsScoreZoneCSVReader.openAndProcessData(zones, 4, 0);
			throw new AssertionError("three rows only");
		} catch (UnexpectedEofException expected) {
		}
		// Overwrites the file with a single five-field row, which the reader refuses for its
		// column count.
		FileWriter bad = new FileWriter(zones);
		bad.write("0, 1, 2.5, 30.0, 70.0\n");
		bad.close();
		try {
			TpsScoreZoneCSVReader.openAndProcessData(zones, 1, 0);
			throw new AssertionError("five columns");
		} catch (InvalidColumnCountException expected) {
		}
	}
}
