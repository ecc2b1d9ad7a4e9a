package com.elbefen.android.TTASTP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.elbefen.android.framework.R;

import java.io.File;

/**
 * Answers another app's requests for the recorded sessions: GET_SESSION_LIST with the sessions
 * summary file, GET_SESSION with the report file named by the request's data (the path that the
 * summary lists for it). Each answer is a broadcast carrying the file's content URI from the app's
 * FileProvider, with read permission granted. Other actions get no answer.
 */
public abstract class ServerReceiver extends BroadcastReceiver {

	/**
	 * Path of the sessions summary file. It must lie under a path that the FileProvider of
	 * getFILEPROVIDER_AUTHORITY shares.
	 */
	protected abstract String getSESSIONS_SUMMARY_XML_PATH(Context context);

	protected abstract String getFILEPROVIDER_AUTHORITY(Context context);

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The resource string is the receiver of equals, so an intent without an action gets no
		// answer instead of throwing.
		if (context.getString(R.string.communicationVar_GET_SESSION_LIST).equals(action)) {
			answer(context, R.string.communicationVar_GET_SESSION_LIST_RESPONSE, new File(getSESSIONS_SUMMARY_XML_PATH(context)));
		} else if (context.getString(R.string.communicationVar_GET_SESSION).equals(action) && intent.getData() != null) {
			answer(context, R.string.communicationVar_GET_SESSION_RESPONSE, new File(intent.getData().getPath()));
		}
	}

	private void answer(Context context, int responseAction, File file) {
		// FileProvider throws IllegalArgumentException for a file outside the authority's
		// configured paths.
		Uri uri = FileProvider.getUriForFile(context, getFILEPROVIDER_AUTHORITY(context), file);
		Intent response = new Intent(context.getString(responseAction));
		response.setData(uri);
		// Lets the receivers of the broadcast read the URI.
		response.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.sendBroadcast(response);
	}
}
