/*
 * Routes the EVU side of the device data wrapper to app listeners and to the base service. On
 * connect it resets the DAQ state machine and the theta/alpha/beta baseline, then hooks their
 * callbacks so epoch means reach brain-bias listeners and EEG metrics reach cognitive-load and
 * mediation-index listeners. Electrode state changes are mapped to contact status codes and sent
 * to the base service as EVU_CONTACT_STATUS device events. Calibration uses an EvuCalibration
 * built lazily from the connection's artifact analyser and destroyed on disconnect. While an
 * impedance check is on, calibration cannot start and isStatusNormal reports false.
 */
package com.elbefen.api.service;

import android.os.Bundle;
import android.util.Log;

import com.elbefen.algo.evu.AlgEegThetaAlphaBeta;
import com.elbefen.algo.evu.DAQStateMachine;
import com.elbefen.algo.evu.EvuImpedance;
import com.elbefen.android.framework.TpsDataChannel.TpsDataWrapper;
import com.elbefen.api.listener.BrainBiasListener;
import com.elbefen.api.listener.CognitiveLoadListener;
import com.elbefen.api.listener.DataListener;
import com.elbefen.api.listener.EvuArtifactListener;
import com.elbefen.api.listener.MediationIndexListener;
import com.elbefen.api.utils.Constants;

import java.util.Set;

public final class EvuService extends ServiceAdapter implements EvuImpedance.OnEvuElectrodeStateChangeListener {

    /**
     * Null until the first successful startCalibration on a connection, and set back to null in
     * onDisconnect.
     */
    private EvuCalibration mEvuCalibration = null;
    private EvuArtifactListener mArtifactListener = null;
    /**
     * Holds the last value that was passed to the data wrapper's setImpedanceEnabled.
     */
    private boolean mIsImpedanceCheck = false;

    protected EvuService(BaseService base) {
        super(base);
    }

    /**
     * The listener is stored even while disconnected. startCalibration hands it to a new
     * calibration, and it is pushed here only to a calibration that already exists on a live
     * connection.
     */
    public void setArtifactListener(EvuArtifactListener listener) {
        mArtifactListener = listener;
        if (mBaseService.isConnected() && mEvuCalibration != null) {
            mEvuCalibration.setArtifactListener(listener);
        }
    }

    /**
     * Returns false without starting anything while disconnected, while no artifact listener is
     * set, or while an impedance check is running. The calibration object is created once per
     * connection and reused, so it runs on that connection's analyser.
     */
    public boolean startCalibration(int eachPhaseInterval) {
        if (!mBaseService.isConnected() || mArtifactListener == null || mIsImpedanceCheck) {
            return false;
        } else {
            if (mEvuCalibration == null) {
                mEvuCalibration = new EvuCalibration(mBaseService.getDataWrapper().getArtifactAnalyser(), mArtifactListener);
            }
            mEvuCalibration.start(eachPhaseInterval);
            return true;
        }
    }

    /**
     * Does nothing while disconnected or before any calibration has started. The calibration
     * object is kept, so a later startCalibration reuses it.
     */
    public void cancelCalibration() {
        if (mBaseService.isConnected() && mEvuCalibration != null) {
            mEvuCalibration.stop();
        }

    }

    /**
     * The wrapper is called only when the value actually changes, so repeating the same value does
     * nothing. Without a data wrapper the flag stays unchanged, so a later call tries again.
     */
    public void checkImpedance(boolean bCheck) {
        if (bCheck != mIsImpedanceCheck && mBaseService.getDataWrapper() != null) {
            mBaseService.getDataWrapper().setImpedanceEnabled(bCheck);
            mIsImpedanceCheck = bCheck;
        }
    }

    /**
     * Before any calibration exists this returns true unless an impedance check is running.
     */
    protected boolean isStatusNormal() {
        if (mIsImpedanceCheck) {
            return false;
        }
        return mEvuCalibration == null ? true : !mEvuCalibration.isArtifactDetected();
    }

