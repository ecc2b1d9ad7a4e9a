/*
 * List preference whose showDialog is public, so other classes such as the settings screen can
 * open its choice dialog directly.
 */
package com.elbefen.android;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class ListPre extends ListPreference {

	public ListPre(Context context) {
		super(context);
	}

	public ListPre(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void showDialog(Bundle state) {
		super.showDialog(state);
	}
	
}
