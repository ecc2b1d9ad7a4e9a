package com.elbefen.algo.evu;

import android.util.Log;

import com.elbefen.algo.AlgP2PValue;
import com.elbefen.algo.BandpassFilter;
import com.elbefen.parser.EvuChannels;
import com.elbefen.parser.EvuDefs;
import com.elbefen.tools.epochStats.EpochStat;
import com.elbefen.tps.AlgBVPtoHR.Fourier;

/**
 * Computes the theta, alpha and beta power of two EEG channels, either with a Fourier
 * transform or with bandpass filters, and counts the alpha/theta crossovers.
 */

public class AlgEegThetaAlphaBeta {

	private static final String TAG = AlgEegThetaAlphaBeta.class.getSimpleName();

	private static final boolean DEBUG = false;

	private static final int MICRO = 10000000;
	private static final int ORDER = 2; // the order of a filter
	private static final int POWER_NORMALIZATION_FACTOR = 2;

	private Fourier[] fourier; // Fourier transform [0, 1]
	private EegMetricsCallback eegMetricsCB;
	private double[] powerSpectrum; // Fourier power spectrum
	private double[] thetaPower; // theta magnitude for each EEG channel
	private double[] alphaPower; // alpha magnitude for each EEG channel
	private double[] betaPower; // beta magnitude for each EEG channel
	private int[] t_a_b_SampleCount;
	private int windowSize;
	private float[][] thetaAlphaMean;
	private float[] tABaseline;
	private float [] lastAlphaThetaDiff;
	private int BASELINE_SAMPLES_COUNT; // number of band samples used to compute the baseline
	private static final int EEG_CHANNEL_COUNT = 2;
	private int[] crossover;

	// for use filters method
	private BandpassFilter[] filterAlpha;
	private BandpassFilter[] filterTheta;
	private BandpassFilter[] filterBeta;
	private AlgP2PValue[] algP2pAlpha;
	private AlgP2PValue[] algP2pTheta;
	private AlgP2PValue[] algP2pBeta;
	private EpochStat[] epochStatsAlpha;
	private EpochStat[] epochStatsTheta;
	private EpochStat[] epochStatsBeta;
	private int eegSamplingFrequency;
	
	private boolean useFilters = false;
	
	// Precomputed indexes of the theta, alpha, beta bands
	private final int FIRST_T_INDEX;
	private final int LAST_T_INDEX;
	private final int FIRST_A_INDEX;
	private final int LAST_A_INDEX;
	private final int FIRST_B_INDEX;
	private final int LAST_B_INDEX;

	/**
	 * Function called to allocate Fourier buffers and frequency bins
	 */
	private void init(int windowSize) {

		// allocate memory
		fourier = new Fourier[EEG_CHANNEL_COUNT];
		for (int c = 0; c < EEG_CHANNEL_COUNT; c++) {
			fourier[c] = new Fourier(false, Fourier.FFT_WIN_RECTANGULAR, false);
			fourier[c].SetSize(windowSize, 0);
		}

		thetaPower = new double[EEG_CHANNEL_COUNT];
		alphaPower = new double[EEG_CHANNEL_COUNT];
		betaPower = new double[EEG_CHANNEL_COUNT];
		this.windowSize = windowSize;
		powerSpectrum = new double[windowSize];
		BASELINE_SAMPLES_COUNT = 10;
		t_a_b_SampleCount = new int[EEG_CHANNEL_COUNT];
		thetaAlphaMean = new float[EEG_CHANNEL_COUNT][EEG_CHANNEL_COUNT];
		lastAlphaThetaDiff = new float[EEG_CHANNEL_COUNT];
		tABaseline = new float[EEG_CHANNEL_COUNT];
		crossover = new int[EEG_CHANNEL_COUNT];

		final int NUMBER_OF_BANDS = 2;

		for (int i = 0; i < crossover.length; i++) {
			crossover[i] = 0;
		}
	}

