/*
 * Turns a stream of real samples into spectra using overlapping blocks. SetSize must be called
 * before any samples are added. It fixes the block length D and the hop K, rounds D up to the
 * power-of-two length N, builds the window and clears the buffers. Add appends samples to m_aXs
 * and keeps the running sum m_nSum until IsReady reports that a block is full. Each spectrum call
 * then runs Prologue, an inherited unpacking helper and Epilogue in that order. Epilogue drops the
 * K oldest samples, so the next block overlaps the last one by D-K samples.
 */
package com.elbefen.tps.AlgBVPtoHR;

public class Fourier extends CFourierCache
{
	public static final int FFT_WIN_RECTANGULAR = 0;
	public static final int FFT_WIN_HANNING = 1;
	public static final int FFT_WIN_HAMMING = 2;
	public static final int FFT_WIN_BLACKMAN = 3;			
	public static final int FFT_WIN_HAMMING_25_46 = 4;
	public static final int FFT_WIN_HAMMING_53856 = 5;
	
	public static final int COUNT_FFT_WINDOWS = 6;
	
	public Fourier()
	{
		Init(false, FFT_WIN_RECTANGULAR, false);
	}

	public Fourier(boolean bSubAvg)
	{
		Init(bSubAvg, FFT_WIN_RECTANGULAR, false);
	}

	public Fourier(boolean bSubAvg, int eWindow)
	{
		Init(bSubAvg, eWindow, false);
	}

	public Fourier(boolean bSubAvg, int eWindow, boolean bScaledWindow)
	{
		Init(bSubAvg, eWindow, bScaledWindow);
	}

	public void Init(boolean bSubAvg, int eWindow, boolean bScaledWindow)
	{
		// N and D start at 1, so the object only becomes usable after SetSize; Init does not reset
		// K.
		m_N = 1;
		m_D = 1;
		m_bSubAvg = bSubAvg;
		m_eWindow = eWindow;
		m_bScaledWindow = bScaledWindow;
		m_nSum = 0;
		m_iZs = 0;
		int i;		
		for(i = 0; i < 4096; i++)
		{
			m_aXs[i] =  0;
		}
		for(i = 0; i < 4096; i++)
		{
			m_aWs[i] = 0;
		}
		for(i = 0; i < 4096; i++)
		{
			m_aZs[i] =  0;
		}		
	}

	protected void getFour1(double[] pZs, int N,int isign)
	{
	 four1(pZs, N ,isign);
	}

	void SetSubAvg(boolean bSubAvg) { m_bSubAvg = bSubAvg; }

	void SetWindow(int eWindow, boolean bScaledWindow)
	{
		// Changes only take effect in m_aWs after SetSize runs again, since GetWindow is only
		// called from there.
		if ((m_eWindow != eWindow) || (m_bScaledWindow != bScaledWindow)) {
			m_eWindow = eWindow;
			m_bScaledWindow = bScaledWindow;
			m_N = 1;  // Force size recalculation and Window recalculation.
			m_D = 1;  // Force size recalculation and Window recalculation.
		}
	}

	public boolean SetSize(int D, int K)
	{
		// D is capped at 4096 because every buffer has that fixed length; K may be 0 (no hop) up
		// to D (no overlap).
		if ((D < 1) || (4096 < D)) return false;
		if ((K < 0) || (D < K)) return false;

		m_K = K;
		m_D = D;
		m_N = 1;
		// Example: D=1000 doubles N through 1,2,…,512 and stops at N=1024.
		while (m_N < m_D)
			m_N <<= 1;
		GetExpTable();  // Ensure these are all cached now.
		GetWindow();
		ClearBuffers();
		return true; 
	}

