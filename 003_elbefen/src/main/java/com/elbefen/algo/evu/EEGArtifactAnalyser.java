/*
 * Feeds EEG samples from channels A and B into one calibrator per channel and uses a shared
 * artifact detector to decide whether the current signal holds an artifact. The caller drives a
 * state machine through setState. While in IDLE the calibrators receive samples with a true flag.
 * In the other states they receive them with a false flag. Leaving BASELINE, BLINK_EYE,
 * CLENCH_TEETH or MOVE_HEAD hands the four epoch means (UL and UH for each channel) to the
 * detector, tagged with the state being left. In DETECTING, each sample makes checkArtifact pass
 * the latest valid peak-to-peak values to the detector.
 */
package com.elbefen.algo.evu;

import com.elbefen.parser.EvuChannels;

public class EEGArtifactAnalyser {
	static final boolean DD = false;
	
	private ArtifactDetector artifactDetector;
	private ChannelArtifactCalibrator calibratorChanA;
	private ChannelArtifactCalibrator calibratorChanB;
	
	/**
	 * The four calibration states and DETECTING all pass samples to the calibrators with a false
	 * flag. Only DETECTING lets checkArtifact reach the detector.
	 */
	public static enum ArtifactState {
		IDLE,
		BASELINE,
		BLINK_EYE,
        CLENCH_TEETH,
        MOVE_HEAD,
		DETECTING
		
	}
	
	/**
	 * Starts as IDLE and changes only through setState.
	 */
	private ArtifactState state;
	
	public EEGArtifactAnalyser(int sampleRate) {

		calibratorChanA = new ChannelArtifactCalibrator(sampleRate);
		calibratorChanB = new ChannelArtifactCalibrator(sampleRate);
		artifactDetector = new ArtifactDetector();
		
		state = ArtifactState.IDLE;
	}

	/* Files */
	
	public void createNewArtifactLogfile(String folder) {
	}

	public boolean isArtifactDetected() {
		// Only while detecting; then any state other than IDLE from the detector counts as an
		// artifact, BASELINE included.
		ArtifactState artifact = artifactDetector.isArtifactDetected();
		return state == ArtifactState.DETECTING && (artifact != ArtifactState.IDLE);
	}
	
	/**
	 * Maps the detector's current result to text: IDLE gives "No Artifact", BASELINE gives
	 * "Unknown Artifact", and any other state gives its enum name, such as "BLINK_EYE". Unlike
	 * isArtifactDetected, this does not check whether the analyser is in DETECTING.
	 */
	public String getArtifactReason() {
		ArtifactState artifact =  artifactDetector.isArtifactDetected();
		if (artifact == ArtifactState.IDLE) {
			return "No Artifact";
		} else if (artifact == ArtifactState.BASELINE) {
			return "Unknown Artifact";
		} else {
			return artifact.toString();
		}
	}
	
	public boolean isCalibrated() {
		return artifactDetector.isCalibrated();
	}
	
	/**
	 * Returns at once outside DETECTING. After that, each band that has a peak-to-peak value
	 * available is checked in a fixed order: A-UL, A-UH, B-UL, B-UH. A later result overwrites
	 * action.
	 */
	private void checkArtifact() {
		
    	if (state != EEGArtifactAnalyser.ArtifactState.DETECTING) return;
    	
    	String action = null;
    	
    	if (calibratorChanA.afInfoUL.isP2PAvailable) {
            double aUL = calibratorChanA.getLastValidP2PUL();
            action = artifactDetector.isArtifactDetectedbyAUL(aUL);
        }
        if (calibratorChanA.afInfoUH.isP2PAvailable) {
            double aUH = calibratorChanA.getLastValidP2PUH();
            action = artifactDetector.isArtifactDetectedbyAUH(aUH);
        }
        if (calibratorChanB.afInfoUL.isP2PAvailable) {
            double bUL = calibratorChanB.getLastValidP2PUL();
            action = artifactDetector.isArtifactDetectedbyBUL(bUL);
        }
        if (calibratorChanB.afInfoUH.isP2PAvailable) {
            double bUH = calibratorChanB.getLastValidP2PUH();
            action = artifactDetector.isArtifactDetectedbyBUH(bUH);
        }
    }
	
	public void onChannel(int channel, double data) {
		// Samples from any other channel are dropped before they touch a calibrator.
		if (channel != EvuChannels.EVU_EEG_CHANNEL_A && channel != EvuChannels.EVU_EEG_CHANNEL_B) return;
		
		switch (state) {
			case IDLE:
				if (EvuChannels.EVU_EEG_CHANNEL_A == channel) calibratorChanA.onChannel(data, true);
				else calibratorChanB.onChannel(data, true);
				break;
			case DETECTING:
			case BASELINE:
			case MOVE_HEAD:	
			case CLENCH_TEETH:
            case BLINK_EYE:
					if (EvuChannels.EVU_EEG_CHANNEL_A == channel) calibratorChanA.onChannel(data, false);
					else calibratorChanB.onChannel(data, false);
					checkArtifact();
					break;
		}
	}
	
	/**
	 * Any channel other than A falls to the default branch, so it reads channel B's UL mean.
	 */
	private double getUL(int channel) {
		switch (channel) {
		case EvuChannels.EVU_EEG_CHANNEL_A:
			return calibratorChanA.ulEpochStat.getMean();
		default:
			return calibratorChanB.ulEpochStat.getMean();
		}
	}
	
	private double getUH(int channel) {
		switch (channel) {
		case EvuChannels.EVU_EEG_CHANNEL_A:
			return calibratorChanA.uhEpochStat.getMean();
		default:
			return calibratorChanB.uhEpochStat.getMean();
		}
	}

	/**
	 * Clears only the two calibrators. The detector keeps its stored means.
	 */
	public void reset() {
		calibratorChanA.reset();
		calibratorChanB.reset();
	}
	
	public void setState(ArtifactState newState) {
		
		// Setting the current state again is ignored, so the calibrators keep the data they have
		// gathered.
		if (newState == state) return;
		
		if (state == ArtifactState.BASELINE
            || state == ArtifactState.BLINK_EYE
            || state == ArtifactState.CLENCH_TEETH
            || state == ArtifactState.MOVE_HEAD) {
            // These means must be read before the reset below clears the calibrators; otherwise
            // the detector would be given the values of an empty epoch.
            double aUH = getUH(EvuChannels.EVU_EEG_CHANNEL_A);
            double bUH = getUH(EvuChannels.EVU_EEG_CHANNEL_B);
            double aUL = getUL(EvuChannels.EVU_EEG_CHANNEL_A);
            double bUL = getUL(EvuChannels.EVU_EEG_CHANNEL_B);
			
			artifactDetector.setArtifactMeanValue(state, aUL,aUH,bUL,bUH);
			
        } else if (state == ArtifactState.MOVE_HEAD) {
	     		if (isCalibrated()) {
				
         	}
		}
			
		state = newState;
		reset();
		// Only entering BASELINE clears the detector, which starts a new calibration run. Other
		// transitions keep the means gathered so far.
		if (state == ArtifactState.BASELINE) artifactDetector.reset();
	}
	
}