	private void init2(int eegSamplingFrequency) {
		filterAlpha = new BandpassFilter[EEG_CHANNEL_COUNT];
		filterTheta = new BandpassFilter[EEG_CHANNEL_COUNT];
		filterBeta = new BandpassFilter[EEG_CHANNEL_COUNT];
		algP2pAlpha = new AlgP2PValue[EEG_CHANNEL_COUNT];
		algP2pTheta = new AlgP2PValue[EEG_CHANNEL_COUNT];
		algP2pBeta = new AlgP2PValue[EEG_CHANNEL_COUNT];
		epochStatsAlpha = new EpochStat[EEG_CHANNEL_COUNT];
		epochStatsTheta = new EpochStat[EEG_CHANNEL_COUNT];
		epochStatsBeta = new EpochStat[EEG_CHANNEL_COUNT];

		// The band bounds are bin indexes; times the bin width they give the filters' bands in Hz.
		double binWidth = (double) eegSamplingFrequency / windowSize;
		for (int i = 0; i < EEG_CHANNEL_COUNT; i++) {
			filterAlpha[i] = new BandpassFilter(ORDER, FIRST_A_INDEX * binWidth, LAST_A_INDEX * binWidth, eegSamplingFrequency);
			filterTheta[i] = new BandpassFilter(ORDER, FIRST_T_INDEX * binWidth, LAST_T_INDEX * binWidth, eegSamplingFrequency);
			filterBeta[i] = new BandpassFilter(ORDER, FIRST_B_INDEX * binWidth, LAST_B_INDEX * binWidth, eegSamplingFrequency);

			algP2pAlpha[i] = new AlgP2PValue(0, eegSamplingFrequency, 1.0);
			algP2pTheta[i] = new AlgP2PValue(0, eegSamplingFrequency, 1.0);
			algP2pBeta[i] = new AlgP2PValue(0, eegSamplingFrequency, 1.0);

			epochStatsAlpha[i] = new EpochStat();
			epochStatsTheta[i] = new EpochStat();
			epochStatsBeta[i] = new EpochStat();
		}
	}

	/**
	 * Constructor taking number of samples integrated in Fourier transform
	 */
	public AlgEegThetaAlphaBeta(int eegSamplingFrequency, int windowSize) {
		this.eegSamplingFrequency = eegSamplingFrequency;
		init(windowSize);

		// boundaries for FFT based receiver
		double indexPrecision = (double) eegSamplingFrequency / windowSize;
		// The bands include both end bins and alpha starts on the bin where theta ends, so bin 8
		// Hz counts toward both theta and alpha.
		FIRST_T_INDEX = (int) (4D / indexPrecision);
		LAST_T_INDEX = (int) (8D / indexPrecision);
		FIRST_A_INDEX = (int) (8D / indexPrecision);
		// Each bound is a frequency in Hz divided by the bin width. For example, with 256 Hz and a
		// 512 sample window the bin width is 0.5 Hz, so theta covers bins 8 to 16. The cast
		// truncates, so a fractional bin rounds down.
		LAST_A_INDEX = (int) (12D / indexPrecision);
		FIRST_B_INDEX = (int) (13D / indexPrecision);
		LAST_B_INDEX = (int) (21D / indexPrecision);

		init2(eegSamplingFrequency);
	}

	/**
	 * Constructor setting default block size 256 samples
	 */
	public AlgEegThetaAlphaBeta() {
		eegSamplingFrequency = EvuDefs.EVU_EEG_DEFS_NOMINAL_FRAME_RATE;
		init(eegSamplingFrequency);

		// boundaries for FFT based receiver
		FIRST_T_INDEX = 4;
		LAST_T_INDEX = 8;
		FIRST_A_INDEX = 8;
		LAST_A_INDEX = 12;
		FIRST_B_INDEX = 13;
		LAST_B_INDEX = 21;

		init2(eegSamplingFrequency);
	}

