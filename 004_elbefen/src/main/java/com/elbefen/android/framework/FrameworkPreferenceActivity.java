/*
 * Settings screen that fills a device list preference from several sources: paired Bluetooth
 * devices, a no-device entry, two fixed network endpoints, and recorded session files passed in
 * the starting intent. When a device is chosen, its display name is stored beside its value. The
 * list is rebuilt in onStart, and also in onCreate before the dialog opens when the intent asks
 * for it. The result starts as cancelled and becomes OK on any shared preference change while the
 * screen is resumed, because the listener is registered in onResume and removed in onPause.
 */
package com.elbefen.android.framework;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

import com.elbefen.android.ListPre;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class FrameworkPreferenceActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String TAG = "FrameworkPreferenceActivity";

	private static boolean D = false;
	
	/**
	 * Subclasses can override this to load a different preference XML; onCreate then looks up the
	 * device preference, which that XML must define as a ListPre.
	 */
	public int getPreferenceResourceId() {
		return R.xml.app_preferences;
	}
		
	@Override
	public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        
        // The result stays cancelled unless onSharedPreferenceChanged fires.
        setResult(RESULT_CANCELED);
       
        addPreferencesFromResource(getPreferenceResourceId());

        mSelectedDevicePreference = (ListPre) findPreference(getResources().getString(R.string.APP_PREF_SELECTED_DEVICE));
        mSelectedDevicePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				
				// Entries and values are parallel arrays, so the index of the new value picks its
				// display name, which is saved beside the value.
				int index = mSelectedDevicePreference.findIndexOfValue(newValue.toString());
				CharSequence newDeviceName = mSelectedDevicePreference.getEntries()[index];
				
				FrameworkPreferences.putAPP_PREF_SELECTED_DEVICE_NAME(FrameworkPreferenceActivity.this, newDeviceName.toString());
				return true;
			}

		});

        
        Intent intent = getIntent();
        if (intent != null) {
        	// Each path becomes a File whose name is listed as the entry and whose absolute path
        	// is the value.
        	List<String> list = intent.getStringArrayListExtra(KEY_RECORDED_SESSION_LIST_PATH);
        	if (list != null) {
        		mRecordedSessionList = new ArrayList<File>();
        		for (String path : list) {
        			mRecordedSessionList.add(new File(path));
        		}
        	}
        	if (intent.getBooleanExtra(DISPLAY_DEVICE_LIST, false) == true) {
        		// The entries are filled first so that the opened dialog has choices to show.
        		updateSelectedDeviceList();
        		mSelectedDevicePreference.showDialog(savedInstance);
        	}
        }
	}
	
    @Override
    protected void onStart() {
        super.onStart();
        updateSelectedDeviceList();
    }
    
	
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregistration in onPause, so changes count only while the screen is in
        // front.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /* (non-Javadoc)
     * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.SharedPreferences, java.lang.String)
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    	if (D) Log.d(TAG, "onSharedPreferenceChanged( key : "+key+" )");

		// Any key change sets the result to OK; only the device key also refreshes the summary.
		setResult(RESULT_OK); // return warning that something may have changed...

  		if (key.equals(getResources().getString(R.string.APP_PREF_SELECTED_DEVICE))) {
          	
    		mSelectedDevicePreference.setSummary(mSelectedDevicePreference.getEntry());

    	}
    }


    /**
     * An empty prefix keeps every named paired device; subclasses can return a prefix to filter
     * them.
     */
    public String getDevicePrefix() {
    	return "";        	
    }


    ////////////////////////////////////////////////////////////////////////////////
    // Preference Handling
    ////////////////////////////////////////////////////////////////////////////////
    public static final String KEY_RECORDED_SESSION_LIST_PATH = "recorded_session_list_path";
    public static final String KEY_RECORDED_SESSION_LIST_NAME = "recorded_session_list_name";
    public static final String DISPLAY_DEVICE_LIST = "display_device_list";
    
    private ListPre mSelectedDevicePreference;
    private List<File> mRecordedSessionList;
    private BluetoothAdapter mBtAdapter;

    protected void updateSelectedDeviceList() {
    	List<String> deviceListEntries = new ArrayList<String>();
    	List<String> deviceListValues = new ArrayList<String>();
		// The adapter is null on devices without Bluetooth; the list then holds only the fixed and
		// session entries.
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		if (null != mBtAdapter) {
	 		// If there are paired devices
			Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
			if (pairedDevices.size() > 0) {
				// Loop through paired devices
				for (BluetoothDevice device : pairedDevices) {
					// A device whose name is not known cannot be listed by name.
					if (device.getName() == null) {
						continue;
					}
					// Keep devices whose name matches the prefix, or all of them when there is no prefix
					 String deviceNamePrefix = getDevicePrefix();
					 String lc = deviceNamePrefix.toLowerCase(Locale.US);
					 String uc = deviceNamePrefix.toUpperCase(Locale.US);
					 // Matching uses only the all-lowercase or all-uppercase prefix: with prefix
					 // "Abc", a device named "Abc-1" contains neither "abc" nor "ABC" and is left
					 // out.
					 boolean containsLC = device.getName().contains(lc);
					 boolean containsUC = device.getName().contains(uc);
					 boolean isZeroLength = (deviceNamePrefix.length() == 0);
					 
					 if (containsLC || containsUC || isZeroLength) {
						deviceListEntries.add(device.getName());
						deviceListValues.add(device.getAddress());
					}
				}
			}
		}
		// The no-device choice is added after the paired devices, whether or not Bluetooth is
		// available.
		deviceListEntries.add("Null Device");
		deviceListValues.add("");
		
		// Two fixed host:port endpoints follow, each using the same text as name and value.
		deviceListEntries.add("192.168.0.10:6000");
		deviceListValues.add("192.168.0.10:6000");
		deviceListEntries.add("192.168.1.195:6000");
		deviceListValues.add("192.168.1.195:6000");

		if (mRecordedSessionList != null) {
			for (File item : mRecordedSessionList) {
				deviceListEntries.add(item.getName());
				deviceListValues.add(item.getAbsolutePath());
			}
		}
		
		// Both arrays come from lists filled in step, so each name keeps the same index as its
		// value.
		CharSequence[] entryValues = deviceListValues.toArray(new CharSequence[deviceListValues.size()]);
		CharSequence[] entries = deviceListEntries.toArray(new CharSequence[deviceListEntries.size()]);

		mSelectedDevicePreference.setEntryValues(entryValues);
		mSelectedDevicePreference.setEntries(entries);
		mSelectedDevicePreference.setPersistent(true);
		// The summary shows the entry that matches the stored value in the newly set arrays.
		mSelectedDevicePreference.setSummary(mSelectedDevicePreference.getEntry());
    }

    private void popResetAppDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
 
        alertDialogBuilder.setTitle(getResources().getString(R.string.title_requesting_application_restart));
 
        // set dialog message
        alertDialogBuilder
                .setMessage(getResources().getString(R.string.requiring_application_restart) + "\n\n" + getResources().getString(R.string.msg_ask_ok_to_proceed))
                .setPositiveButton(R.string.dialog_answer_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // restart the application from its launch activity
                		dialog.dismiss();
               		 	
                		Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName() );
                		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                		startActivity(i);
                		FrameworkPreferenceActivity.this.finish();
                		System.exit(0);

                    }
                })
                .setNegativeButton(R.string.dialog_answer_no,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                        dialog.dismiss();
                    }
                });
 
                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
 
                // show it
                alertDialog.show();

    }
	
}
