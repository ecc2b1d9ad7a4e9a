/*
 * Wraps one file that is opened for reading and writing through a RandomAccessFile. Lines are read
 * from the current pointer, and the pointer can be rewound to the start. The open flag is set only
 * after the constructor has opened the file, and close clears it. Static helpers build a
 * timestamped file name with no directory part.
 */
package com.elbefen;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Date;

public class TTLFileBase {

	protected File mFile;
	protected RandomAccessFile mRandomAccessFile;

	private boolean mOpened = false;
	
	public TTLFileBase(File file) throws FileNotFoundException {
		// Mode "rw" creates the file when it does not exist; if the file cannot be opened, the
		// constructor throws before the open flag is set.
		mRandomAccessFile = new RandomAccessFile(file, "rw");
		mOpened = true;
		mFile = file;
	}
	
	public String getAbsolutePath() {
		return mFile.getAbsolutePath();
	}
	
	public String getFilename() {
		return mFile.getName();
	}
	
	public boolean isOpened() {
		return mOpened;
	}
	
	public void close() throws IOException {
		mRandomAccessFile.close();
		mOpened = false;
	}
	
	public String readLine() throws IOException {
		return mRandomAccessFile.readLine();
	}

	/**
	 * Seeking to offset 0 makes the next readLine start again at the first line.
	 */
	public void resetReadPointer() throws IOException {
		mRandomAccessFile.seek(0);
	}
	
	
	public static String makeFilename(String suffix) { //without path
		Date now = new Date();
		return makeFilename(now, suffix);
	}

	
	public static String makeFilename(Date now, String suffix) { //without path
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(now);

		// Fields are zero-padded to fixed widths, so names sort by time as text. Calendar months
		// count from 0, hence the +1. A time of 9:05:07 gives _090507 before the suffix.
		String filenameBase = String.format("session_%04d%02d%02d_%02d%02d%02d%s",
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE),
				calendar.get(Calendar.SECOND),
				suffix);
		
		return filenameBase;			
	}

}
