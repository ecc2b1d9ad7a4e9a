/*
 * Links a streaming device connection to a parser, a per-channel descriptor map, motion and
 * electrode monitors and per-session epoch statistics. It drives two state machines: mState for
 * connection and session, and mRecordingState for baseline and session progress.
 * connectAndStartRecording moves mState to APP_ST_INITIALIZING_DEVICE, and setAppState runs each
 * state's entry work, often chaining straight into the next state. StreamingService callbacks such
 * as onConnectSuccess and onData, and the parser's onPacketCompleted, move it on from there. Bytes
 * go from onData to TpsParser, come back through onChannelData, are stored in the descriptor map,
 * fed to the mode's algorithms and forwarded to the registered TpsParserCallbacks. Fast-channel
 * samples tick the epoch statistics manager, whose epoch callbacks in turn set the recording
 * state.
 */
package com.elbefen.android.framework.TpsDataChannel;

import android.content.Context;
import android.os.SystemClock;

import com.elbefen.algo.evu.AlgEegThetaAlphaBeta;
import com.elbefen.algo.evu.AlgEegThetaAlphaBeta.EegMetricsCallback;
import com.elbefen.algo.evu.DAQStateMachine;
import com.elbefen.algo.evu.DAQStateMachine.DAQState;
import com.elbefen.algo.evu.EEGArtifactAnalyser;
import com.elbefen.algo.evu.EvuImpedance;
import com.elbefen.algo.evu.EvuImpedance.OnEvuElectrodeStateChangeListener;
import com.elbefen.algo.motionDetect.Algorithm;
import com.elbefen.algo.motionDetect.MotionDetectAlgorithm;
import com.elbefen.android.framework.AppDataStorage;
import com.elbefen.android.framework.Globals;
import com.elbefen.android.framework.SessionConfigurationParameters;
import com.elbefen.android.framework.TpsDataChannel.TpsDataWrapperCallbacks.SESSION_CONNECTION_FAILURE_REASON;
import com.elbefen.android.framework.TpsDataChannel.TpsDataWrapperCallbacks.SESSION_CREATION_FAILURE_REASON;
import com.elbefen.android.framework.TpsDataChannel.TpsDataWrapperConstant.SessionRecordingState;
import com.elbefen.android.framework.TpsDataChannel.TpsDataWrapperConstant.State;
import com.elbefen.android.framework.TpsDataChannel.callback.CtrlHRVMetricsCallback;
import com.elbefen.android.framework.TpsDataChannel.callback.CtrlHeartRateCallback;
import com.elbefen.android.framework.TpsDataChannel.callback.CtrlMotionDetectCallback;
import com.elbefen.android.framework.TpsDataChannel.callback.CtrlTpsScPresenceMonitorCallback;
import com.elbefen.parser.BaseChannels;
import com.elbefen.parser.BatteryLevelMonitorCallback;
import com.elbefen.parser.DetectionMode;
import com.elbefen.parser.EvuChannels;
import com.elbefen.parser.EvuDefs;
import com.elbefen.parser.TpsChannels;
import com.elbefen.parser.TpsDeviceInfo;
import com.elbefen.parser.TpsParser;
import com.elbefen.parser.TpsParserCallbacks;
import com.elbefen.parser.TpsParserState;
import com.elbefen.parser.TpsScTempCalc;
import com.elbefen.parser.datastream.BluetoothStreamingService;
import com.elbefen.parser.datastream.StreamingService;
import com.elbefen.parser.datastream.StreamingServiceCallbacks;
import com.elbefen.tools.epochStats.EpochStats;
import com.elbefen.tools.epochStats.EpochStatsManager;
import com.elbefen.tools.epochStats.EpochStatsManagerCB;
import com.elbefen.tps.AlgBVPtoHR.HRVMetricsCallback;
import com.elbefen.tps.AlgBVPtoHR.HeartRateCallback;
import com.elbefen.tps.SessionDescriptor;
import com.elbefen.tps.TpsSingleSessionFileWriterCallbacks;

import java.io.File;
import java.io.FilenameFilter;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

/**
 * Passes itself as the callback object to StreamingService, TpsParser and EpochStatsManager, so
 * all connection, parsing and epoch events arrive here before being forwarded.
 */
