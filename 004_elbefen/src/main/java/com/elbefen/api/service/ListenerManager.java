/*
 * Keeps the service's listener registries: one set of device-state listeners and one set of data
 * listeners per DataType name. A data listener is filed under every type whose listener interface
 * it implements, found by instanceof checks into a shared flag array, and removal uses the same
 * classification. All sets are CopyOnWriteArraySet, so duplicates are ignored and dispatch loops
 * iterate a snapshot while listeners change.
 */
package com.elbefen.api.service;

import com.elbefen.api.listener.BrainBiasListener;
import com.elbefen.api.listener.BvpListener;
import com.elbefen.api.listener.CognitiveLoadListener;
import com.elbefen.api.listener.DataListener;
import com.elbefen.api.listener.DeviceStateChangeListener;
import com.elbefen.api.listener.HeartRateListener;
import com.elbefen.api.listener.HrvListener;
import com.elbefen.api.listener.MediationIndexListener;
import com.elbefen.api.listener.SkinConductanceListener;
import com.elbefen.api.listener.StressIndexListener;
import com.elbefen.api.listener.TemperatureListener;
import com.elbefen.api.utils.Constants;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

class ListenerManager {
  private Set<DeviceStateChangeListener> mDevStateChangeListener = null;
  /**
   * Keyed by DataType.name(). After reset, every DataType has a set, so lookups by a DataType
   * never return null.
   */
  private Map<String, Set<DataListener>> mDataListener = null;
  /**
   * Scratch flags indexed by DataType ordinal. Each getListenerType call overwrites them, so they
   * describe only the listener classified last.
   */
  private boolean[] mListenerType = null;

  protected ListenerManager() {
    reset();
  }

  /**
   * The first call builds the structures and later calls clear them in place. Sets already handed
   * out by getDataListener therefore remain the live sets and simply become empty.
   */
  protected void reset() {
    if (mDevStateChangeListener == null) {
      mDevStateChangeListener = new CopyOnWriteArraySet<DeviceStateChangeListener>();
    } else {
      mDevStateChangeListener.clear();
    }
    if (mDataListener == null) {
      mDataListener = new HashMap<String, Set<DataListener>>();
      for (int i = Constants.DataType.values().length; i > 0; i--) {
        mDataListener.put(Constants.DataType.values()[i - 1].name(), new CopyOnWriteArraySet<DataListener>());
      }
    } else {
      for (int i = Constants.DataType.values().length; i > 0; i--) {
        mDataListener.get(Constants.DataType.values()[i - 1].name()).clear();
      }
    }
    if (mListenerType == null) {
      mListenerType = new boolean[Constants.DataType.values().length];
    }
  }

  /**
   * For example, a listener implementing both HeartRateListener and HrvListener sets the TTL_HR
   * and TTL_HRV flags. A listener implementing none, or null, leaves every flag false and is never
   * stored.
   */
  private void getListenerType(DataListener l) {
    for (int i = 0; i < mListenerType.length; i++) {
      mListenerType[i] = false;
    }
    if (l instanceof BrainBiasListener) {
      mListenerType[Constants.DataType.TTL_BB.ordinal()] = true;
    }
    if (l instanceof CognitiveLoadListener) {
      mListenerType[Constants.DataType.TTL_CL.ordinal()] = true;
    }
    if (l instanceof MediationIndexListener) {
      mListenerType[Constants.DataType.TTL_MED.ordinal()] = true;
    }
    if (l instanceof HeartRateListener) {
      mListenerType[Constants.DataType.TTL_HR.ordinal()] = true;
    }

    if (l instanceof BvpListener) {
      mListenerType[Constants.DataType.TTL_BVP.ordinal()] = true;
    }

    if (l instanceof SkinConductanceListener) {
      mListenerType[Constants.DataType.TTL_SC.ordinal()] = true;
    }

    if (l instanceof TemperatureListener) {
      mListenerType[Constants.DataType.TTL_TEMP.ordinal()] = true;
    }

    if (l instanceof StressIndexListener) {
      mListenerType[Constants.DataType.TTL_SI.ordinal()] = true;
    }

    if (l instanceof HrvListener) {
      mListenerType[Constants.DataType.TTL_HRV.ordinal()] = true;
    }
  }

  private void removeDataListener(DataListener l) {
    getListenerType(l);

    for (int i = 0; i < mListenerType.length; i++) {
      if (mListenerType[i]) {
        mDataListener.get(Constants.DataType.values()[i].name()).remove(l);
      }
    }
  }

  private void addDataListener(DataListener l) {
    getListenerType(l);
    for (int i = 0; i < mListenerType.length; i++) {
      if (mListenerType[i]) {
        mDataListener.get(Constants.DataType.values()[i].name()).add(l);
      }
    }

  }

  protected void registerListener(DataListener... listener) {
    for (DataListener l : listener) {
      addDataListener(l);
    }
  }

  protected void unregisterListener(DataListener... listener) {
    for (DataListener l : listener) {
      removeDataListener(l);
    }
  }


  /**
   * Returns the live set rather than a copy, which the dispatch loops in the services iterate
   * directly.
   */
  protected Set<DataListener> getDataListener(Constants.DataType type) {
    return mDataListener.get(type.name());
  }

  protected void registerListener(DeviceStateChangeListener l) {
    // Null listeners are ignored rather than added.
    if (mDevStateChangeListener != null && l != null) {
      mDevStateChangeListener.add(l);
    }
  }

  protected void unregisterListener(DeviceStateChangeListener l) {
    if (mDevStateChangeListener != null && l != null) {
      mDevStateChangeListener.remove(l);
    }
  }

  protected Set<DeviceStateChangeListener> getDeviceStateChangeListener() {
    return mDevStateChangeListener;
  }

}