	/**
	 * Function to reset Fourier transform buffers
	 */
	private void resetFourier() {
		for (Fourier fft : fourier) {
			fft.ClearBuffers();
		}
	}

	private void resetMethod2Vars() {
		for (int i = 0; i < EEG_CHANNEL_COUNT; i++) {
			filterAlpha[i].reset();
			filterTheta[i].reset();
			filterBeta[i].reset();
			algP2pAlpha[i].Reset();
			algP2pTheta[i].Reset();
			algP2pBeta[i].Reset();
			epochStatsAlpha[i].reset();
			epochStatsTheta[i].reset();
			epochStatsBeta[i].reset();
		}
	}

	/**
	 * Resets the session and the baseline, so the baseline is computed again
	 */
	public void resetBaseline() {
		resetSessionButNotBaseline();
		for (int i = 0; i < EEG_CHANNEL_COUNT; i++) {
			tABaseline[i] = 0;
			t_a_b_SampleCount[i] = 0;
			for (int j = 0; j < thetaAlphaMean[i].length; j++) {
				thetaAlphaMean[i][j] = 0;
			}
		}
	}

	public void resetCrossover() {
		for (int i = 0; i < crossover.length; i++) {
			crossover[i] = 0;
			lastAlphaThetaDiff[i] = 0;
		}
	}

	public void resetMed() {
		resetCrossover();
	}

	/**
	 * Resets the crossovers and band values and keeps the current baseline
	 */
	public void resetSessionButNotBaseline() {
		resetCrossover();

		// Only the buffers of the active method are reset. The other method's state stays until it
		// is selected and reset.
		if (useFilters) {
			resetMethod2Vars();
		} else {
			resetFourier();
		}
		
		for (int i = 0; i < EEG_CHANNEL_COUNT; i++) {
			thetaPower[i] = 0;
			alphaPower[i] = 0;
			betaPower[i] = 0;
		}
	}

	public void registerEegMetricsCB(EegMetricsCallback eegMetricsCB) {
		this.eegMetricsCB = eegMetricsCB;
	}

	/**
	 * Has to be called after each sample from Eeg channel
	 * 
	 * @param chIndex
	 *			  the channel index, 0 or 4
	 * @param channelValue
	 *			  the Eeg sample
	 * @param artifact
	 *			  when Artifact ignore the sample
	 */
	public void onChannelData(int chIndex, double channelValue, boolean artifact) {
		// Artifact samples are dropped without being counted, so the Fourier window and the filter
		// one second boundary advance only on clean samples.
		if (artifact) {
			return;
		}

		// Samples are scaled by 1e7 before analysis, so every band power and metric is in these
		// scaled units.
		channelValue = channelValue * MICRO;

		int eegChannelIndex;
		switch (chIndex) {
		case EvuChannels.EVU_EEG_CHANNEL_A:
			eegChannelIndex = 0;
			break;
		case EvuChannels.EVU_EEG_CHANNEL_B:
			eegChannelIndex = 1;
			break;
		// Only channel indexes 0 and 4 are accepted. Any other index is logged and the sample is
		// dropped.
		default:
			Log.e(TAG,
					chIndex + " isn't a EEG Channel index");
			return;
		}

		analyse(eegChannelIndex, channelValue);
	}

	/**
	 * Passes the sample to the selected analysis method
	 * 
	 * @param eegChannel
	 *			  the EEG channel, 0 or 1
	 * @param channelValue
	 *			  the Eeg sample
	 */
	private void analyse(int eegChannel, double channelValue) {
		if (useFilters) {
			analyseUsingFilters(eegChannel, channelValue);
		} else {
			analyseUsingFourier(eegChannel, channelValue);
		}
	}

