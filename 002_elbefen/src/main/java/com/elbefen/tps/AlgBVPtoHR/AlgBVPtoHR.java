/*
 * Turns a sampled waveform into a beat rate and into frequency-band measures of how the beat
 * interval varies. HR_Init stores the sample rate and derives the smoothing constants, and
 * HR_Process is then called once per sample. Each sample passes through a two-pole band-pass
 * filter, a clamped peak tracker and a beat validator, and each accepted beat updates the
 * corrected rate and may fire the heart rate callback. Every 75 samples the current beat interval
 * is added to a Fourier buffer, whose power spectrum is summed into three bands, turned into
 * percentages and sent to the metrics callback. HR_GetOutput reads the latest state by output
 * code.
 */
package com.elbefen.tps.AlgBVPtoHR;

import java.util.Random;

public class AlgBVPtoHR {
    /**
     * Filter coefficients read by Eval: index 0 scales the input, 1 and 3 are the z^-1 and z^-2
     * feed-forward taps relative to that gain, and 2 and 4 are the z^-1 and z^-2 feedback taps.
     * With the constructor's values the numerator is 1 - z^-2, which has zeros at DC and at half
     * the sample rate, so only a band passes.
     */
    private double [] g_aCoeffs = new double[5];
    
    //////////////////////////////////////////////////////////////
    //	processing output types                     
    //////////////////////////////////////////////////////////////
    public final static int BEATS_PER_SECOND        = 0;
    public final static int LAST_FACTOR             = 1;
    public final static int UNCORRECTED_BPS         = 2;
    public final static int FILTERED_BPS_ESTIMATOR  = 3;
    public final static int BEAT_DETECTION          = 4;
    public final static int PEAK_VALUE              = 5;
    public final static int BPF_VALUE               = 6;
    public final static int FILT_PEAK_VALUE         = 7;
    public final static int BPF_LIMIT_VALUE         = 8;
    public final static int BEAT_INFO               = 9;
    public final static int VLF_POWER               = 10;
    public final static int LF_POWER                = 11;
    public final static int HF_POWER                = 12;
    public final static int LF_HF_RATIO             = 13; /* unitless ratio */
    public final static int BEATS_PER_MINUTE        = 20;
    /**
     * Codes from FFT_OUT_OFFSET up to FFT_OUT_OFFSET+127 select power bins 0 to 127, so code 105
     * returns bin 5.
     */
    public final static int FFT_OUT_OFFSET          = 100; 
    
    private final static int MAX_MISSING_BEATS      = 6; /* largest correction factor tried for missed beats */
    /**
     * Candidates faster than 200/60 ≈ 3.33 beats per second are not counted even as raw beats.
     */
    private final static int maxBPM                 = 200;
    
    /**
     * Values of m_beatDetection; the BEAT_INFO output maps them to 0, -1 or the missed-beat
     * factor.
     */
    private final static int NoBeat                 = 0;
    private final static int RawBeat                = 1;
    private final static int ValidBeat              = 2;
    
    private int m_beatDetection; // state. 2 = beat, 1 = raw beat, 0 = none
    
    /**
     * Each alpha set by HR_Init is exp(-rate/inpRate), so a value closer to 1 smooths more slowly.
     */
    private double m_bvpRMSFilterAlpha; 
    private double m_bvpMS; // smoothed magnitude of the filtered BVP signal
    private double m_pkdetRisingAlpha; // variables for peak detection
    private double m_pkdetFallingAlpha; // variables for peak detection. alphas and smoothed out variables used in filter equation below
    private double m_peak;
    private double m_beatDetFilterAlpha; 
    /**
     * Long-run average of raw beats per second, starting at 1.25 after a reset.
     */
    private double m_filterBPSEstimator;
    private double m_save_hpf; // variable used to return value
    private double m_save_hpf_limit; // variable is needed to return value for limited HPF signal
    
    /**
     * Dividing the sample rate by this count gives the candidate rate.
     */
    private int m_sinceLastBeat; // counters
    
    private boolean m_firstPass;
    private boolean m_firstHRV;
    
    private double m_uncorrectedbps; // rate estimations
    private double m_bps;
    private double m_outBps;
    /**
     * Half-width of the acceptance band around m_filterBPSEstimator, as a fraction of it; starts
     * at 0.5 and shrinks toward 0.2.
     */
    private double m_tolerance; 
    private boolean m_rising; // flags used in peak detection logic
    /**
     * Set by HR_Reset so the next HR_Process primes the filter with its own sample.
     */
    private boolean m_bReset;
    private int m_lastFactor;
    
