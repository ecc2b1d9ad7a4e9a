package com.elbefen.algo.evu;

/**
 *  Artifact detector class.
 *  
 */
class ArtifactDetector {
	private final boolean DD = false;

	private static final float COEF_L_THRESHOLD = 0.75f;
	private static final float COEF_H_THRESHOLD = 0.7f;

	private static final float COEF_MIN_THRESHOLD = 0.1f;
	
	
	/* The running mean value for RMS calculation (Baseline, MOVE_HEAD, BLINK_EYE, CLUNCH_TEETH) */
	private double aUL[], aUH[], bUL[], bUH[];	
	
	/* The threshold value for RMS calculation */
	private double aUL_Threshold, aUH_Threshold, bUL_Threshold, bUH_Threshold;

	
	private boolean isCalibrated;
	
	private EEGArtifactAnalyser.ArtifactState artifactFound;

	private double aUL_cur, aUH_cur, bUL_cur, bUH_cur;
	
	/**
	 * Default constructor
	 */
	public ArtifactDetector() {
		int len = EEGArtifactAnalyser.ArtifactState.values().length;
		aUL = new double[len]; 
		aUH = new double[len]; 
		bUL = new double[len]; 
		bUH = new double[len];
		reset();
	}
	
	protected EEGArtifactAnalyser.ArtifactState isArtifactDetected() {
		return isCalibrated ? artifactFound : EEGArtifactAnalyser.ArtifactState.IDLE;
	}
	
	protected void setArtifactMeanValue(EEGArtifactAnalyser.ArtifactState state, double a_l, double a_h, double b_l, double b_h) {
		aUL[state.ordinal()] = a_l;
		aUH[state.ordinal()] = a_h;
		bUL[state.ordinal()] = b_l;
		bUH[state.ordinal()] = b_h;
	}
	
	/**
	 * The method is used to check if the artifact detector has been initialized with all threshold values
	 */
	protected boolean isCalibrated() {
		// Once true, the flag sticks and thresholds are not recomputed until reset() clears it, so
		// mean values set afterwards have no effect.
		if (isCalibrated == false) {
			isCalibrated = true;
			// Only the slots below MOVE_HEAD are checked, so the MOVE_HEAD slot may still be zero
			// when calibration is declared complete; a zero in any checked slot counts as not yet
			// set.
			for (int i = EEGArtifactAnalyser.ArtifactState.MOVE_HEAD.ordinal(); i > EEGArtifactAnalyser.ArtifactState.BASELINE.ordinal(); i--) {
				if (aUL[i - 1] == 0 || aUH[i - 1] == 0 || bUL[i - 1] == 0 || bUH[i - 1] == 0) {
					isCalibrated = false;
					break;
				}
			}
			if (isCalibrated) {
				// Calibration also fails when any artifact mean is less than 10% above the
				// baseline mean.
				isCalibrated = calculateThreshold();
			}
		}
		return isCalibrated;
	}
	
	/**
     * The method is used to set values to the class and reset the state.
     */
    protected void reset() {
    	isCalibrated = false;
    	artifactFound = EEGArtifactAnalyser.ArtifactState.IDLE;
		// Clears the same slots that isCalibrated() checks, which forces a fresh calibration.
		for (int i = EEGArtifactAnalyser.ArtifactState.MOVE_HEAD.ordinal(); i > EEGArtifactAnalyser.ArtifactState.BASELINE.ordinal(); i--) {
			aUL[i - 1] = 0; 
			aUH[i - 1] = 0; 
			bUL[i - 1] = 0; 
			bUH[i - 1] = 0;
		}
		aUL_cur = aUH_cur = bUL_cur = bUH_cur = 0;
    }
    