    /**
     * Does nothing without a data wrapper. The DAQ state machine and the EEG band algorithm are
     * each optional and are checked separately.
     */
    protected void onConnectSuccess() {
        if (mBaseService.getDataWrapper() == null) {
            return;
        }
        if (mBaseService.getDataWrapper().getDAQStateMachine() != null) {
            mBaseService.getDataWrapper().getDAQStateMachine().reset();
            // The listener is set anew on each connect and replaces the previous one.
            mBaseService.getDataWrapper().getDAQStateMachine().setOnNewValueListener(new DAQStateMachine.OnNewValueListener() {
                @Override
                public void onNewValue(int blockId, double newValue) {
                    // Only the epoch mean block is forwarded, as brain bias. Every listener in the TTL_BB set
                    // is cast to BrainBiasListener.
                    switch (blockId) {
                        case DAQStateMachine.EEG_AAA_BLOCK_EPOCH_MEAN: {
                            Set<DataListener> listener = mBaseService.getDataListener(Constants.DataType.TTL_BB);
                            if (listener == null) {
                                return;
                            }
                            for (DataListener l : listener) {
                                ((BrainBiasListener) l).onBrainBias((float) newValue);
                            }
                        }
                        default:
                            break;
                    }
                }
            });
        }
        // The baseline is reset before the metrics callback is registered for this connection.
        if (mBaseService.getDataWrapper().getAEegThetaAlphaBeta() != null) {
            mBaseService.getDataWrapper().getAEegThetaAlphaBeta().resetBaseline();
            registerEvuAlgEegThetaAlphaBetaCB();
        }
    }

    /**
     * Only onEegMetrics forwards anything. Crossovers and per-band theta, alpha and beta values
     * are dropped.
     */
    private void registerEvuAlgEegThetaAlphaBetaCB() {
        mBaseService.getDataWrapper().registerEEG_MetricsCB(new AlgEegThetaAlphaBeta.EegMetricsCallback() {

            @Override
            public void onAlphaThetaCrossovers(int eegChannel, int crossovers) {
            }

            @Override
            public void thetaAlphaBetaValue(int eegChannel, double theta, double alpha, double beta) {
            }

            @Override
            public void onEegMetrics(double CL_1T, double CL_1B, double CL_2T, double CL_2B, double CL, float MED) {

                // The overall CL value goes first, then the four component values, all narrowed
                // from double to float.
                Set<DataListener> listener = mBaseService.getDataListener(Constants.DataType.TTL_CL);
                if (listener != null) {
                    for (DataListener l : listener) {
                        ((CognitiveLoadListener) l).onCognitiveLoad((float) CL, (float) CL_1T, (float) CL_1B, (float) CL_2T, (float) CL_2B);
                    }
                }

                // Mediation-index listeners are served even when the TTL_CL set is null, because
                // only this second null check returns early.
                listener = mBaseService.getDataListener(Constants.DataType.TTL_MED);
                if (listener == null) {
                    return;
                }
                for (DataListener l : listener) {
                    ((MediationIndexListener) l).onMediationIndex(MED);
                }

            }
        });
    }


