/*
 * Adds listener registration to DeviceManager. State-change listeners and TPS or EVU data
 * listeners are passed to the object returned by getListenerManager, and getDataListener reads
 * back the set registered for one data type. The constructor also gives the context to
 * DataFileManager.
 */
package com.elbefen.api.service;

import android.content.Context;

import com.elbefen.api.listener.DataListener;
import com.elbefen.api.listener.DeviceStateChangeListener;
import com.elbefen.api.listener.EvuDataListener;
import com.elbefen.api.listener.TpsDataListener;
import com.elbefen.api.utils.Constants;
import com.elbefen.api.utils.DataFileManager;

import java.util.Set;

class BaseService extends DeviceManager {
	
	protected BaseService(Context ctx) {		
		super(ctx);

        // Runs after the superclass constructor, so DataFileManager has no context while
        // DeviceManager's constructor runs.
        DataFileManager.setContext(ctx);
	}
	
	/**
	* Registers listener for Device State Change, see {@link DeviceStateChangeListener} for details.
	* @param cb the Device State Change listener.
	* @return void
	*/
	public void registerListener(DeviceStateChangeListener cb)	{
        getListenerManager().registerListener(cb);
	}

	public void unregisterListener(DeviceStateChangeListener cb) {
        getListenerManager().unregisterListener(cb);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void finalize() throws Throwable {
		// Runs the onDestroy chain when the object is garbage collected, then the default
		// finalizer.
		onDestroy();
		super.finalize();
	}

	/**
	 * Varargs overloads are chosen by static type, so an argument whose type implements both
	 * TpsDataListener and EvuDataListener makes the call ambiguous at compile time.
	 */
	public void addListener(TpsDataListener... listener) {
        getListenerManager().registerListener(listener);
	}
	
	public void addListener(EvuDataListener... listener) {
        getListenerManager().registerListener(listener);
	}
	
	public void removeListener(TpsDataListener... listener) {
        getListenerManager().unregisterListener(listener);
	}
	
	public void removeListener(EvuDataListener... listener) {
        getListenerManager().unregisterListener(listener);
	}
		
	protected Set<DataListener> getDataListener(Constants.DataType type) {
		return getListenerManager().getDataListener(type);
	}

}