	/**
	 * Analyze through fft
	 */
	private void analyseUsingFourier(int eegChannel, double channelValue) {
		fourier[eegChannel].Add(channelValue);

		if (fourier[eegChannel].IsReady()) {
			fourier[eegChannel].Power(powerSpectrum);

			for (int i = 0; i < powerSpectrum.length; i++) {
				powerSpectrum[i] = powerSpectrum[i] * POWER_NORMALIZATION_FACTOR;
			}

			// The band sums are rebuilt from zero each time a channel's transform is ready. The
			// values stay until that channel's next window is ready.
			thetaPower[eegChannel] = 0;
			for (int i = FIRST_T_INDEX; i <= LAST_T_INDEX; i++) {
				thetaPower[eegChannel] += powerSpectrum[i];
			}

			alphaPower[eegChannel] = 0;
			for (int i = FIRST_A_INDEX; i <= LAST_A_INDEX; i++) {
				alphaPower[eegChannel] += powerSpectrum[i];
			}

			betaPower[eegChannel] = 0;
			for (int i = FIRST_B_INDEX; i <= LAST_B_INDEX; i++) {
				betaPower[eegChannel] += powerSpectrum[i];
			}

			// This counter advances once per band update and drives the baseline phase in
			// calculateMedState.
			t_a_b_SampleCount[eegChannel]++;
			calculateMedState(eegChannel);
		}

		// Metrics are emitted only when both channels have full windows. Then both buffers are
		// cleared, so a channel that filled first waits for the other one.
		if (fourier[0].IsReady() && fourier[1].IsReady()) {
			calculateEegMetrics();
			resetFourier();
		}
	}

	/**
	 * Analyse using filters
	 */
	private void analyseUsingFilters(int eegChannel, double channelValue) {
		double a = filterAlpha[eegChannel].addSample(channelValue);
		double t = filterTheta[eegChannel].addSample(channelValue);
		double b = filterBeta[eegChannel].addSample(channelValue);

		/**
		 * Push alpha, theta and beta
		 */
		algP2pAlpha[eegChannel].Push(a);
		algP2pTheta[eegChannel].Push(t);
		algP2pBeta[eegChannel].Push(b);

		boolean isAlphaP2pReady = algP2pAlpha[eegChannel].IsOutputAvailable();
		boolean isThetaP2pReady = algP2pTheta[eegChannel].IsOutputAvailable();
		boolean isBetaP2pReady = algP2pBeta[eegChannel].IsOutputAvailable();

		/**
		 * Get Alpha, Theta and Beta P2P Value
		 */
		if (isAlphaP2pReady) {
			double aP2p = algP2pAlpha[eegChannel].GetOutput();
			epochStatsAlpha[eegChannel].addSample(aP2p);
		}

		if (isThetaP2pReady) {
			double tP2p = algP2pTheta[eegChannel].GetOutput();
			epochStatsTheta[eegChannel].addSample(tP2p);
		}

		if (isBetaP2pReady) {
			double bP2p = algP2pBeta[eegChannel].GetOutput();
			epochStatsBeta[eegChannel].addSample(bP2p);
		}

		// if 1 second of data has been received
		if (filterAlpha[eegChannel].getSampleCount() % eegSamplingFrequency == 0) {

			alphaPower[eegChannel] = epochStatsAlpha[eegChannel].getMean();
			thetaPower[eegChannel] = epochStatsTheta[eegChannel].getMean();
			betaPower[eegChannel] = epochStatsBeta[eegChannel].getMean();

			t_a_b_SampleCount[eegChannel]++;
			calculateMedState(eegChannel);
			
			// if both channels have been received
			boolean metricsReady = true;
			// Metrics are emitted once every channel has completed the same number of seconds, so
			// a sample dropped on one channel only shifts that channel's boundaries.
			for (int i = 0; i < filterAlpha.length; i++) {
				metricsReady = (t_a_b_SampleCount[i] == t_a_b_SampleCount[eegChannel]);
				
				if (!metricsReady) {
					break;
				}
			}
			
			if (metricsReady) {
				calculateEegMetrics();
				
				// reset epoch stats
				for (int i = 0; i < EEG_CHANNEL_COUNT; i++) {
					epochStatsAlpha[i].reset();
					epochStatsTheta[i].reset();
					epochStatsBeta[i].reset();
				}
			}
		}
	}

