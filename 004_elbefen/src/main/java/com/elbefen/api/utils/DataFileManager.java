/*
 * Builds and creates a per-app folder under external storage, "<external
 * storage>/Android/data/<package>/fmk". setContext must run first, because getFmkBaseFolder reads
 * the static context. setContext stores the context and then creates the folder chain one level at
 * a time, stopping at the first level whose mkdir fails. All state is static and shared by every
 * caller.
 */
package com.elbefen.api.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DataFileManager {
	
	/**
	 * Stays null until setContext runs, and getFmkBaseFolder dereferences it, so calling that
	 * method earlier throws NullPointerException.
	 */
	private static Context mContext = null;
	private static String FMK_BASE_FOLDER = "/fmk";
	
	public static void setContext(Context ctx){
		mContext = ctx;
		createFmkBaseFolder();
	}
	
	public static String getFmkBaseFolder(){
		String folder = Environment.getExternalStorageDirectory().getAbsolutePath();
		folder += "/Android/data/";
		folder += mContext.getPackageName();
		folder += FMK_BASE_FOLDER;
		return folder;
	}
	
	private static boolean createFmkBaseFolder(){
		String folder = getFmkBaseFolder();
		File dir = new File(folder);
		// When the full path already exists, no intermediate level is checked.
		if(dir.exists()) return true;
		
		// Starts true, so a level that already exists leaves it true and the walk moves on to the
		// next level.
		boolean succ = true;
		 
		//  "<external storage>/Android"
		folder = Environment.getExternalStorageDirectory().getAbsolutePath();
		folder += "/Android";
		dir = new File (folder);
		if(!dir.exists()) succ = dir.mkdir();
		if(!succ) return false;
		
		// "<external storage>/Android/data"
		folder += "/data";
		dir = new File(folder);
		if(!dir.exists()) succ = dir.mkdir();
		if(!succ) return false;
		
		// "<external storage>/Android/data/<package name>"
		folder += "/" + mContext.getPackageName();
		dir = new File(folder);
		if(!dir.exists()) succ = dir.mkdir();
		if(!succ) return false;
		
		// "<external storage>/Android/data/<package name>/fmk"
		folder += FMK_BASE_FOLDER;
		dir = new File(folder);
		if(!dir.exists()) succ = dir.mkdir();
		
		return succ;
	}

}
