/*
 * Writes a report and a sessions summary into the app's sessions folder, then sends the receiver's
 * request actions and checks the answers. The summary and the report come back as content URIs
 * with read permission, and their content matches the files. A response action sent as a request
 * gets no answer.
 */
package com.elbefen.android.synchronizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.elbefen.android.framework.AppDataStorage;
import com.elbefen.android.framework.R;
import com.elbefen.tps.SessionDescriptor;
import com.elbefen.tps.SessionDescriptorWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrameworkReceiverTest {

	private final Application context = RuntimeEnvironment.getApplication();

	/**
	 * Broadcasts the request, or hands it to a FrameworkReceiver when it carries data (Robolectric
	 * registers manifest receivers by their actions alone), and returns the broadcasts sent in answer.
	 */
	private List<Intent> request(Intent request) {
		// Counts the broadcasts already recorded, so that only the ones sent in answer are
		// returned.
		int before = shadowOf(context).getBroadcastIntents().size();
		if (request.getData() == null) {
			context.sendBroadcast(request);
			// The request itself is recorded as a broadcast too, so the start index moves past it.
			before++;
		} else {
			new FrameworkReceiver().onReceive(context, request);
		}
		// Idling the main looper lets the receiver handle the request and send its answer before
		// the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> sent = shadowOf(context).getBroadcastIntents();
		return sent.subList(before, sent.size());
	}

	private String content(Uri uri) throws Exception {
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			// Reads through the content resolver, as the app receiving the answer would, so the
			// FileProvider URI must resolve back to the file.
			return new String(in.readAllBytes());
		}
	}

	@Test
	public void answersSessionListAndSessionRequests() throws Exception {
		File sessions = AppDataStorage.getAppSessionsFolder(context);
		File report = new File(sessions, "report.csv");
		FileWriter writer = new FileWriter(report);
		writer.write("0, 1, 2.5\n");
		writer.close();
		SessionDescriptor session = new SessionDescriptor();
		session.setSessionFolderFullPathName(sessions.getAbsolutePath());
		session.setSessionReportFullPathName(report.getAbsolutePath());
		// This must be the file FrameworkReceiver gives as its summary path, because the answer is
		// compared with this file's bytes.
		File summary = new File(sessions, "sessions_summary.xml");
		SessionDescriptorWriter.writeToFile(summary, session);

		List<Intent> answers = request(new Intent(context.getString(R.string.communicationVar_GET_SESSION_LIST)));
		assertEquals(1, answers.size());
		assertEquals(context.getString(R.string.communicationVar_GET_SESSION_LIST_RESPONSE), answers.get(0).getAction());
		assertTrue((answers.get(0).getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// A content scheme rather than a file scheme shows that the path went through the
		// FileProvider.
		assertEquals("content", answers.get(0).getData().getScheme());
		assertEquals(new String(Files.readAllBytes(summary.toPath())), content(answers.get(0).getData()));

		// The report is named by a file URI whose path is the report's absolute path, as the
		// summary lists it.
		answers = request(new Intent(context.getString(R.string.communicationVar_GET_SESSION), Uri.fromFile(report)));
		assertEquals(1, answers.size());
		assertEquals(context.getString(R.string.communicationVar_GET_SESSION_RESPONSE), answers.get(0).getAction());
		assertEquals("0, 1, 2.5\n", content(answers.get(0).getData()));

		// Only the two request actions are answered, so a response action sent in returns no
		// broadcast.
		assertTrue(request(new Intent(context.getString(R.string.communicationVar_GET_SESSION_RESPONSE))).isEmpty());
	}
}