	/**
	 * Calculates the theta/beta ratio and the mean crossover count
	 */
	private void calculateEegMetrics() {
		// The theta/beta ratio pools both channels. A zero beta sum gives infinity or NaN, and
		// this is not checked.
		double CL = (thetaPower[1] + thetaPower[0]) / (betaPower[1] + betaPower[0]);

		float med = 0;
		for (int i : crossover) {
			med += i;
		}
		// This is the mean crossover count over the channels, although the callback parameter is
		// named median.
		med /= crossover.length;

		if (eegMetricsCB != null) {
			eegMetricsCB.onEegMetrics(thetaPower[0], betaPower[0],  thetaPower[1], betaPower[1],  CL, med);
		}
	}

	private void calculateMedState(int eegChannel) {
		/** alpha/theta crossover detection */
		float alpha1 = (float) alphaPower[eegChannel]; // alpha value adjusted to the baseline below

		// The first BASELINE_SAMPLES_COUNT - 1 updates, counts 1 to 9, are summed for the
		// baseline, yet the sum is divided by 10.
		if (t_a_b_SampleCount[eegChannel] < BASELINE_SAMPLES_COUNT) {
			thetaAlphaMean[eegChannel][0] += thetaPower[eegChannel];
			thetaAlphaMean[eegChannel][1] += alphaPower[eegChannel];
		} else {
			// The baseline ratio theta/alpha is fixed once, at the tenth update. Later updates
			// reuse it until resetBaseline clears the counter.
			if (t_a_b_SampleCount[eegChannel] == BASELINE_SAMPLES_COUNT) {
				thetaAlphaMean[eegChannel][0] = thetaAlphaMean[eegChannel][0] / BASELINE_SAMPLES_COUNT;
				thetaAlphaMean[eegChannel][1] = (thetaAlphaMean[eegChannel][1] / BASELINE_SAMPLES_COUNT);
				tABaseline[eegChannel] = thetaAlphaMean[eegChannel][0] / (thetaAlphaMean[eegChannel][1]);
			}

			// Adjust alpha relative to baseline
			alpha1 = tABaseline[eegChannel] * alpha1;

			float diff = (float) (alpha1 - thetaPower[eegChannel]);
			// Only a change from negative to positive is counted, meaning alpha rises above theta.
			// The first diff after a reset compares against 0, so it never counts.
			if (diff > 0 && lastAlphaThetaDiff[eegChannel] < 0) { // a crossover has occurred
				crossover[eegChannel]++; // Count a crossing, alpha/theta
				if (eegMetricsCB != null) {
					eegMetricsCB.onAlphaThetaCrossovers(eegChannel, crossover[eegChannel]);
				}
			}

			lastAlphaThetaDiff[eegChannel] = diff;
		}

		// During the baseline phase the unadjusted alpha is reported.
		if (eegMetricsCB != null) {
			eegMetricsCB.thetaAlphaBetaValue(eegChannel, thetaPower[eegChannel], alpha1, betaPower[eegChannel]);
		}
	}

	/**
	 * Choose computation method
	 * @param useFilters true to use bandpass filters, false to use the Fourier transform
	 */
	public void setMethodUseFilters(boolean useFilters) {
		// Switching methods does not reset state. Calling resetSessionButNotBaseline afterwards
		// resets only the newly selected method's buffers.
		this.useFilters = useFilters;
	}

	/**
	 * Get the current method in use
	 * @return true when bandpass filters are used
	 */
	public boolean isUsingFilters() {
		return this.useFilters;
	}

	public interface EegMetricsCallback {
		void thetaAlphaBetaValue(int eegChannel, double thetaValue, double alphaValue, double betaValue);
		void onEegMetrics(double thetaLeft, double betaLeft, double thetaRight, double betaRight, double thetaBetaRatio, float median);
		void onAlphaThetaCrossovers(int eegChannel, int crossovers);
	}
}
