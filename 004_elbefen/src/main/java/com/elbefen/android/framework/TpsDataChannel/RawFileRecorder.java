/*
 * Records a raw byte stream into a file inside a given folder, and lists raw files recorded
 * earlier. The constructor opens the output file at once. `write` appends each chunk and flushes
 * it, and first reopens a file if no stream is open. `close` releases the stream. The listing
 * method does not use the instance's folder or stream; it scans the app's sessions folder instead.
 */
package com.elbefen.android.framework.TpsDataChannel;

import android.content.Context;
import android.util.Log;

import com.elbefen.TTLFileBase;
import com.elbefen.android.framework.AppDataStorage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RawFileRecorder {
	private File baseFolder;
	private BufferedOutputStream outputStream;

	/**
	 * A folder that cannot be opened for writing does not throw here: the `IOException` is caught
	 * in `startRecording` and the stream stays null.
	 */
	public RawFileRecorder(File baseFolder) {
		super();
		this.baseFolder = baseFolder;
		startRecording();
	}

	public void write(byte[] buffer, int availableLength) {
		if (outputStream == null) {
			// If opening the file failed earlier, this retries. If it fails again, nothing is
			// written.
			startRecording();
			if (outputStream == null) {
				return;
			}
		}

		try {
			// Writes bytes 0 to `availableLength - 1` of `buffer`. Flushing hands every chunk to
			// the file right away instead of holding it in the buffer.
			outputStream.write(buffer, 0, availableLength);
			outputStream.flush();
		} catch (IOException e) {
			Log.e(this.getClass().getName(), e.getMessage(), e);
		}
	}

	/**
	 * A null stream, meaning opening never succeeded, is skipped, and close errors are only
	 * logged.
	 */
	public void close() {
		try {
			if (outputStream != null) {
				outputStream.close();
			}
		} catch (IOException e) {
			Log.e(this.getClass().getName(), e.getMessage(), e);
		}
	}

	private void startRecording() {
		try {
			// If opening fails, the trace is printed and `outputStream` keeps its prior value,
			// which is null at both call sites, so `write` will retry.
			String rawFilename = TTLFileBase.makeFilename(".raw");

			File rawSessionRecorderFile = new File(baseFolder.getAbsolutePath() + "/" + rawFilename);
			this.outputStream = new BufferedOutputStream(new FileOutputStream(rawSessionRecorderFile.getAbsolutePath()));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public List<File> getBinaryRecordedSessionList(Context context) {
		FilenameFilter sessionFilter = new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {

				// Matches on the suffix alone and is case-sensitive, so a name ending in `.RAW` is
				// excluded.
				if (filename.endsWith(".raw")) {
					return true;
				}

				return false;
			}
		};

		File applicationFilesFolder = AppDataStorage.getAppSessionsFolder(context);
		File baseFolder = new File(applicationFilesFolder.getAbsolutePath());

		File[] baseFolderSubDirs = baseFolder.listFiles();
		List<File> returnFoundSessions = new ArrayList<File>();
		// Only direct subdirectories are searched; raw files lying in the sessions folder itself
		// or nested deeper are not returned.
		for (File file : baseFolderSubDirs) {
			if (file.isDirectory()) {

				File[] sessionFiles = file.listFiles(sessionFilter);
				for (File sessionFile : sessionFiles) {
					if (sessionFile.isFile()) {
						returnFoundSessions.add(sessionFile);
					}
				}
			}
		}

		return returnFoundSessions;
	}
}
