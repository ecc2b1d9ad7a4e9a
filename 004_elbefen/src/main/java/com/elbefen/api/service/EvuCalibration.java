package com.elbefen.api.service;

import com.elbefen.algo.evu.EEGArtifactAnalyser;
import com.elbefen.algo.evu.EEGArtifactAnalyser.ArtifactState;
import com.elbefen.api.listener.EvuArtifactListener;
import com.elbefen.api.utils.Constants.EvuCalibrationState;
import com.elbefen.api.utils.DataFileManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class responsible for control and controlling EVU artifact detecting or calibration process.
 *
 * Broadly speaking, the process of artifact detecting can be divided into 2 steps.
 * Step 1:   Calibration for current user
 * Step 2:   Check if anything could mess up user's EEG data, and notify user about this.
 *
 */
class EvuCalibration
{
    /*******************************   local member variable   *********************************************/

    private final int CALIBRATION_PHASE_INTERVAL = 10;                 // default phase interval in second

    /**
     * Once calibration succeeds, the artifact state is checked and sent at this rate.
     */
    private final int ARTIFACT_DETECTING_INTERVAL = 300;               // in mill-second

    private final EEGArtifactAnalyser mArtifactAnalyser;               // artifact analyser.

    private Timer mTimer;                                              // A timer used to schedule actions. By default this timer is not running as a daemon thread.

    private TimerTask mTimerTask;                                      // the task which will be scheduled based on mTimer

    private EvuArtifactListener mArtifactListener;                     // listen to artifact detecting information

    private EvuCalibrationState mState;                                // Calibration Status

    /********************************    Constructor   ********************************************************/

    /**
     * @param artifactAnalyser
     *          - Artifact analyser
     * @param listener
     *          - Artifact listener, nullable.
     */
    protected EvuCalibration(EEGArtifactAnalyser artifactAnalyser, EvuArtifactListener listener)
    {
        mArtifactAnalyser = artifactAnalyser;
        mArtifactListener = listener;
        
        mTimer = null;
        mTimerTask = null;
        mState = EvuCalibrationState.NOT_START;
    }

    /***********************************   private method   ******************************************/


    private void stopTimer()
    {
        // Each timer is cancelled and then set to null. startArtifactDetecting relies on both
        // being null to know it may start.
        if(mTimer != null || mTimerTask != null)
        {
            if(mTimerTask != null)
            {
                mTimerTask.cancel();
                mTimerTask = null;
            }

            if(mTimer != null)
            {
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;
            }
        }
    }

    /***********************************   protected method   *****************************************/

    protected void setArtifactListener(EvuArtifactListener listener)
    {
        this.mArtifactListener = listener;
    }

    protected void destroy()
    {
        stopTimer();
        this.mArtifactListener = null;
    }

    protected boolean isArtifactDetected()
    {
        return mArtifactAnalyser != null && mArtifactAnalyser.isArtifactDetected();
    }

    /**
     * Notify client if artifact is present or not. If artifact is not present, reason will be empty string.
     *
     * @param bArtifactDetected
     *              -if artifact detected
     * @param reason
     *              -reason why artifact detected.
     */
    private void notifyArtifacts(boolean bArtifactDetected, String reason)
    {
        if(mArtifactListener != null)
        {
            mArtifactListener.onArtifactDetect(bArtifactDetected, reason);
        }
    }

    /**
     * Stop artifact detect and calibration process for EVU.
     */
    protected void stop()
    {
        stopTimer();
        // Assumes the analyser is not null; stop() and start() call into it without checking.
        mArtifactAnalyser.setState(ArtifactState.IDLE);

        setCalibrationState(EvuCalibrationState.NOT_START);
    }

    /**
     * Listeners are told only when the state really changes, so setting the same state twice fires
     * no callback.
     */
    private void setCalibrationState(EvuCalibrationState newState)
    {
        if(newState == mState)
            return;

        mState = newState;
        if(mArtifactListener != null)
        {
            mArtifactListener.onCalibrationStateChange(mState);
        }
    }