    private int m_nInpRate; // input sample rate
    /**
     * One interval enters the spectrum buffer every 75 input samples, so bin i lies at
     * i*inpRate/(75*256) Hz; at an input rate of 256 that is 1/75 ≈ 0.0133 Hz per bin.
     */
    private final static int FFT_INPUT_DECIMATION = 75;
    private final static int FFT_RUN_RATE_DIVISOR = 1;
    private final static int FFT_SIZE = 256;
 
    /**
     * Counts down by FFT_RUN_RATE_DIVISOR per sample; only an exact zero triggers a spectrum
     * input.
     */
    private double m_FFT_in_dec_counter;
    private double [] m_FFT_Output = new double[FFT_SIZE/2];
    
    /**
     * After a spectrum update with nonzero HF power these are overwritten with percentages of
     * their sum, so the power outputs return percentages from then on.
     */
    double m_VLF = 0;
    double m_LF = 0;
    double m_HF = 0;
    double m_LFHFratio = 0;
    double m_pctVLF = 0; 
    double m_pctLF = 0;
    double m_pctHF = 0;
    
    /**
     * Band bin ranges: VLF 1-2, LF 3-9, HF 10-25 inclusive; bin 0, the mean interval, is left out.
     */
    private final static int FIRST_VLF_INDEX = 1;
    private final static int FIRST_LF_INDEX = 3;
    private final static int FIRST_HF_INDEX = 10;
    private final static int LAST_HF_INDEX = 25;
    
    private HeartRateCallback m_HR_CB;
    private HRVMetricsCallback m_HRV_MetricsCB;
    
    
    
    
    private Fourier m_Fourier;
    
    
   
    
    private final static int  iOrder = 2;
    private double [] g_aZ1 = new double[iOrder/2];
    private double [] g_aZ2 = new double[iOrder/2];
    
    /**
     * Zeroes both delay elements so the next Eval starts from rest.
     */
    void Reset()
    {
        int i;
        for(i = 0; i< iOrder/2; ++i)
        {
            g_aZ2[i] = 0;
            g_aZ1[i] = g_aZ2[i];
        }
    }

    
    /**
     * Runs one sample through the section in transposed form: the output is the scaled input plus
     * the first delay, and then both delays are refreshed from the scaled input and the output.
     * Expanded with the constructor's coefficients this is z[n] = c0(x[n] - x[n-2]) + 1.937 z[n-1]
     * - 0.939 z[n-2], so a constant input settles to zero output.
     */
    double Eval(double x) {
        int nCoeffIndex = 0;
        int aZ1Index = 0;
        int aZ2Index = 0;
        
        double y = g_aCoeffs[nCoeffIndex++] * x;
        double z = y;
        
        for (int s = 0; s < iOrder / 2; s++) {
            z += g_aZ1[aZ1Index];
            g_aZ1[aZ1Index] = g_aCoeffs[nCoeffIndex++] * y + g_aZ2[aZ2Index];
            g_aZ1[aZ1Index++] += g_aCoeffs[nCoeffIndex++] * z;
            g_aZ2[aZ2Index] = g_aCoeffs[nCoeffIndex++] * y;
            g_aZ2[aZ2Index++] += g_aCoeffs[nCoeffIndex++] * z;
            y = z;
        }
        return z;
    }

    // No arg constructor:
    public AlgBVPtoHR () {
        
        m_VLF = 0.f;
        m_LF = 0.f;
        m_HF = 0.f;
        m_LFHFratio = 0.f;
        m_pctVLF = 0.f; 
        m_pctLF = 0.f;
        m_pctHF = 0.f;
        
        g_aCoeffs[0] = 0.0318081218318697;
        g_aCoeffs[1] = 0.;
        g_aCoeffs[2] = 1.93736105877685;
        g_aCoeffs[3] = -1.0;
        g_aCoeffs[4] = -0.939062505817492;

        m_Fourier = new Fourier();
        // setting the callback receivers to null initially
        m_HR_CB = null;
        m_HRV_MetricsCB = null;
        
        // HR_Init must still be called before HR_Process: until then the sample rate and every
        // smoothing alpha are zero.
        HR_Reset();
    }

        
    /**
     * Both receivers are optional; HR_Process skips a null one.
     */
    public void registerHR_Callback( HeartRateCallback parent ) {
        m_HR_CB = parent;
    }
    public void registerHRV_MetricsCallback( HRVMetricsCallback parent ) {
        m_HRV_MetricsCB = parent;
    }