	/**
	 * The method is a private method used to calculate threshold based on mean values. 
	 * It needs to be triggered when the detector's calibration status is checked and it is not calibrated. 
     * In this case, it is called internally in isCalibrated() method.
	 */
	private boolean calculateThreshold() {
		boolean succ = true;
    	double base, up;
		
		base = aUL[EEGArtifactAnalyser.ArtifactState.BASELINE.ordinal()];
		// The lower of the BLINK_EYE and MOVE_HEAD means is used, so the threshold sits below both
		// artifact levels.
		up = (aUL[EEGArtifactAnalyser.ArtifactState.BLINK_EYE.ordinal()] < aUL[EEGArtifactAnalyser.ArtifactState.MOVE_HEAD.ordinal()]) ? aUL[EEGArtifactAnalyser.ArtifactState.BLINK_EYE.ordinal()]:aUL[EEGArtifactAnalyser.ArtifactState.MOVE_HEAD.ordinal()];
		// Requires the artifact level to be at least 1.1 times the baseline; with base 10 and up
		// 10.5 the check fails.
		if (up < (1 + COEF_MIN_THRESHOLD)*base) {
			succ = false;
		}
    	// Equals base + 0.75*(up - base); with base 10 and up 20 the threshold is 17.5. It is
    	// still stored when the check fails.
    	aUL_Threshold = (up + base) / 2 + (up - base) * (COEF_L_THRESHOLD - 0.5f);

		base = aUH[EEGArtifactAnalyser.ArtifactState.BASELINE.ordinal()];
		up = aUH[EEGArtifactAnalyser.ArtifactState.CLENCH_TEETH.ordinal()];
		if (up < (1 + COEF_MIN_THRESHOLD)*base) {
			succ = false;
		}
    	// Equals base + 0.7*(up - base); with base 10 and up 20 the threshold is 17.
    	aUH_Threshold = (up + base) / 2 + (up - base) * (COEF_H_THRESHOLD - 0.5f);
		
		base = bUL[EEGArtifactAnalyser.ArtifactState.BASELINE.ordinal()];
		up = (bUL[EEGArtifactAnalyser.ArtifactState.BLINK_EYE.ordinal()] < bUL[EEGArtifactAnalyser.ArtifactState.MOVE_HEAD.ordinal()]) ? bUL[EEGArtifactAnalyser.ArtifactState.BLINK_EYE.ordinal()]:bUL[EEGArtifactAnalyser.ArtifactState.MOVE_HEAD.ordinal()];
		if (up < (1 + COEF_MIN_THRESHOLD)*base) {
			succ = false;
		}
    	bUL_Threshold = (up + base) / 2 + (up - base) * (COEF_L_THRESHOLD - 0.5f);
		
		base = bUH[EEGArtifactAnalyser.ArtifactState.BASELINE.ordinal()];
		up  = bUH[EEGArtifactAnalyser.ArtifactState.CLENCH_TEETH.ordinal()];
		if (up < (1 + COEF_MIN_THRESHOLD)*base) {
			succ = false;
		}
    	bUH_Threshold = (up + base) / 2 + (up - base) * (COEF_H_THRESHOLD - 0.5f);
		
		return succ;
	}  
	
	
	/**
	 * Get the threshold value for AUL
	 */
	public double getThresholdAUL() {
		return aUL_Threshold;
	}

	/**
	 * Get the threshold value for AUH
	 */
	public double getThresholdAUH() {
		return aUH_Threshold;
	}
	
	/**
	 * Get the threshold value for BUL
	 */
	public double getThresholdBUL() {
		return bUL_Threshold;
	}
	
	/**
	 * Get the threshold value for BUH
	 */
	public double getThresholdBUH() {
		return bUH_Threshold;
	}

	/**
	 * Classifies the current values against the thresholds and updates the detected artifact state.
	 */	
	private String detectArtifact ( double AL, double AH, double BL, double BH)
	{
		// Each call may lazily run calibration; when not calibrated the stored state is left
		// unchanged.
		if (isCalibrated() == false)
			return null;
		// The branches are tried in order, so a value pair above both high thresholds is always
		// CLENCH_TEETH, even when the low bands also exceed theirs.
		if (AH > aUH_Threshold && BH > bUH_Threshold) {
			/* clench your teeth */
			artifactFound = EEGArtifactAnalyser.ArtifactState.CLENCH_TEETH;
		} else if ((AL > aUL_Threshold || BL > bUL_Threshold) && (AH < aUH_Threshold && BH < bUH_Threshold)) {
			/* blink or wink */
			artifactFound = EEGArtifactAnalyser.ArtifactState.BLINK_EYE;
		} else if (AL > aUL_Threshold && BL > bUL_Threshold && (AH > aUH_Threshold || BH > bUH_Threshold)) {
			/* move your head */
			artifactFound = EEGArtifactAnalyser.ArtifactState.MOVE_HEAD;
		} else {
			artifactFound = EEGArtifactAnalyser.ArtifactState.IDLE;
		}
		
		boolean found = false;
		if (AL > aUL_Threshold) found = true;
		if (BL > bUL_Threshold) found = true;
		if (AH > aUH_Threshold) found = true;
		if (BH > bUH_Threshold) found = true;
		// Any value over its threshold that matches no pattern is reported as BASELINE instead of
		// IDLE.
		if (found) {
			if (artifactFound == EEGArtifactAnalyser.ArtifactState.IDLE) {
				/* No artifact is detected but there is still a peak over noise, set it as baseline */
				artifactFound = EEGArtifactAnalyser.ArtifactState.BASELINE;
			}
		}
		// The result is always null; callers read the state through isArtifactDetected().
		return null;
	}

	protected String isArtifactDetectedbyAUL(double value)
	{
		// Classification uses the latest value of every band, so values not yet updated keep their
		// previous reading, or zero after reset().
		aUL_cur = value;
		return detectArtifact(aUL_cur, aUH_cur, bUL_cur, bUH_cur);
	}
	
	protected String isArtifactDetectedbyAUH(double value)
	{
		aUH_cur = value;
		return detectArtifact(aUL_cur, aUH_cur, bUL_cur, bUH_cur);
	}
	
	protected String isArtifactDetectedbyBUL(double value)
	{
		bUL_cur = value;
		return detectArtifact(aUL_cur, aUH_cur, bUL_cur, bUH_cur);
	}

	protected String isArtifactDetectedbyBUH(double value)
	{
		bUH_cur = value;
		return detectArtifact(aUL_cur, aUH_cur, bUL_cur, bUH_cur);
	}
}
