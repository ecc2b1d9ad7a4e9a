/*
 * Turns TPS channel samples and the data wrapper's heart-rate, HRV and skin-conductance presence
 * callbacks into calls on registered listeners. Raw skin-conductance and temperature samples are
 * converted with TpsScTempCalc. Heart rate, temperature and conductance are kept in fields so the
 * stress index can combine them: heart rate is pushed on each HR callback, temperature and
 * conductance on each SC sample, and the index goes to stress listeners after each SC sample.
 * Contact state from the presence monitor is reported to the base service and read by
 * isStatusNormal.
 */
package com.elbefen.api.service;

import com.elbefen.algo.tps.StressIndex;
import com.elbefen.android.framework.TpsDataChannel.TpsDataWrapper;
import com.elbefen.android.framework.TpsDataChannel.TpsElectrodesState;
import com.elbefen.android.framework.TpsDataChannel.TpsScPresenceMonitorCallbacks;
import com.elbefen.api.listener.BvpListener;
import com.elbefen.api.listener.DataListener;
import com.elbefen.api.listener.HeartRateListener;
import com.elbefen.api.listener.HrvListener;
import com.elbefen.api.listener.SkinConductanceListener;
import com.elbefen.api.listener.StressIndexListener;
import com.elbefen.api.listener.TemperatureListener;
import com.elbefen.api.utils.Constants;
import com.elbefen.parser.TpsChannels;
import com.elbefen.parser.TpsScTempCalc;
import com.elbefen.tps.AlgBVPtoHR.HRVMetricsCallback;
import com.elbefen.tps.AlgBVPtoHR.HeartRateCallback;

import java.util.Set;

public final class TpsService extends ServiceAdapter implements TpsScPresenceMonitorCallbacks, HeartRateCallback, HRVMetricsCallback {
    /**
     * Starts as CONTACT_UNKNOWN. Only CONTACT_OFF makes isStatusNormal return false.
     */
    private Constants.DeviceStatus mTpsContact;
    private float mHeartRate;
    private float mSkinConductance;
    /**
     * The last converted temperature. It is 0 until the first temperature sample and is used with
     * every SC sample.
     */
    private float mTemperature;
    private StressIndex mStressIndex;

    protected TpsService(BaseService base) {
        super(base);
        reset();
    }

    /**
     * Runs at construction and on each connect. The StressIndex is created once and reset
     * afterwards rather than replaced.
     */
    private void reset() {
        mTpsContact = Constants.DeviceStatus.CONTACT_UNKNOWN;
        mHeartRate = 0;
        mSkinConductance = 0;
        mTemperature = 0;
        if (mStressIndex == null) {
            mStressIndex = new StressIndex();
        } else {
            mStressIndex.reset();
        }
    }

    protected void onConnectSuccess() {
        reset();
    }

    @Override
    public void onHRVMetrics(final double newVLF, final double newLF, final double newHF) {

        Set<DataListener> listener = mBaseService.getDataListener(Constants.DataType.TTL_HRV);
        if (listener == null) {
            return;
        }
        for (DataListener l : listener) {
            ((HrvListener) l).onHrv((float) newVLF, (float) newLF, (float) newHF);
        }

    }

    @Override
    public void onHeartRateData(final double newHR_value) {
        // The value is stored and pushed into the stress index before listeners are looked up, so
        // the index updates even when no heart-rate listener exists.
        mHeartRate = (float) newHR_value;
        mStressIndex.pushHR(mHeartRate);
        Set<DataListener> listener = mBaseService.getDataListener(Constants.DataType.TTL_HR);
        if (listener == null) {
            return;
        }
        for (DataListener l : listener) {
            ((HeartRateListener) l).onHeartRate((float) newHR_value);
        }
    }

    protected void onChannelData(short channelIndex, double channelData) {
        switch (channelIndex) {
            // Raw BVP is only narrowed to float. The return when no set exists leaves the whole
            // method, not just this case.
            case TpsChannels.TPS_CHANNEL_BVP_RAW: {
                Set<DataListener> listener = mBaseService.getDataListener(Constants.DataType.TTL_BVP);
                if (listener == null) {
                    return;
                }
                for (DataListener l : listener) {
                    ((BvpListener) l).onBvp((float) channelData);
                }
                break;
            }
            case TpsChannels.TPS_CHANNEL_SC: {
                // The sample is cast to short before conversion, dropping any fraction. For
                // example, if calc_sc returns 4.2E-6, listeners receive 4.2.
                mSkinConductance = (float) (TpsScTempCalc.calc_sc((short) channelData) * 1E06); //for microsiemens
                // The current temperature goes in with the conductance, and it is still 0 if no
                // temperature sample has arrived yet.
                mStressIndex.push(mTemperature, mSkinConductance);
                Set<DataListener> listener = mBaseService.getDataListener(Constants.DataType.TTL_SC);
                if (listener != null) {
                    for (DataListener l : listener) {
                        ((SkinConductanceListener) l).onSkinConductance(mSkinConductance);
                    }
                }

                // The stress index is sent after every SC sample, whether or not any
                // skin-conductance listener exists.
                listener = mBaseService.getDataListener(Constants.DataType.TTL_SI);
                if (listener != null) {
                    for (DataListener l : listener) {
                        ((StressIndexListener) l).onStressIndex(mStressIndex.getIndex());
                    }
                }
                break;
            }
            case TpsChannels.TPS_CHANNEL_TEMP: {
                // Temperature only reaches the stress index at the next SC sample.
                mTemperature = (float) TpsScTempCalc.calc_temp((short) channelData);
                Set<DataListener> listener = mBaseService.getDataListener(Constants.DataType.TTL_TEMP);
                if (listener == null) {
                    return;
                }
                for (DataListener l : listener) {
                    ((TemperatureListener) l).onTemperature(mTemperature);
                }
                break;
            }
            default:
                break;
        }

    }

    protected boolean isStatusNormal() {
        return (mTpsContact != Constants.DeviceStatus.CONTACT_OFF);
    }

    @Override
    public void onTpsElectrodesStatesChanged(TpsElectrodesState state) {
        // Any state other than the two named ones becomes CONTACT_UNKNOWN. The status is reported
        // on every callback with a null bundle, even when it has not changed.
        if (state == TpsElectrodesState.CONNECTED) {
            mTpsContact = Constants.DeviceStatus.CONTACT_NORMAL;
        } else if (state == TpsElectrodesState.NOT_CONNECTED) {
            mTpsContact = Constants.DeviceStatus.CONTACT_OFF;
        } else {
            mTpsContact = Constants.DeviceStatus.CONTACT_UNKNOWN;
        }

        mBaseService.onDeviceStateChange(mTpsContact, null);
    }

    /**
     * Nothing is released here. Fields are cleared by reset at the next onConnectSuccess instead.
     */
    protected void onDisconnect() {

    }

    @Override
    public void setDataWrapperCB(TpsDataWrapper dataWrapper) {
        dataWrapper.registerTpsScPresenceMonitorCallbacks(this);

        dataWrapper.registerHeartRateCallback(this);
        dataWrapper.registerHRVMetricsCallback(this);
    }
}