    /**
     * Turns a decay rate already divided by the sample rate into a weight: for example, 28.16/256
     * gives exp(-0.11) ≈ 0.896 and 0.768/256 gives about 0.997.
     */
    private double makeAlpha (double x) // time constant in the form of a filter alpha
    {
        return Math.exp(-x);
    }

    
    /**
     * One step of an exponential moving average, in which alpha is the weight kept from the old
     * state; a NaN state is replaced by the sample, so that step returns the sample itself.
     */
    private double iirlpf (double state, double sample, double alpha)
    {
        
        if(Double.isNaN(state)) state = sample;
        
        return (state * alpha) + (sample * (1.f - alpha));
    }
    
    /**
     * Reads state without changing it and returns NaN for unknown codes. The BEATS_PER_SECOND and
     * BEATS_PER_MINUTE outputs stay NaN until the second validated beat after a reset.
     */
    public double HR_GetOutput(int outputType) {
        double rval; 
        switch (outputType) {
            case BEATS_PER_SECOND:
                rval = m_outBps;
                break;
            case LAST_FACTOR:
                rval = m_lastFactor;
                break;
            case UNCORRECTED_BPS:
                rval = m_uncorrectedbps;
                break;
            case FILTERED_BPS_ESTIMATOR:
                rval = m_filterBPSEstimator;
                break;
            case BEAT_DETECTION:
                rval = m_beatDetection;
                break;
            case PEAK_VALUE:
                rval = m_peak;
                break;
            case BPF_VALUE:
                rval = m_save_hpf;
                break;
            case FILT_PEAK_VALUE:
                rval = m_bvpMS;
                break;
            case BPF_LIMIT_VALUE:
                rval = m_save_hpf_limit;
                break;
            case BEAT_INFO:
                // -1 marks a beat that passed only the rate ceiling, a positive value is the
                // factor of a validated beat, and 0 means no beat on the last sample.
                if (m_beatDetection == RawBeat) {
                    rval = -1.0f;
                } else if (m_beatDetection == ValidBeat) {
                    rval = m_lastFactor;
                } else {
                    rval = 0.0f;
                }
                break;
            case VLF_POWER:
                rval = m_VLF;
                break;
            case LF_POWER:
                rval = m_LF;
                break;
            case HF_POWER:
                rval = m_HF;
                break;
            case LF_HF_RATIO:
                rval = m_LFHFratio;
                break;
            case BEATS_PER_MINUTE:
                rval = m_outBps * 60.0f;
                break;
            default:
                // Spectrum bins read as zero until the first spectrum after construction, because
                // HR_Reset does not clear them.
                if ((outputType >= FFT_OUT_OFFSET) && (outputType < (FFT_OUT_OFFSET + (FFT_SIZE / 2)))) {
                    rval = m_FFT_Output[outputType - FFT_OUT_OFFSET];
                } else {
                    rval = Double.NaN;
                }
        }
        return rval;
    }

    
    /**
     * Stores the rate, converts each per-second decay rate into a per-sample alpha, sizes the
     * spectrum to 256 points and then resets all detection state.
     */
    public void HR_Init(int inpRate) {
        
        m_nInpRate = inpRate;
        
        m_pkdetRisingAlpha = makeAlpha(28.16 / m_nInpRate);
        m_pkdetFallingAlpha = makeAlpha(0.768 / m_nInpRate);
        m_beatDetFilterAlpha = makeAlpha(0.0256 / m_nInpRate);
        m_bvpRMSFilterAlpha = makeAlpha(0.25 / m_nInpRate);
        
        m_Fourier.SetSize(FFT_SIZE, FFT_RUN_RATE_DIVISOR);  // (256, 1)
        
        HR_Reset();
    }

