/*
 * Static helpers for app storage: copying a file, deleting a tree, building and checking a files
 * folder under external storage, and locating the private sessions and cache folders. Others
 * report free space in megabytes and write a raw resource out to a file. createAppDataFolder
 * builds its tree one level per call and then recurses. The sessions folder it makes under
 * external storage is not the one getAppSessionsFolder returns, which lies in private app storage.
 * The mount checks read the external storage state on every call.
 */
package com.elbefen.android.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class AppDataStorage {

	public static void copyFile(File src, File dst) throws IOException {
	    FileChannel inChannel = new FileInputStream(src).getChannel();
	    FileChannel outChannel = null;
	    try
	    {
	    	outChannel = new FileOutputStream(dst).getChannel();
	    	// Asks for the full source length from offset 0 in a single transferTo call; opening
	    	// the FileOutputStream creates or truncates the destination first.
	    	inChannel.transferTo(0, inChannel.size(), outChannel);
	    }
	    finally {
	        // Both channels are closed even when the copy throws; if opening the destination
	        // fails, outChannel stays null and only the input is closed.
	        if (inChannel != null)
	            inChannel.close();
	        if (outChannel != null)
	            outChannel.close();
	    }
	}

	public static void DeleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles()) {
	        	// For a non-empty subfolder this first delete fails; the recursive call then
	        	// empties the subfolder and deletes it.
	        	child.delete();
	            DeleteRecursive(child);
	        }
	    // Runs for files and folders alike; a folder is removed only once its children are gone.
	    fileOrDirectory.delete();
	}

	
	private File checkForApplicationDataFolder() {
		boolean externalStorageAvailable = false;
		boolean externalStorageWriteable = false;
		File exposedAppDataFolder = null;
		
	    String state = Environment.getExternalStorageState();

	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        // We can read and write the media
	        externalStorageAvailable = externalStorageWriteable = true;
	        exposedAppDataFolder = Environment.getExternalStorageDirectory();
	    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        // We can only read the media
	        externalStorageAvailable = true;
	        externalStorageWriteable = false;
	    } else {
	        // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
	        externalStorageAvailable = externalStorageWriteable = false;
	    }
	    
	    return exposedAppDataFolder;
	}

	
	public static boolean createAppDataFolder(Context context) {
		String appName = context.getPackageName();
    	File externalStorageDirectory = Environment.getExternalStorageDirectory();
        String basePath = externalStorageDirectory.getAbsolutePath();
        String dataFolderPath = basePath +"/Android/data";
        File dataFolder = new File(dataFolderPath);

        // Android/data must already exist; otherwise nothing is made and the result is false.
        if (dataFolder.exists()) {
	        String appDataFolderPath = dataFolderPath + "/"+appName;	            
	        File appFolder = new File(appDataFolderPath);
	        if (appFolder.exists()) {
		        String appDataFilesFolderPath = appDataFolderPath + "/files";	            
		        File appDataFilesFolder = new File(appDataFilesFolderPath);
	        	if (appDataFilesFolder.exists()) {
					String sessionsPath = appDataFilesFolderPath + "/sessions";
		        	String tempPath = appDataFilesFolderPath + "/temp";
		        	File sessionsFolder = new File(sessionsPath);
		        	File tempFolder = new File(tempPath);
		        	if (tempFolder.exists() && sessionsFolder.exists()) {
		        		return true;
		        	}
		        	// Only a missing folder is made.
		        	if (!tempFolder.exists() && !tempFolder.mkdir()) {
		        		// A failed mkdir here returns before the sessions folder is tried.
		        		return false;
		        	}
		        	if (!sessionsFolder.exists() && !sessionsFolder.mkdir()) {
		        		return false;
		        	}
		        	return true;
	        	} else if (appDataFilesFolder.mkdir()){
	        		// After making the files folder, the call starts again from the top and now
	        		// reaches the temp and sessions step; a newly made package folder likewise
	        		// takes two more passes.
	        		return createAppDataFolder(context);
	        	}
	        } else if (appFolder.mkdir()){
	        		return createAppDataFolder(context);
	        }
        }
        else {
        	return false;
        }
		// Reached when a mkdir for the package or files folder fails.
		return false;
	}
    
	
	/**
	 * getDir creates the folder already, so a folder that is there counts as made.
	 */
	public static boolean createSessionsDataFolder(Context context) {
		File appDirFolder = getAppSessionsFolder(context);
		return(appDirFolder.mkdirs() || appDirFolder.isDirectory());
	}

	
	public static boolean isAppDataFolderPresent(Context context) {
		
		// Read-only media counts as mounted here, so a true result does not mean the folder can be
		// written.
		if (!(isMediaMounted())) {
			return false;
		}
		
		File appDataFolder = getAppDataFolder(context);
		
		return (appDataFolder.exists());
	}

	public static File getAppDataFolder(Context context) {
		String appDataPath = getAppDataFolderPath(context);
		return new File(appDataPath);
	}

	public static String getAppDataFolderPath(Context context) {
		String packageName = context.getPackageName();
    	File externalStorageDirectory = Environment.getExternalStorageDirectory();
        String basePath = externalStorageDirectory.getAbsolutePath();
        // Same path that createAppDataFolder builds, without its temp and sessions subfolders.
        return basePath +"/Android/data/"+packageName+"/files";
	}
	
	public static File getAppSessionsFolder(Context context) {
		// getDir returns a private app folder for this name and creates it if needed, so it does
		// not depend on external media.
		return context.getDir("Sessions", Context.MODE_PRIVATE);
	}
	
	public static File getAppTempFolder(Context context) {
		// Returns a new File built from the cache path rather than the object that getCacheDir
		// returned.
		return new File(context.getCacheDir().getAbsolutePath());
	}

	public static boolean isMediaMounted() {
		String externalStorageState = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
			return true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageState)) {
			return true;
		}
		
		return false;
	}

	public static boolean isMediaWritable() {
	    String externalStorageState = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
	        return true;
	    }
	    return false;
	}
	
	/* free space in megabytes */
	@SuppressLint("NewApi")
	public static long getFreeSpaceForPath(File path) {
		long freeMegaBytesAvailable = 0;
		long availableBlocks = 0;
		long blocksSizeInBytes = 0;
        StatFs stat = new StatFs(path.getPath());

        // From API 18 the long getters are used; older releases fall back to the int versions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			availableBlocks = stat.getAvailableBlocksLong();
			blocksSizeInBytes = stat.getBlockSizeLong();
		} else {
			availableBlocks = stat.getAvailableBlocks();
			blocksSizeInBytes = stat.getBlockSize();
		}
		// Integer division truncates: 1000 free blocks of 4096 bytes give 4,096,000 bytes, which
		// yields 3 rather than 3.9 megabytes. The product is taken as long, so large volumes do
		// not overflow int.
		freeMegaBytesAvailable = availableBlocks*blocksSizeInBytes/1048576;
		
		return freeMegaBytesAvailable;
	}
	
	/**
	 * Measures the volume that holds the private sessions folder, not the external media.
	 */
	public static long getSessionFolderFreeMemory(Context context) {
		File appDataFolder = getAppSessionsFolder(context);
		return getFreeSpaceForPath(appDataFolder);

	}

	public static long freeSpaceOnExtMedia() {
		File appDataFolder = Environment.getExternalStorageDirectory();
		return getFreeSpaceForPath(appDataFolder);

	}

	public static long freeSpaceInTemp(Context context) {
		File tempDirectory = context.getCacheDir();
		return getFreeSpaceForPath(tempDirectory);
	}
	
	
	public static long createFile(String fullOutputFilename, Context context, int sigResId) throws IOException {

		OutputStream destOutput = new FileOutputStream(fullOutputFilename);
		Resources resources = context.getResources();
		byte[] buffer = new byte[64*1024];
		long length = 0;
		int bytesRead = 0;
		InputStream input = resources.openRawResource(sigResId);
		// Reads up to 64 KiB at a time until read returns 0 or end of stream; the returned count
		// is the total number of bytes written.
		while ((bytesRead = input.read(buffer)) > 0) {
			if (buffer.length == bytesRead) {
				destOutput.write(buffer);
			} else {
				// A short read is copied into an exact-size array so that no stale bytes from an
				// earlier read are written; 1000 bytes left gives a 1000-byte write.
				byte[] smallbuffer = new byte[bytesRead];
				System.arraycopy(buffer, 0, smallbuffer, 0, bytesRead);
				destOutput.write(smallbuffer);
			}
			length += bytesRead;
		}
		input.close();
		destOutput.flush();
		destOutput.close();
		return length;
	}
}
