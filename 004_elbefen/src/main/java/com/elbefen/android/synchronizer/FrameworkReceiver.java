/*
 * Logs the action of each incoming intent, then passes the intent unchanged to the parent
 * receiver's onReceive. Two protected getters build context-dependent strings: the sessions
 * summary XML path and the file provider authority read from string resources.
 */
package com.elbefen.android.synchronizer;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elbefen.android.TTASTP.ServerReceiver;
import com.elbefen.android.framework.AppDataStorage;
import com.elbefen.android.framework.Globals;
import com.elbefen.android.framework.R;

import java.io.File;

public class FrameworkReceiver extends ServerReceiver { 
	
    /** The tag used in logger info */
    public static final String TAG = FrameworkReceiver.class.getSimpleName();

    @Override
	  public void onReceive(Context context, Intent intent) {
		  Log.d(TAG, "An intent was receveived with an action = " + intent.getAction());

		  super.onReceive(context, intent);
	      return;
	}

	/**
	 * Joins the app sessions folder's absolute path, the platform separator and the summary file
	 * name; it does not check whether the folder or file exists.
	 */
	protected String getSESSIONS_SUMMARY_XML_PATH(Context context) { 
		return AppDataStorage.getAppSessionsFolder(context).getAbsolutePath() + 
				File.separator + Globals.SESSIONS_SUMMARY_FILENAME;
	}
	
	protected String getFILEPROVIDER_AUTHORITY(Context context) { 
		return context.getString(R.string.fileprovider_authority);
	}
}