	int GetSize() { return m_D; }
	int GetLength() { return m_N; }
	/**
	 * With the mean subtracted, bin 0 carries nothing useful, so the first meaningful bin is 1.
	 */
	int GetMinBin() { return  m_bSubAvg ? 1: 0 ; }
	int GetMaxBin() { return GetMaxBin(false); }
	/**
	 * For N=1024 this gives 511, or 512 when the Nyquist bin is included.
	 */
	int GetMaxBin(boolean bNq) { return (m_N / 2 - (bNq ? 0: 1)); }
	/**
	 * Example: 64 Hz sampling with N=1024 gives 0.0625 Hz per bin.
	 */
	double GetHzPerBin(double nSamplingHz) { return (nSamplingHz / m_N); }
        
	/**
	 * The result is the constant term of each window formula in GetWindow, that is, the window's
	 * mean value.
	 */
	double GetCoherentGain()
	{
            switch (m_eWindow) 
            {
                case FFT_WIN_HANNING:   return 0.5;
                case FFT_WIN_HAMMING:   return 0.54;
                case FFT_WIN_BLACKMAN:  return 0.42;
                case FFT_WIN_HAMMING_25_46: return (0.25 / 0.46000000000000002);
                case FFT_WIN_HAMMING_53856: return ((double)53856 / (double)100000);
            }
	return 1; //FFT_WIN_RECTANGULAR;
	}

	double GetCoherentPowerGain()
	{
	return square(GetCoherentGain());
	}

	double GetIncoherentPowerGain()
	{
	return (GetCoherentPowerGain() * GetEquivalentNoiseBandwidth());
	}

	/**
	 * Hamming-type cases follow 1 + 0.5*(b/a)^2 bins, where a and b are the constant and cosine
	 * coefficients; 0.84 is (1-a)/a for a=0.25/0.46.
	 */
	double GetEquivalentNoiseBandwidth()
	{
            switch (m_eWindow) 
            {
                case FFT_WIN_HANNING:   return 1.5;
                case FFT_WIN_HAMMING:   return 1.36;
                case FFT_WIN_BLACKMAN:  return 1.73;
                case FFT_WIN_HAMMING_25_46: return (1 + (0.5*square(0.8400000000000001)));
                case FFT_WIN_HAMMING_53856: return (1 + (0.5*square((double)46144/(double)53856)));
            }
	return 1; //FFT_WIN_RECTANGULAR;
	}
        
        public void ClearBuffers() { m_nSum = 0; m_iZs = 0; }

	/**
	 * Writes at m_iZs and advances it; callers must stop adding once IsReady is true until a
	 * spectrum call has consumed the block.
	 */
	public void Add(double X)
	{
		m_nSum += (m_aXs[m_iZs++] = X);
	}
        
	public boolean IsReady()
	{
	 // Stays true after a transform when K is 0, because Epilogue then removes no samples.
	 if ( m_D <= m_iZs) return true; 
         return false;
	}

	public void ReFFT(double[] pFs_re, double[] pFs_im)
	{
	Prologue();
	UnpackReFFT(m_aZs, pFs_re, pFs_im, m_N);
	Epilogue();
	}

	public void Power(double[] pPs, double[] pNq)
	{
	Prologue();
	UnpackPower(m_aZs, pPs, m_N, m_D, pNq);
	Epilogue();
	}

	public void Power(double[] pPs) { Power(pPs, null); }

	public void Amplitude(double[] pAs, double[] pNq)
	{
	Prologue();
	UnpackAmplitude(m_aZs, pAs, m_N, m_D, pNq);
	Epilogue();
	}

	public void Amplitude(double[] pAs) {Amplitude(pAs, null); }

public void Spectrum(double[] pSs)
{
Prologue();
UnpackSpectrum(m_aZs, pSs, m_N, m_D);
Epilogue();
}

	private double[] m_aXs = new double[4096];  // Buffer of samples.
	private double[] m_aWs = new double[4096];  // Buffer of window values.
	private double[] m_aZs = new double[4096];  // Buffer of 2D samples or spectrum.
    private int m_N;
    private int m_D;
    private boolean m_bSubAvg;
    private int m_eWindow;
    private boolean  m_bScaledWindow;
    private  double    m_nSum;
    private  int m_iZs;
    private  int m_K;