    /**
     *
     * Start artifact detect and calibration process for EVU.
     *
     * This method should be called only after successful of connecting to one device.
     * Note: once calibration succeeds, the artifact callback will arrive around every 300 ms.
     *
     * @param eachPhaseInterval
     *          - Interval in seconds used for each calibration phase.
     *          If the parameter is <=0, 10s is used.
     */
    protected void start(int eachPhaseInterval)
    {
        // Any running calibration or detection is stopped first, so a restart never leaves two
        // timers running.
        stopTimer();
        setCalibrationState(EvuCalibrationState.NOT_START);
        mArtifactAnalyser.createNewArtifactLogfile(DataFileManager.getFmkBaseFolder());

        mArtifactAnalyser.setState(ArtifactState.IDLE);
        mArtifactAnalyser.reset();

        // A value of zero or less falls back to 10 seconds per phase.
        if(eachPhaseInterval <= 0)
            eachPhaseInterval = CALIBRATION_PHASE_INTERVAL;

        mTimer = new Timer();
        mTimerTask = new TimerTask()
        {
            short taskIndex = -1;
            final ArtifactState[] tasks = new ArtifactState[]
                    {
                            ArtifactState.BASELINE,
                            ArtifactState.BLINK_EYE,
                            ArtifactState.CLENCH_TEETH,
                            ArtifactState.MOVE_HEAD
                    };

            final EvuCalibrationState[] evuState = new EvuCalibrationState[]
                    {
                            EvuCalibrationState.BASELINE,
                            EvuCalibrationState.BLINK_EYE,
                            EvuCalibrationState.CLENCH_TEETH,
                            EvuCalibrationState.MOVE_HEAD
                    };

            @Override
            public void run()
            {
                // The first run, at time 0, starts BASELINE. Runs 2 to 4 start the next phases.
                // The fifth run ends calibration. With 10 s per phase that is 40 s of phases,
                // ending after about 40 s.
                if(taskIndex >= tasks.length - 1)
                {
                    // This only cancels the timer. calibrationFinished() then clears both fields,
                    // so detection can start.
                    mTimer.cancel();
                    mArtifactAnalyser.setState(ArtifactState.IDLE);
                    calibrationFinished();
                    return;
                }

                // set analyser status
                ++taskIndex;
                mArtifactAnalyser.setState(tasks[taskIndex]);
                setCalibrationState(evuState[taskIndex]);
            }
        };

        // The interval is multiplied from seconds to milliseconds in int arithmetic. For example,
        // 10 becomes 10000 ms.
        mTimer.schedule(mTimerTask, 0, eachPhaseInterval * 1000);
    }

    /**
     * If calibration is failure, notify FAILURE state and stop.
     * If calibration is success, start ARTIFACT_DETECTING in a new background thread ..
     */
    private void calibrationFinished()
    {
        stopTimer();

        // Success or failure depends on the analyser after all four phases. Failure leaves no
        // timer running.
        if(!mArtifactAnalyser.isCalibrated())
        {
            setCalibrationState(EvuCalibrationState.FAILURE);
        }
        else
        {
            setCalibrationState(EvuCalibrationState.SUCCESS);

            startArtifactDetecting();
        }
    }

    /*
     * Artifact will always be detected after executing this method, until stop() should be called.
     */
    private void startArtifactDetecting()
    {
        // Does nothing while a timer still exists, so detection never runs alongside calibration.
        if(mTimer != null || mTimerTask != null)
            return;

        if(!mArtifactAnalyser.isCalibrated())
            return;

        mArtifactAnalyser.setState(ArtifactState.DETECTING);

        // If calibration is successful, artifact detecting will start.
        mTimer = new Timer();
        mTimerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                if(mArtifactAnalyser == null)
                    return;

                // The artifact state is sent on every tick, not only when it changes. A listener
                // gets about three calls a second.
                notifyArtifacts(mArtifactAnalyser.isArtifactDetected(), mArtifactAnalyser.getArtifactReason());
            }
        };

        mTimer.schedule(mTimerTask, 0, ARTIFACT_DETECTING_INTERVAL);
    }

    /*********************************************************************************
     * finalize
     *
     *  Finalization method.
     *
     *********************************************************************************/
    @Override
    protected void finalize() throws Throwable
    {
        destroy();
        super.finalize();
    }
}