    public void HR_Reset() { // Reset values used in data collection
        // These two flags make HR_Process discard the first validated rate and pad the spectrum
        // buffer on its first input.
        m_firstHRV = true;
        m_firstPass = true;
        m_sinceLastBeat = 0;
        m_peak = 0.0;
        m_bps = 1.0;
        m_uncorrectedbps = 1.0;
        m_outBps = Double.NaN;
        m_rising = true;
        m_lastFactor = 1;
        
        m_bvpMS = 0.01;
        m_filterBPSEstimator = 1.25; // 75 bpm initial guess
        
        Reset(); // reset of dc blocking IIR filter
        m_bReset = true;
        
        // Restarts the countdown, so the first spectrum input comes 75 samples after a reset.
        m_FFT_in_dec_counter = FFT_INPUT_DECIMATION;
        m_tolerance = 1 / 2.f; 
        
        m_Fourier.ClearBuffers();
    }

    
    /**
     * Consumes one sample and returns the filtered value clamped to 2.5 times its smoothed
     * magnitude; m_beatDetection describes only this sample.
     */
    public double HR_Process(double x) {
        //declaring and initializing useful variables to be used moving forward
        m_beatDetection = NoBeat;
        boolean rawBPMdet = false;
        boolean validatedBPMdet = false;
        double newbps = 0.0;
        
        if (m_bReset) { // settle the filter on the first sample
            int y;
            // Feeding the first sample 1201 times settles the filter state at that level, so the
            // jump from rest to the first value is not taken as a beat.
            for (y = 0; y <= 5 * 60 * 4; y++)
                Eval(x);
            m_bReset = false;
        }
        
        double hpf = Eval(x);
        // This smoothed magnitude sets the clamp level, so one large spike cannot lift the peak
        // tracker far above normal beats.
        m_bvpMS = iirlpf(m_bvpMS, Math.abs(hpf), m_bvpRMSFilterAlpha);
        //sinceLastBeat counts samples since the last validated beat. it is reset later 
        m_sinceLastBeat++;
        //The center of BVP signal is zero so beats will swing positive and negative but are most pronounced positive
        double threshold = 2.5 * m_bvpMS;
        m_save_hpf = hpf;
        if (hpf > threshold) hpf = threshold;
        m_save_hpf_limit = hpf;
        if (hpf > m_peak) { //m_peak is a peak detect circuit based on exponential decay
            // The peak moves only part of the way toward a higher sample, so consecutive rises
            // keep m_rising true; a candidate appears only on the first rise after a falling
            // sample.
            m_peak = iirlpf(m_peak, hpf, m_pkdetRisingAlpha);
            if (!m_rising) { //rising and not rising flags used to figure out peak
                double bps = m_nInpRate; //sample rate
                bps /= m_sinceLastBeat;  // estimate beats/ second based on time difference
                if (bps <= maxBPM / 60.) { //reject rates above maxBPM
                    
                    rawBPMdet = true;
                    m_beatDetection = RawBeat;
                    
                    // A candidate is validated unless it is more than 20% faster than the larger
                    // of the long-run estimate and the last corrected rate; with both at 1.25,
                    // rates up to 1.5 pass. Slower candidates pass and are corrected below.
                    if (bps <= Math.max(m_filterBPSEstimator, m_bps) * 1.2) {
                        validatedBPMdet = true;
                        m_beatDetection = ValidBeat;
                        newbps = bps;
                        // Only validated beats restart the count, so a rejected fast candidate
                        // lengthens the next measured interval.
                        m_sinceLastBeat = 0;
                    }
                }
            }
            m_rising = true;
        } else {
            m_peak = iirlpf(m_peak, hpf, m_pkdetFallingAlpha);
            m_rising = false;
        }

        //smooths raw beat detections into a rate estimator
        m_filterBPSEstimator = iirlpf(m_filterBPSEstimator,
                        rawBPMdet ? m_nInpRate : 0,
                        m_beatDetFilterAlpha);

        // The estimator just updated averages a signal that equals the sample rate on raw-beat
        // samples and 0 elsewhere, so its mean works out to raw beats per second at any input
        // rate.
        if (validatedBPMdet) {
            m_uncorrectedbps = newbps;
            int factor = 1;
            double lowestChange = Double.MAX_VALUE;
            // search for a good factor in case of missed beats
            int i;
            // Tries multiples 1 to 6 of the measured rate and keeps the one closest to the
            // previous corrected rate among those inside the estimator band; if none fits, the
            // factor stays 1. With a measured rate of 0.6, a previous rate of 1.2, an estimator of
            // 1.2 and a tolerance of 0.5: x1 is 0.6 off, not strictly inside the band; x2 gives
            // 1.2 with zero change; x3 changes more, so the factor is 2.
            for (i = 1; i <= MAX_MISSING_BEATS; ++i) {
                double correctedEstimate = newbps * i;
                double change = Math.abs(correctedEstimate - m_bps);
                if (change < lowestChange && 
                        Math.abs(correctedEstimate - m_filterBPSEstimator) < m_filterBPSEstimator * m_tolerance) {
                    // BPS within tolerance band?
                    factor = i;
                    lowestChange = change;
                }
            }
            
            // This argument order yields tolerance*0.95 + 0.01, so each validated beat moves the
            // tolerance 5% of the way to 0.2: 0.5 becomes 0.485, then about 0.471.
            m_tolerance = iirlpf(1 / 5.0, m_tolerance, 1 / 20.0);

            m_bps = newbps * factor; 
            m_lastFactor = factor; 

            // The callback gets the corrected rate in beats per minute, including the first one
            // that m_outBps discards.
            if (m_HR_CB != null) {
                m_HR_CB.onHeartRateData(m_bps * 60.0);
            }
            //output will be bogus if bps missing, just discard first value
            if (m_firstPass) {
                m_outBps = Double.NaN;
                m_firstPass = false;
            } else
                m_outBps = m_bps;
        }
        // Every 75th sample adds one interval, giving the spectrum buffer a sample period of
        // 75/inpRate seconds; before the first validated beat the interval is 1.0 s because m_bps
        // starts at 1.
        if (0 == (m_FFT_in_dec_counter -= FFT_RUN_RATE_DIVISOR)) {
            m_FFT_in_dec_counter = FFT_INPUT_DECIMATION;
            
            m_Fourier.Add(1.0 / m_bps); // adds the current beat interval in seconds
            
            // Runs once per reset and pads the buffer until the Fourier object reports ready, so
            // the check below succeeds at once.
            if (m_firstHRV ) {
                m_firstHRV = false;
                fillFFTTableWithRandom();
            }
            if (m_Fourier.IsReady()) {
                m_Fourier.Power(m_FFT_Output);

                

                m_VLF = 0;
                for (int i = FIRST_VLF_INDEX; i < FIRST_LF_INDEX; ++i) {
                    m_VLF += m_FFT_Output[i];
                }

                m_LF = 0;
                for (int i = FIRST_LF_INDEX; i < FIRST_HF_INDEX; ++i) { // LF_POWER
                    m_LF += m_FFT_Output[i];
                }

                m_HF = 0;
                for (int i = FIRST_HF_INDEX; i <= LAST_HF_INDEX; i ++) { // HF_POWER
                    m_HF += m_FFT_Output[i];
                }

                // When HF sums to zero, the ratio and percentages keep their old values, and m_VLF
                // and m_LF hold raw sums.
                if (0.f != m_HF) { // avoid division by zero
                    // The ratio uses the raw sums, before the scaling below.
                    m_LFHFratio = m_LF / m_HF;
                    
                    double total = 0;
                    total = m_VLF + m_LF + m_HF;

                    if (0.f != total) {
                        // Rescales the bands so they add up to 100; sums of 2, 3 and 5 become 20,
                        // 30 and 50.
                        m_VLF *= (100.f / total);
                        m_LF *= (100.f / total);
                        m_HF *= (100.f / total);

                        m_pctVLF = m_VLF;
                        m_pctLF = m_LF;
                        m_pctHF = m_HF;

                        if (m_HRV_MetricsCB !=null)
                            m_HRV_MetricsCB.onHRVMetrics(m_pctVLF, m_pctLF, m_pctHF);
                        
                    }
                }
            }
        }
        // The same value as the BPF_LIMIT_VALUE output.
        return hpf;
    }
    
    /**
     * Adds intervals drawn uniformly between about 0.857 and 1.0 seconds until the Fourier object
     * reports ready; the generator is unseeded, so the padding differs between runs.
     */
    private void fillFFTTableWithRandom() {
        //Need to fill table here so FFT will calculate properly
        Random rn = new Random();

        while (!m_Fourier.IsReady()) {
            double randomNum = rn.nextFloat();
            randomNum *= 10;  //60 - 70 bpm | range of 10
            randomNum += 60;

            randomNum = 60 / randomNum; // beat interval in seconds, as the real samples
            m_Fourier.Add(randomNum);
        }
    }

}