public class TpsDataWrapper implements
StreamingServiceCallbacks, TpsParserCallbacks, EpochStatsManagerCB, TpsSingleSessionFileWriterCallbacks
{

	/**
	 * App-level listener for connection, session-file and baseline events; setAppState calls it
	 * without a null check, so it must be set before any transition that reports a result.
	 */
	private TpsDataWrapperCallbacks mTpsDataWrapperCB;
	
	/**
	 * Receives epoch events only after this class has updated mRecordingState from them; every use
	 * is null-checked.
	 */
	private EpochStatsManagerCB mTpsEpochStatsMgrCB;

	/**
	 * Connection/session state; written only inside setAppState under the instance lock, and read
	 * through getAppState.
	 */
	private TpsDataWrapperConstant.State mState;
	private BatteryLevelMonitorCallback mBatteryLevelMonitorCB;

	public EpochStatsManager getTpsEpochStatsMgr() {
		return mTpsEpochStatsMgr;
	}

	private Context mParentContext;
	
	/**
	 * Recording progress, driven by epoch callbacks and by processApplicationTimer; it only takes
	 * meaningful values once a session's epoch manager exists.
	 */
	private TpsDataWrapperConstant.SessionRecordingState mRecordingState;
	
	
	/* The TPS parser object. */
	private TpsParser mParser;
	/**
	 * Chooses the descriptor set, the device objects and the accelerometer/impedance commands; it
	 * stays null until the first setParserDeviceDetectionMode call with a non-null value.
	 */
	private DetectionMode mParserDetectionMode;
	private MotionDetectAlgorithm mMotionDetect;
	private TpsDeviceInfo mDeviceInfo;
	/**
	 * Built only when a presence callback has been registered; while null, isElectrodeConnected
	 * reports false, so a TPS device never counts as well placed.
	 */
	private TpsScPresenceMonitor mScPresenceMonitor;
	/**
	 * Set to SystemClock.elapsedRealtime() only on entry to APP_ST_PARSER_WAITING_INFO, so onData
	 * measures the time since waiting began rather than the time since the last buffer.
	 */
	private long mLastDataTimestamp = -1;
	/**
	 * Downstream receiver of processed samples and parser events; it is called without a null
	 * check, so it must be registered before data flows.
	 */
	private TpsParserCallbacks mTpsParserCallbacks;
	
	/* The thing in charge of connecting to bluetooth and pipe the data to us. */
	private volatile StreamingService mSessionService;
	
	/**
	 * Reset to START each time the wrapper returns to APP_ST_IDLE_NOT_CONNECTED.
	 */
	public Algorithm.STATES mLastMotionDetectState = Algorithm.STATES.START;
	
	// the folder where we can store temp files 
	private File mAppTempFolder;
	
	// the connection string of the device (bluetooth address as a text string)
	private String mConnectionString;
	/**
	 * When true, entering APP_ST_CREATING_NEW_SESSION creates a RawFileRecorder in mAppTempFolder.
	 */
	private boolean mRawRecordSession;
	
	/**
	 * Non-null only from session creation until the return to idle; while set, onData writes every
	 * received buffer to it before parsing.
	 */
	private RawFileRecorder mRawFileRecorder;
	
	/**
	 * Kept so that APP_ST_CREATING_PARSER can register the same wrapper on each newly created
	 * parser.
	 */
	private HeartRateCallback parserHeartRateCallBack = null;
	private HRVMetricsCallback parserHRVMetricsCallBack = null;
	private TpsScPresenceMonitorCallbacks parserTpsScPresenceMonitorCallback;
	
	/**
	 * Multiplies each of the six epoch means returned by the getLastEpochMean getters; both
	 * constructors set it to 1.0, and nothing shown changes it.
	 */
	private float mHrScaleFactor;
	private float mLastLongitude;
	private float mLastLatitude;
	/**
	 * A new manager is created each time APP_ST_CREATING_NEW_SESSION runs; it is null before the
	 * first session, and several getters dereference it directly.
	 */
	private EpochStatsManager mTpsEpochStatsMgr;
	private SessionConfigurationParameters mCurrentSessionConfiguration;
	private SessionDescriptor mCurrentSessionDescriptor;
	/**
	 * Holds the latest sample of each channel and the initial-synchronization flag; most readers
	 * also use this object as their lock.
	 */
	private TpsDataChannelDescriptorMap mDataChannelsDescriptors;

	/**
	 * Decides whether ACC Z samples reach the motion detector and whether motion counts as an
	 * artifact; setupDeviceParams sets it per mode.
	 */
	private boolean isAccelerometerEnabled;
	private boolean isImpedanceEnabled = false;

	/**
	 * Created only in EVU_EEG mode, where it filters channels A and B and gates when their samples
	 * reach the impedance and EEG algorithms.
	 */
	private DAQStateMachine mDAQStateMachine;
	
	private AlgEegThetaAlphaBeta algEegThetaAlphaBeta;
	
	private EvuImpedance evuImpedance;
	/**
	 * Created only in EVU_EEG mode; while it is null, artifactExist treats the analyser as
	 * reporting no artifact.
	 */
	private EEGArtifactAnalyser mArtifactAnalyser = null;
	
	/**
	 * Uses TPS mode and takes the callbacks from the context, so the context has to implement both
	 * TpsDataWrapperCallbacks and EpochStatsManagerCB.
	 */
	public TpsDataWrapper(Context context){
		this(context, DetectionMode.TPS);

	}

	/**
	 * Takes the callbacks directly, so the context needs no callback interfaces; no presence
	 * monitor is registered here. The mode is applied before the callbacks are stored, because
	 * setParserDeviceDetectionMode only builds the descriptors and device objects.
	 */
	public TpsDataWrapper(Context context, TpsDataWrapperCallbacks dataWrapperCallback, EpochStatsManagerCB epochStatsManagerCB, DetectionMode parserDetectionMode){
		this.mState = TpsDataWrapperConstant.State.APP_ST_UNINITIALIZED;
		this.mRecordingState = TpsDataWrapperConstant.SessionRecordingState.APP_REC_ST_UNINITIALIZED;
		this.mParentContext = context;
		
		setParserDeviceDetectionMode(parserDetectionMode);

		this.mHrScaleFactor = 1.0f;
		mTpsDataWrapperCB = dataWrapperCallback;
		mTpsEpochStatsMgrCB = epochStatsManagerCB;
		mCurrentSessionConfiguration = new SessionConfigurationParameters();
		setAppState(TpsDataWrapperConstant.State.APP_ST_IDLE_NOT_CONNECTED);
		mCurrentSessionDescriptor = new SessionDescriptor();
	}

	/**
	 * Casts the context to each required callback interface and throws IllegalArgumentException if
	 * either is missing; a presence-monitor callback is registered only when the context also
	 * implements that interface.
	 */
	public TpsDataWrapper(Context context, DetectionMode parserDetectionMode){
		this.mState = TpsDataWrapperConstant.State.APP_ST_UNINITIALIZED;
		this.mRecordingState = TpsDataWrapperConstant.SessionRecordingState.APP_REC_ST_UNINITIALIZED;
		
		setParserDeviceDetectionMode(parserDetectionMode);

		this.mHrScaleFactor = 1.0f;
		this.mParentContext = context;
		if(context instanceof TpsDataWrapperCallbacks)
		{
			mTpsDataWrapperCB = (TpsDataWrapperCallbacks) context;		
		}
		else{
			throw new IllegalArgumentException("context does not implement TpsDataWrapperCallbacks, use a another constructor method to set up diffrent callback from the context");			
		}
		if(context instanceof EpochStatsManagerCB)
		{
			mTpsEpochStatsMgrCB = (EpochStatsManagerCB) context;		
		}
		else{
			throw new IllegalArgumentException("context does not implement EpochStatsManagerCB, use a another constructor method to set up diffrent callback from the context");			
		}
		
		if(context instanceof TpsScPresenceMonitorCallbacks)
		{
			registerTpsScPresenceMonitorCallbacks((TpsScPresenceMonitorCallbacks) context);	
		}

		mCurrentSessionConfiguration = new SessionConfigurationParameters();
		setAppState(TpsDataWrapperConstant.State.APP_ST_IDLE_NOT_CONNECTED);
		mCurrentSessionDescriptor = new SessionDescriptor();
	}

	/**
	 * Rebuilds the channel descriptor map for the given mode; a mode other than TPS or EVU_EEG
	 * leaves the new map empty.
	 */
	protected void setupChannelDescriptor(DetectionMode parserDetectionMode){
		//Setup channel data descriptors
		mDataChannelsDescriptors = null;
		// A fresh map drops every stored sample and the synchronization state; a heart-rate
		// wrapper built earlier still holds the map it was given.
		mDataChannelsDescriptors = new TpsDataChannelDescriptorMap();
		switch (parserDetectionMode)
		{
			case TPS:{
				mDataChannelsDescriptors.addDescriptor(new TpsDataChannelDescriptor(TpsChannels.TPS_CHANNEL_BVP_RAW, "RAW BVP"));
				mDataChannelsDescriptors.addDescriptor(new TpsDataChannelDescriptor(TpsChannels.TPS_CHANNEL_ACC_X_AXIS, "Acc.X"));
				mDataChannelsDescriptors.addDescriptor(new TpsDataChannelDescriptor(TpsChannels.TPS_CHANNEL_ACC_Y_AXIS, "Acc.Y"));
				mDataChannelsDescriptors.addDescriptor(new TpsDataChannelDescriptor(TpsChannels.TPS_CHANNEL_ACC_Z_AXIS, "Acc.Z"));
				mDataChannelsDescriptors.addDescriptor(new TpsDataChannelDescriptor(TpsChannels.TPS_CHANNEL_SC, "SC"));
				mDataChannelsDescriptors.addDescriptor(new TpsDataChannelDescriptor(TpsChannels.TPS_CHANNEL_TEMP, "TEMP"));

				mDataChannelsDescriptors.addDescriptor(new TpsDataChannelDescriptor(TpsChannels.TPS_CHANNEL_HR, "HR", true, 1));
				mDataChannelsDescriptors.addDescriptor(new TpsDataChannelDescriptor(TpsChannels.TPS_CHANNEL_BVP_BIAS, "BVP BIAS", false, 1));
				break;
			}

			// These accelerometer descriptors take the current isAccelerometerEnabled() value, and
			// setParserDeviceDetectionMode calls this before setupDeviceParams, so they reflect
			// the flag as it was before the mode switch.
			case EVU_EEG:{
				mDataChannelsDescriptors.addDescriptor(new TpsDataChannelDescriptor(EvuChannels.EVU_EEG_CHANNEL_A, "Cha.A"));
				mDataChannelsDescriptors.addDescriptor(new TpsDataChannelDescriptor(EvuChannels.EVU_EEG_CHANNEL_B, "Cha.B"));
				mDataChannelsDescriptors.addDescriptor(new TpsDataChannelDescriptor(EvuChannels.EVU_EEG_CHANNEL_ACC_X_AXIS, "Acc.X", isAccelerometerEnabled(),1));
				mDataChannelsDescriptors.addDescriptor(new TpsDataChannelDescriptor(EvuChannels.EVU_EEG_CHANNEL_ACC_Y_AXIS, "Acc.Y", isAccelerometerEnabled(),1));
				mDataChannelsDescriptors.addDescriptor(new TpsDataChannelDescriptor(EvuChannels.EVU_EEG_CHANNEL_ACC_Z_AXIS, "Acc.Z", isAccelerometerEnabled(),1));
				break;}


		}
	}
	
	
	/**
	 * Sets the accelerometer flag per mode; in EVU_EEG mode it also creates the DAQ state machine,
	 * the impedance calculator, the EEG band algorithm and the artifact analyser.
	 */
	private void setupDeviceParams(DetectionMode parserDetectionMode){
		
		switch (parserDetectionMode)
		{
		case TPS:{
			isAccelerometerEnabled = true;
			break;

		}
		
		case EVU_EEG:{
			// The state machine watches only channels A and B, which is why processEvuChannelData
			// routes only those two channels through it.
			mDAQStateMachine = new DAQStateMachine(true,new int[]{EvuChannels.EVU_EEG_CHANNEL_A,EvuChannels.EVU_EEG_CHANNEL_B}, Globals.PRE_FILTER_STABILIZATION_TIME_MS, Globals.EVU_EEG_CHANNEL_RATE, Globals.EEG_EPOCH_DURATION_MS);
			evuImpedance = new EvuImpedance(Globals.EVU_EEG_CHANNEL_RATE, Globals.IMPEDANCE_SIGNAL_FREQ, Globals.EVU_EEG_CHANNEL_RATE, null);
			// Re-attaches any electrode listener and EEG metrics callback stored earlier to the
			// newly built objects, so a mode switch does not drop those registrations.
			registerOnEvuElectrodeStateChangeCallback(electrodeStateChangeListener);
			algEegThetaAlphaBeta = new AlgEegThetaAlphaBeta();
			registerEEG_MetricsCB(eegMetricsCallback);
			isAccelerometerEnabled = false;
			mArtifactAnalyser = new EEGArtifactAnalyser(Globals.EVU_EEG_CHANNEL_RATE);
			break;}


	}
	
}

	/**
	 * Runs the storage checks in order and returns the first failing reason, or NONE when all
	 * pass: media mounted, media writable, then free space on the media, then free space in temp.
	 */
	protected TpsDataWrapperCallbacks.SESSION_CREATION_FAILURE_REASON preSessionCreationConditionCheck()
	{
		//check  of the external media status
		//check if the external media is mounted
		Context context = mParentContext;
		TpsDataWrapperCallbacks.SESSION_CREATION_FAILURE_REASON result = TpsDataWrapperCallbacks.SESSION_CREATION_FAILURE_REASON.NONE; 
		if(!AppDataStorage.isMediaMounted())
			return TpsDataWrapperCallbacks.SESSION_CREATION_FAILURE_REASON.ERR_EXTERNAL_MEDIA_NOT_AVAILABLE;

		//check if the app can write to the external media
		if(!AppDataStorage.isMediaWritable())
			return TpsDataWrapperCallbacks.SESSION_CREATION_FAILURE_REASON.ERR_NO_WRITE_ACCESS_TO_EXTERNAL_MEDIA;

		// check if the free space on external media is above the minimum threshold
		long freeMegsOnExternalMedia = AppDataStorage.freeSpaceOnExtMedia(); 
		// Both free-space checks use the same configured minimum; for example, with a minimum of
		// 50 and 49 free, the result is ERR_NOT_ENOUGH_SPACE_ON_EXTERNAL_MEDIA.
		if (freeMegsOnExternalMedia < mCurrentSessionConfiguration.getMinMediaFreeSpace())
			return TpsDataWrapperCallbacks.SESSION_CREATION_FAILURE_REASON.ERR_NOT_ENOUGH_SPACE_ON_EXTERNAL_MEDIA;

		// check the free space in the temp folder
		long freeMegsOnTemp = AppDataStorage.freeSpaceInTemp(context);
		if (freeMegsOnTemp < mCurrentSessionConfiguration.getMinMediaFreeSpace())
			return TpsDataWrapperCallbacks.SESSION_CREATION_FAILURE_REASON.ERR_NOT_ENOUGH_SPACE_IN_TEMP;
		return result;
	}
	
	/**
	 * Replaces the descriptor map; a heart-rate wrapper registered earlier keeps the map it was
	 * built with.
	 */
	public void setChannelSet(TpsDataChannelDescriptorMap newValue)
	{
		synchronized(this)
		{
			mDataChannelsDescriptors = newValue;
		}
	}

	public void registerParserCallback(TpsParserCallbacks newCB)
	{
		mTpsParserCallbacks = newCB;
	}
	
	/**
	 * Wraps the listener and rebuilds the presence monitor; a null listener keeps any earlier
	 * wrapper, and the monitor is rebuilt from it.
	 */
	public void registerTpsScPresenceMonitorCallbacks(TpsScPresenceMonitorCallbacks listener)
	{
		if(listener != null){
			this.parserTpsScPresenceMonitorCallback = new CtrlTpsScPresenceMonitorCallback(listener);
		}
		registerTpsContactStatusCallback();
	}
	
	/**
	 * Wraps the listener with the descriptor map current at this call; if no parser exists yet,
	 * APP_ST_CREATING_PARSER registers the stored wrapper later. A null listener keeps the
	 * previous wrapper.
	 */
	public void registerHeartRateCallback(HeartRateCallback listener)
	{

		if(listener != null){
			this.parserHeartRateCallBack = new CtrlHeartRateCallback(this.mDataChannelsDescriptors ,listener, this);
		}

		
		if(this.mParser != null){
			this.mParser.registerHR_Callback(parserHeartRateCallBack);
		}
	}

	/**
	 * The wrapper receives whatever mTpsEpochStatsMgr holds now, which is null before the first
	 * session; the parser gets this wrapper at session creation if it is not registered here
	 * first.
	 */
	public void registerHRVMetricsCallback(HRVMetricsCallback listener)
	{
		if(listener != null){
			this.parserHRVMetricsCallBack = new CtrlHRVMetricsCallback(this.mTpsEpochStatsMgr ,listener, this);
		}

		
		if(this.mParser != null){
			this.mParser.registerHRV_MetricsCallback(parserHRVMetricsCallBack);
		}
	}
	/**
	 * Stored only; APP_ST_CREATING_PARSER hands it to each new parser, so setting it later does
	 * not reach a parser that already exists.
	 */
	public void registerBatteryLevelMonitorCallback(BatteryLevelMonitorCallback parent)
	{
		this.mBatteryLevelMonitorCB = parent;
	}
	
	
	/*
	 * Starts the process of connecting to the device, retrieve basic device information and Epoch statistics calculator creation and registration of the parsers callbacks to the newly formed structures.
	 * */
	public void connectAndStartRecording(String connectionString, File appTempFolder,
			boolean binaryRecordSession) {
		mRawRecordSession = binaryRecordSession;
		mAppTempFolder = appTempFolder;
		mConnectionString = connectionString;
		
		// TODO Check the external media is Mounted and writeable.
		// check there is enough space left on the card.
		switch(getAppState()){
		// Parameters are stored in every state, but the connection sequence starts only from idle;
		// a call in any other state only overwrites the stored values.
		case APP_ST_IDLE_NOT_CONNECTED:
			setAppState(TpsDataWrapperConstant.State.APP_ST_INITIALIZING_DEVICE);
		    break;
		}
	}
	
	/**
	 * @deprecated 
	 * @param connectionString
	 * @param userIdentifierString
	 * @param motionDetectorSensitivity
	 * @param sessionsFolder
	 * @param currentSessionFolder
	 * @param appTempFolder
	 * @param binaryRecordSession
	 */
	@Deprecated
	public void connectAndStartRecording(String connectionString, String userIdentifierString,
			float motionDetectorSensitivity,
			File sessionsFolder,
			File currentSessionFolder,
			File appTempFolder,
			boolean binaryRecordSession) {
		// Stores the same fields and triggers the same idle-only transition as the three-argument
		// overload.
		mRawRecordSession = binaryRecordSession;
		mAppTempFolder = appTempFolder;
		
		// the bluetooth MAC address
		mConnectionString = connectionString;
		
		// TODO Check the external media is Mounted and writeable.
		// check there is enough space left on the card.
		switch(getAppState()){
		case APP_ST_IDLE_NOT_CONNECTED:
			setAppState(TpsDataWrapperConstant.State.APP_ST_INITIALIZING_DEVICE);
		    break;
		}
	}
	
	

	

	/**
	 * Searches one directory level below the sessions folder; files directly in that folder are
	 * ignored, and the suffix match is case-sensitive, so "a.RAW" is not listed.
	 */
	public List<File> getBinaryRecordedSessionList()
	{
		FilenameFilter f = new FilenameFilter(){
			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(".raw");
			}};
		
			File fSessionDir = new File(AppDataStorage.getAppSessionsFolder(mParentContext).getAbsolutePath());
			List<File> rawFiles = new ArrayList<File>();
			for(File session : fSessionDir.listFiles())
			{
				if(session.isDirectory()){
					for(File rawSessionFile : session.listFiles(f)){
						if(rawSessionFile.isFile()){
							rawFiles.add(rawSessionFile);
						}
					}
				}
			}
		return rawFiles;
	}

	/**
	 * Same one-level scan as getBinaryRecordedSessionList, matching ".zip" files instead.
	 */
	public List<File> getArchivedRecordedSessionList()
	{
		FilenameFilter f = new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String filename)
			{
				return filename.endsWith(".zip");
			} };

		File fSessionDir = new File(AppDataStorage.getAppSessionsFolder(mParentContext).getAbsolutePath());
		List<File> rawFiles = new ArrayList<File>();
		for (File session : fSessionDir.listFiles())
		{
			if (session.isDirectory())
			{
				for (File rawSessionFile : session.listFiles(f))
				{
					if (rawSessionFile.isFile())
					{
						rawFiles.add(rawSessionFile);
					}
				}
			}
		}
		return rawFiles;
	}
	
	/**
	 * @return current state of the driver state machine. See the TpsDataWrapperConstant.State enum for the states.
	 */
	public State getAppState()
	{
		State st;
		// Reads under the instance lock, which setAppState also holds, so a caller never sees a
		// state in the middle of being written.
		synchronized(this)
		{
			st = mState;
		}
		return st;
		
	}
	

	/**
	 * Same locking as getAppState, applied to the recording state.
	 */
	private SessionRecordingState getRecordingState() 
	{
		SessionRecordingState recSt;
		synchronized(this)
		{
			recSt = mRecordingState;
		}
		return recSt;
		
	}

	/**
	 * Applies a recording state and runs its entry actions only when the value changes; the
	 * assertions throw junit AssertionFailedError when the epoch manager's baseline flag disagrees
	 * with the target state.
	 */
	public void setRecordingState(SessionRecordingState newState)
	{
		synchronized(this)
		{
			if(newState != getRecordingState())
			{
				mRecordingState = newState;
				switch(newState)
				{
				case APP_REC_ST_BASELINE:
					Assert.assertTrue(isBaselineInProgress());
					break;
				case APP_REC_ST_BASELINE_ELECTRODES_NOT_CONNECTED:
					Assert.assertTrue(isBaselineInProgress());
					// Losing electrode contact restarts the baseline and clears the motion count,
					// so the baseline only covers time with the device in place.
					mTpsEpochStatsMgr.resetBaseline();
					resetMotionEventCounter();
					this.mTpsDataWrapperCB.onSessionBaselineReset();
					break;
				// A motion event during baseline is passed to the epoch manager, restarts the
				// baseline and then immediately switches back to APP_REC_ST_BASELINE, so this
				// state never persists after the call returns.
				case APP_REC_ST_BASELINE_MOTION_DETECT_EVENT:
				{
					Assert.assertTrue(isBaselineInProgress());
					mTpsEpochStatsMgr.motionDetectTrigger(); 
					mTpsEpochStatsMgr.resetBaseline();
					resetMotionEventCounter();
					this.mTpsDataWrapperCB.onSessionBaselineReset();
					this.setRecordingState(SessionRecordingState.APP_REC_ST_BASELINE);
				}
					break;
				case APP_REC_ST_SESSION_IN_PROGRESS:
					Assert.assertFalse(isBaselineInProgress());
					break;
				}
			}
		}
	}

	/**
	 * Without a registered presence callback no monitor is built, and the previous monitor, if
	 * any, stays in place.
	 */
	private void registerTpsContactStatusCallback(){
		if (parserTpsScPresenceMonitorCallback == null)
		{
			return;
		}
		
		mScPresenceMonitor = new TpsScPresenceMonitor(parserTpsScPresenceMonitorCallback, 15.0f, Globals.PATIENT_CONNECTED_THRESHOLD_VALUE, Globals.PATIENT_CONNECTED_THRESHOLD_PERIOD);
	}	
	
	/**
	 * 
	 * This set the driver in a new state, allowing the initialization or termination
	 * of operations that are tied to this specific state.
	 * 
	 * @param newState: the new state in which to set the driver service. 
	 */
	private void setAppState(State newState) 
	{
		// Entry actions run only on a real change, inside the instance lock; since the lock is
		// re-entrant, nested calls chain states. For example, INITIALIZING_DEVICE creates the
		// service and moves to CONNECTING, which requests the connection before the outer call
		// returns.
		synchronized(this)
		{
			if ( newState != this.mState ) 
			{
				this.mState = newState;
			}
			else
			{
				return;
			}
			
			// mState has already been updated at this point, so nested setAppState calls inside a
			// case see the new state as their starting point.
			switch( this.mState )
			{
			case APP_ST_IDLE_NOT_CONNECTED:{

				// The raw recording ends with the connection.
				if (mRawFileRecorder != null) {
					// Closing the recorder and clearing the reference stops onData from writing
					// into a file after the connection has ended.
					mRawFileRecorder.close();
					mRawFileRecorder = null;
				}
				// Deleting the temp folder and then clearing the parser, device info, motion
				// detector and service makes the next connection build all of them again.
				cleanupFiles();
				//reset the motion detect to default value
				mLastMotionDetectState = Algorithm.STATES.START;
				mConnectionString = null;
				mParser = null;
				mDeviceInfo = null;
				mMotionDetect = null;
				this.mSessionService = null;	
			}
				break;

			/*this state creates the streaming service before connecting.*/
			case APP_ST_INITIALIZING_DEVICE:
			{ 
					//create the streaming service
				SESSION_CREATION_FAILURE_REASON reason = createSessionService();
				// On failure the listener is told the reason, and TERMINATING_SESSION chains into
				// disconnect and idle.
				if(TpsDataWrapperCallbacks.SESSION_CREATION_FAILURE_REASON.NONE != reason)
				{
					mTpsDataWrapperCB.onSessionFileCreateFailure(reason);
					setAppState(State.APP_ST_TERMINATING_SESSION);
					return;
				}
				// EVU_EEG connections get the keep-alive flag; setParserDeviceDetectionMode
				// applies it as well when the mode changes after the service exists.
				if (mParserDetectionMode == DetectionMode.EVU_EEG)
				{
					this.mSessionService.setKeepAliveFlag(true);
				}
				setAppState(State.APP_ST_CONNECTING);
			}
				break;

			case APP_ST_CONNECTING:
			{
				// The outcome arrives asynchronously through onConnectSuccess, onConnectFailure or
				// onConnectCanceled.
				mSessionService.requestConnect();
			}
				break;
			
			case APP_ST_CREATING_PARSER:{
				
				// Resetting the descriptors clears the synchronization flag, so processChannelData
				// holds back samples until the new parser is synchronized again.
				synchronized (mDataChannelsDescriptors){
					mDataChannelsDescriptors.reset();
				}
				
				//create the parser
				mParser = new TpsParser(this, mParserDetectionMode);
				// Stored callbacks are attached to each new parser here because the parser is
				// recreated on every connection.
				mParser.registerHR_Callback(parserHeartRateCallBack);
				mParser.registerBatteryLevelMonitorCallback(mBatteryLevelMonitorCB);
				mDeviceInfo = new TpsDeviceInfo();
				registerTpsContactStatusCallback();
				
		    	// Uses the session configuration as it is at this moment; the refractory period is
		    	// multiplied by 1000 and truncated to int, so 2.5 becomes 2500.
		    	mMotionDetect=new MotionDetectAlgorithm( new CtrlMotionDetectCallback(mTpsDataWrapperCB, this), 128, mCurrentSessionConfiguration.getMotionDetectorAlpha(),  mCurrentSessionConfiguration.getMotionDetectorSensitivity(), Globals.TPS_DEMO_NOMINAL_ACC_SAMPLE_RATE, false, true,
				    		(int)( mCurrentSessionConfiguration.getMotionDetectorRefractoringPeriod() * 1000));
				    
		    	
					// The session descriptor records the sensitivity and durations in use at
					// parser creation, not values copied in later.
					mCurrentSessionDescriptor.addMotionDetectThreshEvent(mCurrentSessionConfiguration.getMotionDetectorSensitivity());

					mCurrentSessionDescriptor.setBaselineDuration(mCurrentSessionConfiguration.getBaselineDuration());
					mCurrentSessionDescriptor.setEpochDuration(mCurrentSessionConfiguration.getEpochDuration());
					mCurrentSessionDescriptor.setSessionDuration(mCurrentSessionConfiguration.getSessionDuration());
				
				// Moves to waiting for device information; onPacketCompleted advances further once
				// the parser is synchronized.
				setAppState(State.APP_ST_PARSER_WAITING_INFO);
			}
			break;
			case APP_ST_PARSER_WAITING_INFO:{
				// Starts the timeout window that onData checks against NOMINAL_STREAM_TIMEOUT_MS.
				this.mLastDataTimestamp = SystemClock.elapsedRealtime();
				break;
			}
			case APP_ST_DEVICE_WAIT_INFO_TIMEOUT:{
				// Notifies the listener, then tears the connection down through
				// TERMINATING_SESSION.
				mTpsDataWrapperCB.onDeviceWaitInfoTimeout();
				setAppState(State.APP_ST_TERMINATING_SESSION);
				break;
			}			
				
		case APP_ST_CREATING_NEW_SESSION:
		{
			
			// Storage is checked before any session object is created, so a failure leaves no
			// epoch manager or raw recorder behind for this session.
			SESSION_CREATION_FAILURE_REASON reason = preSessionCreationConditionCheck();
			if(TpsDataWrapperCallbacks.SESSION_CREATION_FAILURE_REASON.NONE != reason)
			{
				mTpsDataWrapperCB.onSessionFileCreateFailure(reason);
				setAppState(State.APP_ST_TERMINATING_SESSION);
				return;
			}
			mParser.getDeviceInfo(mDeviceInfo); // TODO This should return the BVP fs for TPS device
			// getDeviceInfo must fill mDeviceInfo first, because the manager takes its NFR; the
			// statistics count depends on the mode, with TPS and EVU_EEG using different index
			// sets.
			mTpsEpochStatsMgr = new EpochStatsManager(this, (mParserDetectionMode == DetectionMode.TPS)?EpochStats.TpsStatsIndex.TPS_EPOCH_STATS_COUNT:EpochStats.EvuStatsIndex.EVU_EPOCH_STATS_COUNT, mDeviceInfo.getNFR(), mCurrentSessionConfiguration.getSessionDuration(), mCurrentSessionConfiguration.getBaselineDuration(), mCurrentSessionConfiguration.getEpochDuration());
			// The HRV wrapper is registered again here so that it is attached once the session's
			// epoch manager exists.
			mParser.registerHRV_MetricsCallback(this.parserHRVMetricsCallBack);
			
			//create the binary recorder 
			if(this.mRawRecordSession)
			{
				// The recorder is created only after the checks pass, so raw bytes are written
				// only for a session that actually started.
				this.mRawFileRecorder = new RawFileRecorder(this.mAppTempFolder);
			}
			
		
			// Entering RECORDING_SESSION reports success and starts the epoch manager, whose
			// callbacks then drive mRecordingState.
			setAppState(TpsDataWrapperConstant.State.APP_ST_RECORDING_SESSION);
		}
		break;

		case APP_ST_RECORDING_SESSION:
			// The listener is told the session file succeeded before startSession begins emitting
			// epoch callbacks.
			this.mTpsDataWrapperCB.onSessionFileCreateSuccess();
			
			mTpsEpochStatsMgr.startSession();
			break;
		
		case APP_ST_TERMINATING_SESSION:{
			// Requests the stop and goes idle at once; the idle entry work runs without waiting
			// for the disconnect callback.
			requestDeviceDisconnect();
			setAppState(State.APP_ST_IDLE_NOT_CONNECTED);
			break;
		}
		}
		}
}

	/**
	 * Copied values take effect only when APP_ST_CREATING_PARSER and APP_ST_CREATING_NEW_SESSION
	 * next run, because the motion detector and epoch manager read them only then.
	 */
	public void copySessionConfigParameters(SessionConfigurationParameters sourceObject)
	{
		mCurrentSessionConfiguration.copyFrom(sourceObject);
		// TODO check the validity of the copied value
	}

	public double getEpochDuration(){
		return mCurrentSessionConfiguration.getEpochDuration();
	}


	public static boolean isBluetoothAvailable(){
		return BluetoothStreamingService.isBluetoothAvailable();
	}

	public static boolean isBluetoothEnabled(){
		return BluetoothStreamingService.isBluetoothEnabled();
	}


	/**
	 * Reports an artifact when the accelerometer is enabled and the motion detector is not QUIET,
	 * or when the artifact analyser flags one; the impedance term is always false here.
	 */
	public boolean artifactExist() {
		boolean accelerometerArtifact = isAccelerometerEnabled() && mMotionDetect.getState() != Algorithm.STATES.QUIET;
		boolean impedanceArtifact = false;
		// TODO implement appropriate impedance artifact detection
		boolean scArtifact = mArtifactAnalyser == null ? false :  mArtifactAnalyser.isArtifactDetected();
		
		if (accelerometerArtifact || impedanceArtifact || scArtifact)
			return true;
		else
			return false;
	}

	public boolean isAccelerometerEnabled(){
		return isAccelerometerEnabled;
	}


	/**
	 * Clears the motion event count only on an off-to-on change, then queues the mode's enable or
	 * disable command if a streaming service exists.
	 */
	public void setAccelerometerEnabled(boolean enable){
		if ( mMotionDetect != null && isAccelerometerEnabled == false && enable == true )
		{
			mMotionDetect.resetMotionEventCounter();
		}
		
		isAccelerometerEnabled = enable;

		boolean cmdAdded = false;
		String pendingBTCommands = null;
		
		// The command string depends on the mode; with no service yet, nothing is queued, and
		// onConnectSuccess sends the stored flag again after connecting.
		switch(mParserDetectionMode)
		{
		case TPS: {
			pendingBTCommands = (enable ? Globals.TPS_ENABLE_ACCELEROMETER : Globals.TPS_DISABLE_ACCELEROMETER);
			break;
		}

		case EVU_EEG: {
			pendingBTCommands = (enable ? Globals.EVU_ENABLE_ACCELEROMETER : Globals.EVU_DISABLE_ACCELEROMETER);
			break;
		}
		default:{
			pendingBTCommands = (enable ? "AA" : "aa");
			cmdAdded = false;
			break;	
		}
		}
		if (mSessionService != null && cmdAdded == false)
		{
			cmdAdded = mSessionService.addCommand(pendingBTCommands);
		}
	}

	public boolean isImpedanceEnabled(){
		return isImpedanceEnabled;
	}

	/**
	 * Clears impedance data on an off-to-on change; TPS sends no command because cmdAdded is
	 * already true, while other modes queue the impedance command when a service exists.
	 */
	public void setImpedanceEnabled(boolean enable){
		if(isImpedanceEnabled != true && enable == true){
			//clear impedance data
			if (evuImpedance != null)
			{
				evuImpedance.reset();
			}
		}
		boolean cmdAdded = false;
		isImpedanceEnabled = enable;
		String pendingBTCommands = null;
		
		
		//no impedance command is sent for the TPS device
		switch(mParserDetectionMode)
		{
		case TPS: {
			cmdAdded = true;
			break;
		}
		case EVU_EEG: {
			pendingBTCommands = (enable ? Globals.EVU_ENABLE_IMPEDANCE : Globals.EVU_DISABLE_IMPEDANCE);
			break;
		}
		
		default:{
			pendingBTCommands = (enable ? Globals.EVU_ENABLE_IMPEDANCE : Globals.EVU_DISABLE_IMPEDANCE);
			cmdAdded = false;
			break;	
		}
		}
		if (mSessionService != null && cmdAdded == false)
		{
			cmdAdded = mSessionService.addCommand(pendingBTCommands);
		}
	}

	public EvuImpedance getEvuImpedance()
	{
		return this.evuImpedance;
	}

	public DAQStateMachine getDAQStateMachine(){

		return mDAQStateMachine;
	}

	public EEGArtifactAnalyser getArtifactAnalyser()
	{
		return mArtifactAnalyser;
	}

	private OnEvuElectrodeStateChangeListener electrodeStateChangeListener;
	/**
	 * Stored as well as applied, so setupDeviceParams can attach it to an impedance object created
	 * later.
	 */
	public void registerOnEvuElectrodeStateChangeCallback(OnEvuElectrodeStateChangeListener parent) {
		if(evuImpedance != null){
			evuImpedance.setEvuElectrodesStatelistener(parent);
		}
		electrodeStateChangeListener = parent;
	}

	private EegMetricsCallback eegMetricsCallback;

	/**
	 * Stored as well as applied, so a later switch to EVU_EEG attaches it to the newly created
	 * algorithm.
	 */
	public void registerEEG_MetricsCB(EegMetricsCallback eegMetricsCB){
		if (algEegThetaAlphaBeta != null ){
			algEegThetaAlphaBeta.registerEegMetricsCB(eegMetricsCB);
		}
		this.eegMetricsCallback = eegMetricsCB;
	}

	public AlgEegThetaAlphaBeta getAEegThetaAlphaBeta(){
		return algEegThetaAlphaBeta;
	}


	/**
	 * False while no streaming service exists, which covers idle and the time before
	 * INITIALIZING_DEVICE.
	 */
	public boolean isConnected()
	{
		if (mSessionService == null)
		{
			return false;
		}
		return mSessionService.isConnected();
	}


	/**
	 * Locks the descriptor map, because processChannelData adds samples to it under the same lock.
	 */
	public boolean isInitialSynchronizationDone(){
		synchronized(mDataChannelsDescriptors){
			return mDataChannelsDescriptors.isInitialSynchronizationCompleted();
		}
	}

	/**
	 * False when no presence monitor was ever built.
	 */
	public boolean isElectrodeConnected()
	{
		if(mScPresenceMonitor== null)
		{
			return false;
		}
		return mScPresenceMonitor.isConnected() ;
	}

	/**
	 * False before the first session's epoch manager exists.
	 */
	public boolean isBaselineInProgress()
	{
		if(mTpsEpochStatsMgr == null)
		{
			return false;
		}
		return mTpsEpochStatsMgr.isBaselineInProgress();
	}
	
	public void cancelOperation() {

	}

	/**
	 * Deletes the temp folder that AppDataStorage reports for the context, not mAppTempFolder;
	 * errors are printed and swallowed so the idle transition still completes.
	 */
	protected void cleanupFiles()
	{
		try
		{
			File tempFolder = AppDataStorage.getAppTempFolder(this.mParentContext);
			AppDataStorage.DeleteRecursive(tempFolder);
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Does nothing without a service; the connection string is cleared only when a stop was
	 * actually requested.
	 */
	public void requestDeviceDisconnect() {
		if (mSessionService != null ) {
			mSessionService.requestStop();
			this.mConnectionString = null;
		}
	}


	/**
	 * Called once per fast-channel sample; during baseline the epoch manager is ticked only while
	 * the device is well placed, and during the session it is ticked unconditionally.
	 */
	private void processApplicationTimer()
	{
		// TPS relies on the presence monitor, EVU_EEG on the impedance calculator; the mode check
		// comes first, so evuImpedance is touched only in EVU_EEG mode.
		boolean deviceWellPlaced = (isElectrodeConnected() && mParserDetectionMode == DetectionMode.TPS) || (mParserDetectionMode == DetectionMode.EVU_EEG && evuImpedance.isEvuConnected());
		switch(getRecordingState())
		{
		case APP_REC_ST_UNINITIALIZED:
		case APP_REC_ST_SESSION_ENDED:
			break;
			
		case APP_REC_ST_BASELINE:
			// For example, a sample arriving during baseline with the electrodes removed switches
			// to ELECTRODES_NOT_CONNECTED, which restarts the baseline; the next well-placed
			// sample returns it to BASELINE.
			if(deviceWellPlaced)
			{
				mTpsEpochStatsMgr.hit();
			}
			else{
				/*device electrodes have been removed from the user, state of the recording is modified accordingly. */
				this.setRecordingState(SessionRecordingState.APP_REC_ST_BASELINE_ELECTRODES_NOT_CONNECTED);
			}
			break;
		case APP_REC_ST_BASELINE_ELECTRODES_NOT_CONNECTED:
			if (deviceWellPlaced)
			{
				this.setRecordingState(SessionRecordingState.APP_REC_ST_BASELINE);
			}
			break;
			
		case APP_REC_ST_BASELINE_MOTION_DETECT_EVENT:
			// setRecordingState always leaves this state immediately, so it cannot be current
			// here.
			Assert.fail("Wasn't expecting the 'APP_REC_ST_BASELINE_MOTION_DETECT_EVENT' state form here.");
			break;
		case APP_REC_ST_SESSION_IN_PROGRESS:
			// SESSION_ENDED and UNINITIALIZED fall through without ticking, so no epochs advance
			// outside a session.
			mTpsEpochStatsMgr.hit();
			break;
	
		default:
			Assert.fail("Unexpected state!");
			break;
		}
	}
	
	/**
	 * Stores the sample, then, once initial synchronization is done, runs the timer or motion
	 * detection, the mode-specific processing and the forwarding downstream.
	 */
	private void  processChannelData(int parserChannelIndex, double parserChannelData)
	{
		synchronized(mDataChannelsDescriptors)
		{
			mDataChannelsDescriptors.addSample(parserChannelIndex,parserChannelData);
		}

		// Samples received before synchronization update the descriptor map only and are neither
		// processed nor forwarded.
		if(!isInitialSynchronizationDone())
		{
			return;
		}

		switch(parserChannelIndex)
		{
		// The fast channel acts as the clock for the recording-state logic.
		case BaseChannels.FAST_CHANNEL:
			processApplicationTimer();
			break;
		case BaseChannels.ACC_Z_AXIS_CHANNEL:
			if(isAccelerometerEnabled){
				// Motion detection runs when the Z sample arrives, using the latest stored X and Y
				// values; the values are truncated to short.
				short accX = (short) mDataChannelsDescriptors.getLastSampleValue(BaseChannels.ACC_X_AXIS_CHANNEL);
				short accY = (short) mDataChannelsDescriptors.getLastSampleValue(BaseChannels.ACC_Y_AXIS_CHANNEL);
				short accZ = (short) mDataChannelsDescriptors.getLastSampleValue(BaseChannels.ACC_Z_AXIS_CHANNEL);
				mMotionDetect.processXYZ(accX, accY, accZ) ;
			}
			break;
		}

		// For TPS the forwarded value is the raw sample, because processTpsChannelData returns its
		// input unchanged; for EVU_EEG, channels A and B are replaced by the DAQ state machine's
		// output.
		double processedChannelData = parserChannelData;
		
		if(mParserDetectionMode == DetectionMode.TPS){
			processedChannelData = processTpsChannelData(parserChannelIndex, parserChannelData);
		}
		else if(mParserDetectionMode == DetectionMode.EVU_EEG){
			// The artifact analyser sees samples only while impedance measurement is off.
			if (!isImpedanceEnabled)
			{
				mArtifactAnalyser.onChannel(parserChannelIndex, parserChannelData);
			}
			processedChannelData = processEvuChannelData(parserChannelIndex, parserChannelData);

		}
		
	
		if(isInitialSynchronizationDone())
		{
			mTpsParserCallbacks.onChannelData((short) parserChannelIndex, processedChannelData);
		}
	}
	
	
	/**
	 * Derives SC and TEMP values for the presence monitor and epoch statistics; other channels
	 * pass through untouched.
	 */
	private double processTpsChannelData(int parserChannelIndex, double parserChannelData){
		switch(parserChannelIndex)
		{
		case TpsChannels.TPS_CHANNEL_SC:
			// The calc_sc result is scaled by 1E6 before it goes to the presence monitor and the
			// SC epoch statistics.
			double scInMicroSiemens  = TpsScTempCalc.calc_sc((short) parserChannelData) * 1E6;
			//wire in SC values to the probe off detection algorithm here, once a listener made one
			if (mScPresenceMonitor != null)
				mScPresenceMonitor.processSample((float) scInMicroSiemens);
			addEpochSample(EpochStats.TpsStatsIndex.TPS_EPOCH_STATS_SC, scInMicroSiemens);
			break;
		case TpsChannels.TPS_CHANNEL_TEMP:
			addEpochSample(EpochStats.TpsStatsIndex.TPS_EPOCH_STATS_TEMP, TpsScTempCalc.calc_temp((short) parserChannelData));
			break;
		}
		return parserChannelData;
	}
	
	/**
	 * Adds a value to the epoch statistics once a session has created them: 0 HR, 1 SC, 2 TEMP, 3 to 5
	 * VLF, LF and HF.
	 */
	public void addEpochSample(int statIndex, double value) {
		if (mTpsEpochStatsMgr != null) {
			mTpsEpochStatsMgr.addSample(statIndex, value);
		}
	}

	/**
	 * Only channels A and B pass through the DAQ state machine; they reach impedance or EEG
	 * processing only while its state is NORMAL, and every other channel is returned unchanged.
	 */
	private double processEvuChannelData(int parserChannelIndex, double parserChannelData){
		double processedChannelData = parserChannelData;
		if (parserChannelIndex == EvuChannels.EVU_EEG_CHANNEL_A || parserChannelIndex == EvuChannels.EVU_EEG_CHANNEL_B)
		{
			// The state machine is given the current artifact status with each sample, so motion
			// or analyser artifacts affect its output.
			processedChannelData = mDAQStateMachine.processChannelData(parserChannelIndex, parserChannelData, artifactExist());
			if(mDAQStateMachine.getState() == DAQState.NORMAL){
				switch(parserChannelIndex){
				case EvuChannels.EVU_EEG_CHANNEL_A:
					if (isImpedanceEnabled)
					{
						evuImpedance.processChannelA(parserChannelData);
					}
					else
					{
						// The EEG algorithm receives volts converted from counts, while impedance
						// receives raw counts.
						algEegThetaAlphaBeta.onChannelData(parserChannelIndex, EvuDefs.countToVolts(parserChannelData), artifactExist());
					}
					break;
				case EvuChannels.EVU_EEG_CHANNEL_B:
					if (isImpedanceEnabled)
					{
						evuImpedance.processChannelB(parserChannelData);
					}
					else
					{
						algEegThetaAlphaBeta.onChannelData(parserChannelIndex, EvuDefs.countToVolts(parserChannelData), artifactExist());
					}
					break;
				}
			}

		} 

		return processedChannelData;
	}	

	
	/**
	 * Writes the raw bytes first, then parses them only in the waiting, creating and recording
	 * states; bytes received in any other state are recorded but not parsed.
	 */
	public void onData(byte[] buffer, int bytesread){
		long now = SystemClock.elapsedRealtime();
		long elapsed = now - mLastDataTimestamp;
		
		// The field is read once into a local, so the null check and the write use the same
		// recorder object.
		RawFileRecorder rawFileRecorder = this.mRawFileRecorder;
		if(rawFileRecorder != null)
		{
			rawFileRecorder.write(buffer, bytesread);
		}
		
		switch(this.getAppState())
		{
		case APP_ST_CREATING_NEW_SESSION:
		case APP_ST_RECORDING_SESSION:
			mParser.parseBytes(buffer, bytesread);
			break;
		case APP_ST_PARSER_WAITING_INFO:
			mParser.parseBytes(buffer, bytesread);
			// Checked only while waiting for device info; parsing continues until the timeout
			// state ends the connection.
			if(elapsed >= TpsDataWrapperConstant.NOMINAL_STREAM_TIMEOUT_MS){
				this.setAppState(State.APP_ST_DEVICE_WAIT_INFO_TIMEOUT);
			}
			break;
		}
	}

	
	/**
	 * Switching the mode rebuilds the descriptors and device objects before downstream code is
	 * told which device was found.
	 */
	@Override
	public void onDeviceDetected(DetectionMode device) {
		setParserDeviceDetectionMode(device);
		mTpsParserCallbacks.onDeviceDetected(device);
	}
	
	@Override
	public void onChannelData(short channelIndex, double channelData) {
		// Samples are processed only in the states where a parser exists and data is expected.
		switch(this.getAppState())
		{
		case APP_ST_PARSER_WAITING_INFO:
		case APP_ST_CREATING_NEW_SESSION:
		case APP_ST_RECORDING_SESSION:
			this.processChannelData(channelIndex, channelData);
			break;
		}	
	}

	public void onDataGap(long estimatedFrameCount, long estimatedTime) {


	}

	@Override
	public void onSyncLost() {
		mTpsParserCallbacks.onSyncLost();
	}

	@Override
	public void onSyncFound() {
		mTpsParserCallbacks.onSyncFound();
	}


	/**
	 * Advances to session creation only when the parser reports normal state and the descriptor
	 * map has completed initial synchronization; the packet event is forwarded in every case.
	 */
	@Override
	public void onPacketCompleted() {
		// parser state 3: parser is synchronized on the data stream
		if( this.getAppState() == State.APP_ST_PARSER_WAITING_INFO && TpsParserState.TPS_PST_NORMAL == mParser.getParserState() && mDataChannelsDescriptors.isInitialSynchronizationCompleted())
		{
			this.setAppState(State.APP_ST_CREATING_NEW_SESSION);
		}
		mTpsParserCallbacks.onPacketCompleted();
	}

	// the parser channel of each physical recorded channel: RAW BVP, SC, TEMP, Acc.X, Acc.Y, Acc.Z, BVP BIAS
	private static final int[] PARSER_CHANNEL_OF_RECORDED_CHANNEL = {0, 4, 5, 1, 2, 3, 6};

	/**
	 * channelIndex must be 0 to 6 to index the table; the stored double is truncated to short.
	 */
	public short getPhysicalChannelData(int channelIndex)
	{
		return (short) this.mDataChannelsDescriptors.getLastSampleValue(PARSER_CHANNEL_OF_RECORDED_CHANNEL[channelIndex]);
	}

	
	/**
	 * The value is the enum ordinal, so it depends on the declaration order of Algorithm.STATES.
	 */
	public short getMotionDetectState(){
		return (short) this.mMotionDetect.getState().ordinal();
	}

	public void resetMotionDetectState(){
		mMotionDetect.resetMotionEventCounter();
	}

	public double getMotionDetectValue(){
		return mMotionDetect.getLastMotionValue();
	}

	/**
	 * Refreshes mDeviceInfo from the parser on each call; returns 0 while there is no parser.
	 */
	public short getBatteryLevel()
	{
		if(this.mParser != null){
			mParser.getDeviceInfo(mDeviceInfo);
			return mDeviceInfo.getBatteryLevel();
		}
		return 0;
	}

	/**
	 * Returns -1 when the manager throws InvalidParameterException.
	 */
	public short getEpochId() {
		short epochIndex = -1;
		try {
			epochIndex = (short) mTpsEpochStatsMgr.getLastCompletedEpochIndex();
		} catch (InvalidParameterException e) {
			e.printStackTrace();
		}
		return epochIndex;
	}


	public short getCurrentHR() {

		// channel 7 is the HR channel
		return (short) this.mDataChannelsDescriptors.getLastSampleValue(TpsChannels.TPS_CHANNEL_HR);
	}

	/**
	 * Truncated to short, so counts wrap: 40000 becomes -25536; getTickCount returns the full
	 * long.
	 */
	public short getFrameCount()
	{
		return (short) this.mParser.getFrameCount();
	}
	/**
	 * Reads the epoch before the last one, scales it by mHrScaleFactor and truncates; for example,
	 * a mean of 36.7 with factor 1.0 gives 36, and an InvalidParameterException gives 0.
	 */
	public short getLastEpochMeanSc() {
		double val= 0;
		try {
			val = this.mTpsEpochStatsMgr.getPreviousToLastEpochStats().getStats(EpochStats.TpsStatsIndex.TPS_EPOCH_STATS_SC).getMean() * mHrScaleFactor;
		} catch (InvalidParameterException e) {
			val = 0;
		}
		return (short)val;
	}
	
	public short getLastEpochMeanTemp() {
		double val= 0;
		try {
			val = this.mTpsEpochStatsMgr.getPreviousToLastEpochStats().getStats(EpochStats.TpsStatsIndex.TPS_EPOCH_STATS_TEMP).getMean() * mHrScaleFactor;
		} catch (InvalidParameterException e) {
			val = 0;
		}
		return (short)val;
	}
	
	public short getLastEpochMeanHr() {
		double val= 0;
		try {
			val = this.mTpsEpochStatsMgr.getPreviousToLastEpochStats().getStats(EpochStats.TpsStatsIndex.TPS_EPOCH_STATS_HR).getMean() * mHrScaleFactor;
		} catch (InvalidParameterException e) {
			val = 0;
		}
		return (short)val;
	}
	
	public short getLastEpochMeanVlf() {
		double val;
		try {
			val = this.mTpsEpochStatsMgr.getPreviousToLastEpochStats().getStats(EpochStats.TpsStatsIndex.TPS_EPOCH_STATS_VLF).getMean() * mHrScaleFactor;
		} catch (InvalidParameterException e) {
			val = 0;
		}
		return (short)val;
	}
	
	public short getLastEpochMeanLf() {
		double val;
		try {
			val = this.mTpsEpochStatsMgr.getPreviousToLastEpochStats().getStats(EpochStats.TpsStatsIndex.TPS_EPOCH_STATS_LF).getMean() * mHrScaleFactor;
		} catch (InvalidParameterException e) {
			val = 0;
		}
		return (short)val;
	}
	public short getLastEpochMeanHf() {
		double val;
		try {
			val = this.mTpsEpochStatsMgr.getPreviousToLastEpochStats().getStats(EpochStats.TpsStatsIndex.TPS_EPOCH_STATS_HF).getMean() * mHrScaleFactor;
		} catch (InvalidParameterException e) {
			val = 0;
		}
		return (short)val;
	}

	public float getLastLongitude() {
		return mLastLongitude;
	}


	public float getLastLatitude() {
		return mLastLatitude;
	}


	/**
	 * Returns 0 when no parser exists, unlike getFrameCount.
	 */
	public long getTickCount() {
		if (this.mParser != null){
		return this.mParser.getFrameCount();
		}
		return 0;
	}


	public int getMotionEventCounter() {
		if (mMotionDetect == null){
			return 0;
		}
		return mMotionDetect.getMotionEventCounter();
	}

	public void resetMotionEventCounter() {
		if (mMotionDetect !=  null)
		{
			mMotionDetect.resetMotionEventCounter();
		}		
	}

	/**
	 * Returns 0 before the first session's epoch manager exists.
	 */
	public long getSessionTime(){
		if (this.mTpsEpochStatsMgr == null)
		{
			return 0;
		}
		return mTpsEpochStatsMgr.getSessionTime();
	}


	
////implementation of StreamingServiceCallbacks  to propagate the requests of our objects

	public void onConnectSuccess() {
    	// Entering CREATING_PARSER chains to PARSER_WAITING_INFO; the stored accelerometer and
    	// impedance flags are then sent again so the device matches them once connected.
    	setAppState(State.APP_ST_CREATING_PARSER);
    	setAccelerometerEnabled(isAccelerometerEnabled());
    	setImpedanceEnabled(isImpedanceEnabled());
    	mTpsDataWrapperCB.onConnectSuccess();
	}

	public void onConnectCanceled() {
    	// Going idle first releases the recorder, files and parser before the listener hears about
    	// the cancel.
    	setAppState(State.APP_ST_IDLE_NOT_CONNECTED);
		if (this.mTpsDataWrapperCB != null )
		{
			this.mTpsDataWrapperCB.onConnectCanceled();
		}	
	}

	public void onConnectFailure() {
		setAppState(State.APP_ST_IDLE_NOT_CONNECTED);
		if (this.mTpsDataWrapperCB != null )
		{
			// Every connection failure is reported with this single reason.
			TpsDataWrapperCallbacks.SESSION_CONNECTION_FAILURE_REASON reason = SESSION_CONNECTION_FAILURE_REASON.BLUETOOTH_REMOTE_DEVICE_NOT_ANSWERING;
			if (this.mTpsDataWrapperCB != null)
			{
				mTpsDataWrapperCB.onConnectFailure(reason);
			}
		}		
	}

	public void onConnectionLost() {
		setAppState(State.APP_ST_IDLE_NOT_CONNECTED);
		if (mTpsDataWrapperCB != null)
		{
			mTpsDataWrapperCB.onConnectionLost();
		}
		
		
	}

	public void onDisconnectSuccess() {
		// A disconnect during recording goes through TERMINATING_SESSION, which requests a stop
		// and then goes idle; other states go straight to idle.
		if(this.mState == State.APP_ST_RECORDING_SESSION)
		{
			setAppState(State.APP_ST_TERMINATING_SESSION);
		}
		else
		{
			setAppState(State.APP_ST_IDLE_NOT_CONNECTED);
		}
		if (mTpsDataWrapperCB != null)
		{
			mTpsDataWrapperCB.onDisconnectSuccess();
		}
	}

	public void onDisconnectFailure() {
		setAppState(State.APP_ST_IDLE_NOT_CONNECTED);
		if (mTpsDataWrapperCB != null)
		{
			mTpsDataWrapperCB.onDisconnectFailure();
		}
	}

	/**
	 * Unlike the other handlers, the listener is told before the state changes, so it still sees
	 * the pre-failure state.
	 */
	public void onIoFailure() {
		if (mTpsDataWrapperCB != null)
		{
			mTpsDataWrapperCB.onIoFailure();
		}
		if(this.mState == State.APP_ST_RECORDING_SESSION)
		{
			setAppState(State.APP_ST_TERMINATING_SESSION);
		}else			{
			setAppState(State.APP_ST_IDLE_NOT_CONNECTED);
		}
	}

	public void onUnitLockedDown() {
		
	}

	
	/**
	 * These three getters delegate directly, so they need a session's epoch manager to exist.
	 */
	public EpochStats getBaselineEpochStats() throws InvalidParameterException
	{
		return mTpsEpochStatsMgr.getBaselineStats();
	}
	
	public EpochStats getLastEpochStats() throws InvalidParameterException
	{
		return mTpsEpochStatsMgr.getLastEpochStats();
	}
	
	public EpochStats getPreviousToLastEpochStats() throws InvalidParameterException
	{
		return mTpsEpochStatsMgr.getPreviousToLastEpochStats();
	}

	/**
	 * The motion event count is cleared at session start, before the listener is notified.
	 */
	@Override
	public void onSessionStarted() {
		this.resetMotionEventCounter();
		if(mTpsEpochStatsMgrCB != null)
		{
			mTpsEpochStatsMgrCB.onSessionStarted();
		}
	}

	@Override
	public void onSessionEpochStarted(int epochId) {
		Assert.assertNotNull("mTpsEpochStatsMgr is the one calling back, really NOT expecting it to be null",mTpsEpochStatsMgr);
		SessionRecordingState recSt;
		// During baseline the state depends on electrode contact at the start of the epoch; after
		// baseline it is SESSION_IN_PROGRESS, and setRecordingState's assertions check that the
		// choice agrees with the manager.
		if(mTpsEpochStatsMgr.isBaselineInProgress())
		{
			recSt = this.isElectrodeConnected()? SessionRecordingState.APP_REC_ST_BASELINE : SessionRecordingState.APP_REC_ST_BASELINE_ELECTRODES_NOT_CONNECTED;
		}
		else{
			recSt = SessionRecordingState.APP_REC_ST_SESSION_IN_PROGRESS; 
					
		}
		setRecordingState(recSt);
		if(mTpsEpochStatsMgrCB != null)
		{
			mTpsEpochStatsMgrCB.onSessionEpochStarted(epochId);
		}
	}

	@Override
	public void onSessionEpochFinished(int epochId) {
		if(mTpsEpochStatsMgrCB != null)
		{
			mTpsEpochStatsMgrCB.onSessionEpochFinished(epochId);
		}
	}

	@Override
	public void onSessionFinished() {
		// Ends the ticking in processApplicationTimer, because SESSION_ENDED is ignored there.
		setRecordingState(SessionRecordingState.APP_REC_ST_SESSION_ENDED);
		if(mTpsEpochStatsMgrCB != null)
		{
			mTpsEpochStatsMgrCB.onSessionFinished();
		}
	}

	public DetectionMode getParserDeviceDetectionMode() {
		return mParserDetectionMode;
	}
	
	/**
	 * Equal values return early, so a mode switch rebuilds descriptors and device objects only on
	 * a real change; passing null at construction leaves them unbuilt.
	 */
	public void setParserDeviceDetectionMode(DetectionMode newValue) {
		if(newValue == mParserDetectionMode ){
			return;	
		}
		mParserDetectionMode = newValue;
		setupChannelDescriptor(mParserDetectionMode);
		setupDeviceParams(mParserDetectionMode);
		
		if(mSessionService != null){
			if (mParserDetectionMode == DetectionMode.EVU_EEG)
			{
				mSessionService.setKeepAliveFlag(true);
			}
		}
	}

	/**
	 * Reuses an existing service and creates one only when none exists; the reason returned is
	 * NONE in every path shown.
	 */
	protected TpsDataWrapperCallbacks.SESSION_CREATION_FAILURE_REASON createSessionService(){
		SESSION_CREATION_FAILURE_REASON reason = SESSION_CREATION_FAILURE_REASON.NONE;
		/*device connector object*/
		synchronized (this){
			if(mSessionService == null){
				mSessionService = new StreamingService(this, mConnectionString);
			}
		}
		return reason;
	}
	
}