	void GetWindow()
	{
		// For a rectangular window m_aWs stays all zero, and Prologue skips the multiply in that
		// case.
		if (m_eWindow == FFT_WIN_RECTANGULAR) return;


		// Scaling by the inverse coherent gain makes the window's mean 1, for example doubling the
		// Hanning window.
		double nScale = (m_bScaledWindow) ? (1 / GetCoherentGain()) : 1;

		for (int i = 0; i < m_D; i++)
		{
			// The denominator is D rather than D-1, so index D/2 reaches the peak and the formula
			// repeats with period D.
			double cosk = Math.cos(2 * Math.PI * i / m_D);
                        switch (m_eWindow) 
                        {
                            case FFT_WIN_HANNING:
                                m_aWs[i] = nScale *  (0.5 - (0.5 * cosk));  break;
                            case FFT_WIN_HAMMING:
                                m_aWs[i] = nScale *  (0.54 - (0.46 * cosk)); break;
                            case FFT_WIN_BLACKMAN:
                                // See http://en.wikipedia.org/wiki/Window_function: then look at Table
                                // and Figure titled Summary of popular window functions.
                                // Blackman with alpha = 0.16, expanded in powers of cos.
                                m_aWs[i] = nScale * (0.34 +  cosk*(0.16*cosk - 0.5)); break;
                            case FFT_WIN_HAMMING_25_46: 
                                m_aWs[i] = nScale * (0.25 / 0.46000000000000002 - (1 - (0.25 / 0.46000000000000002))* cosk); break;
                            case FFT_WIN_HAMMING_53856:
                                m_aWs[i] = nScale * ((double)53856 / (double)100000 -((double)46144 / (double)100000) * cosk); break;
                            default:
                                m_aWs[i] =  1;  break;
                       }		
		}
	}

void Prologue()
	{
		// The work buffer m_aZs is transformed in place, so m_aXs keeps the raw samples for the
		// next overlapping block.
		System.arraycopy(m_aXs, 0, m_aZs, 0, m_D); // Typically only using Re part in four1().

		// Adjust sample X for avg value.
		if (m_bSubAvg) {
			int i;
			// Keep m_nSum as the running sum; Epilogue() subtracts raw samples from it.
			double nAvg = m_nSum / m_D;
			for (i = 0; i < m_D; i++) {
				m_aZs[i] -= nAvg;
			}
		}

		// Apply window function.
		if (m_eWindow != FFT_WIN_RECTANGULAR) {
			int i;
			// The window is applied after the mean is removed, so the DC offset is not shaped by
			// the window.
			for (i = 0; i < m_D; i++) {
				m_aZs[i] *= m_aWs[i];
			}
		}

		// Zero-pad windowed data.
		if (m_D < m_N) {
			int i;
			// N-D zeros fill the tail (24 for D=1000), and four1 is then called with m_N/2 and
			// sign -1 on the whole buffer.
			for (i = m_D; i < m_N; i++) {
				m_aZs[i] = 0;
			}
		}


		// Do it.
		four1(m_aZs, m_N / 2,-1);
                 
	}
void Epilogue()
	{

		// Drop the K oldest samples and shift the rest to the front.
		if (m_K > 0) {
			// The running sum is reduced before the shift, while the K oldest samples are still at
			// the front.
			for (int i = 0; i < m_K; ++i) {
				m_nSum -= m_aXs[i];
			}
		}

		// When K equals D, every sample is dropped and nothing needs to be moved.
		if (m_K < m_D) {
			System.arraycopy(m_aXs, m_K, m_aXs, 0, m_D - m_K);
		}
		// This leaves D-K samples, so IsReady needs K more calls to Add.
		m_iZs -= m_K;
	}

}