    /**
     * Maps an electrode and state pair to one of sixteen contact statuses. Any state other than
     * the three named ones maps to that electrode's UNKNOWN status. An electrode other than A, B,
     * R1 or R2 is logged and yields INVALID. For example, (R1, BADLY_CONNECTED) gives
     * R1_CONTACT_BADLY.
     */
    private Constants.EvuContactStatus getElectrodeEvent(EvuImpedance.EvuElectrode electrode, EvuImpedance.EletrodeState state) {
        Constants.EvuContactStatus result = Constants.EvuContactStatus.INVALID;
        if (electrode == EvuImpedance.EvuElectrode.A) {
            if (state == EvuImpedance.EletrodeState.CONNECTED) {
                result = Constants.EvuContactStatus.A_CONTACT_NORMAL;
            } else if (state == EvuImpedance.EletrodeState.BADLY_CONNECTED) {
                result = Constants.EvuContactStatus.A_CONTACT_BADLY;
            } else if (state == EvuImpedance.EletrodeState.NOT_CONNECTED) {
                result = Constants.EvuContactStatus.A_CONTACT_OFF;
            } else {
                result = Constants.EvuContactStatus.A_CONTACT_UNKNOWN;
            }
        } else if (electrode == EvuImpedance.EvuElectrode.B) {
            if (state == EvuImpedance.EletrodeState.CONNECTED) {
                result = Constants.EvuContactStatus.B_CONTACT_NORMAL;
            } else if (state == EvuImpedance.EletrodeState.BADLY_CONNECTED) {
                result = Constants.EvuContactStatus.B_CONTACT_BADLY;
            } else if (state == EvuImpedance.EletrodeState.NOT_CONNECTED) {
                result = Constants.EvuContactStatus.B_CONTACT_OFF;
            } else {
                result = Constants.EvuContactStatus.B_CONTACT_UNKNOWN;
            }
        } else if (electrode == EvuImpedance.EvuElectrode.R1) {
            if (state == EvuImpedance.EletrodeState.CONNECTED) {
                result = Constants.EvuContactStatus.R1_CONTACT_NORMAL;
            } else if (state == EvuImpedance.EletrodeState.BADLY_CONNECTED) {
                result = Constants.EvuContactStatus.R1_CONTACT_BADLY;
            } else if (state == EvuImpedance.EletrodeState.NOT_CONNECTED) {
                result = Constants.EvuContactStatus.R1_CONTACT_OFF;
            } else {
                result = Constants.EvuContactStatus.R1_CONTACT_UNKNOWN;
            }
        } else if (electrode == EvuImpedance.EvuElectrode.R2) {
            if (state == EvuImpedance.EletrodeState.CONNECTED) {
                result = Constants.EvuContactStatus.R2_CONTACT_NORMAL;
            } else if (state == EvuImpedance.EletrodeState.BADLY_CONNECTED) {
                result = Constants.EvuContactStatus.R2_CONTACT_BADLY;
            } else if (state == EvuImpedance.EletrodeState.NOT_CONNECTED) {
                result = Constants.EvuContactStatus.R2_CONTACT_OFF;
            } else {
                result = Constants.EvuContactStatus.R2_CONTACT_UNKNOWN;
            }
        } else {
            Log.e("Alex", "Unrecognize Event of Electrode " + electrode.name() + ": " + state.name());
        }
        return result;
    }

    @Override
    public void OnEvuElectrodeStateChange(EvuImpedance.EvuElectrode evuElectrode, EvuImpedance.EletrodeState state) {
        Constants.EvuContactStatus event = getElectrodeEvent(evuElectrode, state);
        // INVALID results are dropped, so the base service only ever receives one of the sixteen
        // mapped statuses.
        if (event == Constants.EvuContactStatus.INVALID) {
            return;
        }
        Bundle bundle = new Bundle();
        // The status is sent as its enum ordinal under the name of EVU_CONTACT_STATUS. Receivers
        // must map it back through the enum's order, so reordering EvuContactStatus changes what
        // the sent numbers mean.
        bundle.putInt(Constants.DeviceStatus.EVU_CONTACT_STATUS.name(), event.ordinal());
        mBaseService.onDeviceStateChange(Constants.DeviceStatus.EVU_CONTACT_STATUS, bundle);
    }

    /**
     * EVU values do not arrive as per-channel samples here. They come through the DAQ and EEG
     * callbacks set up in onConnectSuccess.
     */
    protected void onChannelData(short channelIndex, double channelData) {

    }

    @Override
    public void setDataWrapperCB(TpsDataWrapper dataWrapper) {
        // dataWrapper is dereferenced directly. registerDataWrapperCB in the base adapter calls
        // this only with a non-null wrapper.
        dataWrapper.getEvuImpedance().setEvuElectrodesStatelistener(this);
        dataWrapper.setAccelerometerEnabled(true);

    }

    /**
     * The calibration is destroyed and dropped, so the next connection makes its own. The artifact
     * listener is cleared, so startCalibration fails until setArtifactListener is called again.
     */
    protected void onDisconnect() {

        if (mEvuCalibration != null) {
            mEvuCalibration.destroy();
            mEvuCalibration = null;
        }
        mArtifactListener = null;
    }
}
