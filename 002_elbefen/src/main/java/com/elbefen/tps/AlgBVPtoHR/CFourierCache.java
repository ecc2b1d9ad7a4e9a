/*
 * Builds one shared table of cosine and sine values over a quarter turn and uses it both for an
 * in-place radix-2 complex FFT and for unpacking a packed real-input FFT result into per-bin power
 * or amplitude. GetExpTable fills the static table once, on first use. CExpTable walks that table
 * in fixed angle steps and rotates the values through four quadrants to give any multiple of 2π/N.
 * four1 and the Unpack methods each re-initialise the single iterator field mCExpTable, so they
 * share its state.
 */
package com.elbefen.tps.AlgBVPtoHR;

class CFourierCache {

    /**
     * MAX_FFT_SIZE is 2048 doubles of table, or 1024 cos/sin pairs; MAX_REFFT_SIZE of 4096 sets
     * the angle scale of CExpTable steps.
     */
    private final static int MAX_FFT_LG = 11;
    private final static int MAX_FFT_SIZE = (1 << MAX_FFT_LG);
    private final static int MAX_REFFT_LG = 1 + MAX_FFT_LG;
    protected final static int MAX_REFFT_SIZE = (1 << MAX_REFFT_LG);

    protected double square(double x) {
        return (x) * (x);
    }

    /**
     * Becomes nonzero once the static table is filled; it is unrelated to the N parameters of the
     * methods below.
     */
    private static int N = 0;
    private static double [] m_aRs = new double[MAX_FFT_SIZE];
    /**
     * Shared twiddle iterator; every user calls Init before reading it, so these constructor
     * arguments have no effect on results.
     */
    private CExpTable mCExpTable =  new CExpTable(1, 0, GetExpTable());

    /**
     * Fills m_aRs with pairs (cos θ, sin θ) for θ = πm/2048, m = 0 to 1023, covering [0, π/2). The
     * first loop writes m = 1 to 511, the middle pair is π/4, and the second loop writes m = 513
     * to 1023 by swapping the sine and cosine of the mirrored angle, since cos(π/2 - a) = sin a.
     * For example, pair 1023 holds (sin(π/2048), cos(π/2048)).
     */
    public static double[] GetExpTable() // generate the coefficients here.
    {
        if (CFourierCache.N == 0) {
            CFourierCache.N = MAX_REFFT_SIZE;

            int nKsIndex = 0;
            
            CFourierCache.m_aRs[nKsIndex++] = 1.0;
            CFourierCache.m_aRs[nKsIndex++] = 0.0;
            int i;
            for (i = 1; i < MAX_FFT_SIZE / 4; i++) {
                
                CFourierCache.m_aRs[nKsIndex++] = Math.cos(Math.PI * i / MAX_FFT_SIZE);
                
                CFourierCache.m_aRs[nKsIndex++] = Math.sin(Math.PI * i / MAX_FFT_SIZE);
            }
            
            CFourierCache.m_aRs[nKsIndex++] = Math.sqrt(1. / 2.);
            
            
            CFourierCache.m_aRs[nKsIndex++] = Math.sqrt(1. / 2.);
            // i is 512 after the first loop, so i-- starts at 511 and pair 513 mirrors pair 511.
            for (i--; i > 0; i--) {

                CFourierCache.m_aRs[nKsIndex++] = Math.sin(Math.PI * i / MAX_FFT_SIZE);

                CFourierCache.m_aRs[nKsIndex++] = Math.cos(Math.PI * i / MAX_FFT_SIZE);
            }
        }
   
        return m_aRs;
    }

    /**
     * Yields e^{±iθ} for θ = 2πk/N, k = 0, 1, 2 and so on. m_iExp is the even table index of the
     * angle within the current quarter turn, and the quadrant counters add multiples of π/2.
     */
    class CExpTable {
	protected double[] m_pTable;
	protected int m_nStep;
	protected int m_iExp;
	protected int m_iQuadrantRe;	// 0..3: [ +cos, -sin, -cos, +sin ]
	protected int m_iQuadrantIm;	// 0..3: [ +sin, +cos, -sin, -cos ]

        public CExpTable(int N, int isign) {
            this.Init(N, isign, GetExpTable());
        }

        public CExpTable(int N, int isign, double[] pTable) {

            this.Init(N, isign, pTable);
        }

        public void Init(int N, int isign, double[] pTable) {

            this.m_pTable = pTable;

            // The step in doubles is 8192/N, which is 4096/N pairs of π/2048, so each step
            // advances 2π/N; N = 256 steps 32 doubles, or π/128. Steps land exactly on the
            // quadrant edge only when N is a power of two of at least 4.
            this.m_nStep = (2 * MAX_REFFT_SIZE) / N;

            this.m_iExp = 0;

            this.m_iQuadrantRe = 0;

            // A negative sign starts Im two quadrants ahead, so Im reads -sin and the iterator
            // yields e^{-iθ}.
            this.m_iQuadrantIm = (isign < 0) ? 2 : 0;
        }

        public void PreIncrement() {


            // the table covers one quadrant; wrap into the next one
            if (MAX_FFT_SIZE <= (m_iExp += m_nStep)) {


                if (4 <= ++m_iQuadrantRe) {
                    m_iQuadrantRe = 0;
                }
                if (4 <= ++m_iQuadrantIm) {
                    m_iQuadrantIm = 0;
                }
                m_iExp = 0;
            }
        }

        /**
         * Returns cos(θ + qπ/2) for quadrant q; the table keeps sin θ one index after cos θ.
         */
        public double Re() {
            switch (m_iQuadrantRe) {
                case 0:
                    return m_pTable[m_iExp];
                case 1:
                    return -m_pTable[m_iExp + 1];
                case 2:
                    return -m_pTable[m_iExp];
                case 3:
                default:
                    return m_pTable[m_iExp + 1];
            }
        }

        public double Im() {
            switch (m_iQuadrantIm) {
                case 0:
                    return m_pTable[m_iExp + 1];
                case 1:
                    return m_pTable[m_iExp];
                case 2:
                    return -m_pTable[m_iExp + 1];
                case 3:
                default:
                    return -m_pTable[m_iExp];
            }
        }
    }

    
    class CCosTable extends CExpTable {

        public CCosTable(int N) {
            super(N, 1);
        }

        /**
         * Returns the cosine before stepping, so the first call gives 1.
         */
        public double Increment() {
            // get cos series for RFFT unpacking
            double cosVal = Re();
            super.PreIncrement();
            return cosVal;
        }
    }

    
    /**
     * In-place FFT of N complex points stored as interleaved re, im in pZs (2N doubles), where N
     * must be a power of two. isign sets the sign of the twiddle exponent, and no 1/N scaling is
     * applied.
     */
    void four1(double[] pZs, int N, int isign) {
        int i, j, k, L;

        // bit-reversal reordering of input data
        j = 0;
        // Steps j to the bit-reversed partner of i by carrying from the top bit, and swaps only
        // when i < j, so each pair is exchanged once; with N = 8, 1 pairs with 4 and 3 with 6.
        for (i = 1; i < (N - 1); i++) // Reorders real and imag ... numeric
        {
            k = N / 2;

            while (0 < k && k <= j) {
                j -= k;
                k >>= 1;
            }
            j += k;

            if (i < j) {
                double temp;
                temp = pZs[i*2 + 0];
                pZs[i*2 + 0] = pZs[j*2 + 0];
                pZs[j*2 + 0] = temp;

                temp = pZs[i*2 + 1];
                pZs[i*2 + 1] = pZs[j*2 + 1];
                pZs[j*2 + 1] = temp;
            }
        }
        // calculate FFT
        for (L = 1; L < N; L <<= 1) // Forward transform
        { // L = 2^(M-1); L < N; L = 2^M	

            // Each stage merges blocks of L points into blocks of 2L, using twiddles at angle πk/L
            // for k = 0 to L-1; oKs is the field itself, not a copy.
            CExpTable oKs = mCExpTable;


            oKs.Init(2 * L, isign, GetExpTable());

            for (k = 0; k < L; ++k) // Forward transform
            { // 0 <= k < 2^(M-1)				


                double Kre = oKs.Re();	// Re{K} = cos() or 1

                double Kim = oKs.Im();	// Im{K} = sin() or 0

                // Butterfly: T = Z[i+L]·K, then Z[i+L] = Z[i] - T and Z[i] = Z[i] + T, for every
                // block that contains offset k.
                for (i = k; i < N; i += L * 2) // Forward transform
                { // k <= i < N; i += 2^M		
                    
                    int nIndexZj = 2*(i + L);
                    double Tre = pZs[nIndexZj] * Kre - pZs[nIndexZj + 1] * Kim;

                    double Tim = pZs[nIndexZj + 1] * Kre + pZs[nIndexZj] * Kim;

                    int nIndexZi = 2 * i;
                    pZs[nIndexZj] = pZs[nIndexZi] - Tre;
                    pZs[nIndexZj + 1] = pZs[nIndexZi + 1] - Tim;

                    pZs[nIndexZi] += Tre;
                    pZs[nIndexZi + 1] += Tim;
                }
                oKs.PreIncrement();
            }
        }
    }


    void UnpackReFFT(double[] pZs, double[] pFs_re, double[] pFs_im, int N) {
    }

    void UnpackSpectrum(double[] pZs, double[] pSs, int N, int D) {
    }

    //////////////////////////////////////////////////////////////
    // Real input versions of Power/Magnitude functions:
    // unpack the packed complex FFT result into one value per
    // frequency bin.
    //
    // Bin 0 gets the DC term, pNq (if given) the Nyquist term.
    //////////////////////////////////////////////////////////////
    public void UnpackPower(double[] pZs, double[] pPs, int N, int D) {
        UnpackPower(pZs, pPs, N, D, null);
    }

    /**
     * Takes pZs as N/2 interleaved complex values of a packed real-input FFT and writes N/2 powers
     * to pPs. DC is ((Z0re + Z0im)/D1)^2 and Nyquist is ((Z0re - Z0im)/D1)^2. Each bin i combines
     * Z[i], its mirror Z[N/2 - i] and the twiddle for -2πi/N. The √2/(2·D1) factor, rather than
     * 1/(2·D1), doubles interior-bin power relative to DC.
     */
    public void UnpackPower(double[] pZs, double[] pPs, int N, int D1, double[] pNq) {
        // Zedge = { DC, Nyquist }
        double Fedge_re = pZs[0];
        double Fedge_im = pZs[1];
        int i, L;

        int j, k;

        L = N / 2; // Forward transform

        double OVER_D = 1.0 / D1;

        pPs[0] = square((Fedge_re + Fedge_im) * OVER_D); // DC
        if (null != pNq) {
            pNq[0] = square((Fedge_re - Fedge_im) * OVER_D); // Nyquist
        }

        CExpTable oKs = mCExpTable;
        // PreIncrement runs before each read, so bin i uses angle 2πi/N; with N = 256, bin 1 uses
        // π/128.
        oKs.Init(N, -1, GetExpTable());

        // k moves forward from Z[1] and j backward from Z[N/2-1], counted in doubles; with N = 256
        // they meet at k = j = 128 when i = 64.
        j = N;
        k = 0;

        double Kre, Kim, Dre, Dim;

        double OVER_SQRT2_D = Math.sqrt(2.0) / (2.0 * D1);


        for (i = 1; i < L; ++i) // Forward transform
        {
            oKs.PreIncrement();
            Kre = oKs.Re();
            Kim = oKs.Im();

            k += 2;
            j -= 2;

            Dre = (pZs[k + 0] - pZs[j + 0]); 
            Dim = (pZs[k + 1] + pZs[j + 1]);

            pPs[i] = square(OVER_SQRT2_D *(pZs[k + 0] + pZs[j + 0]) + OVER_SQRT2_D*(Dre*Kim + Dim*Kre)) + // REAL
                    square(OVER_SQRT2_D *(pZs[k + 1] - pZs[j + 1]) + OVER_SQRT2_D*(Dim*Kim - Dre*Kre)); // IMAGINARY
        }
    }

    public void UnpackAmplitude(double[] pZs, double[] pAs, int N, int D) {
        UnpackAmplitude(pZs, pAs, N, D, null);
    }

    /**
     * Same unpacking as UnpackPower, but writes the square root of each bin's power and absolute
     * values for DC and Nyquist.
     */
    public void UnpackAmplitude(double[] pZs, double[] pAs, int N, int D1, double[] pNq) {

        // Zedge = { DC, Nyquist }
        double Fedge_re = pZs[0];
        double Fedge_im = pZs[1];
        int i, L;

        int j, k;

        L = N / 2; // Forward transform
        
        double OVER_D = 1.0 / D1;

        pAs[0] = Math.abs(Fedge_re + Fedge_im) * OVER_D; // DC
        if (null != pNq) {
            pNq[0] = Math.abs(Fedge_re - Fedge_im) * OVER_D; // Nyquist
        }

        CExpTable oKs = mCExpTable;
        oKs.Init(N, -1, GetExpTable());

        j = N;
        k = 0;

        double Kre, Kim, Dre, Dim;

        double OVER_SQRT2_D = Math.sqrt(2.0) / (2.0 * D1);

        for (i = 1; i < L; ++i) // Forward transform
        {
            oKs.PreIncrement();
            Kre = oKs.Re();
            Kim = oKs.Im();

            k += 2;
            j -= 2;

            Dre = ( pZs[k + 0] - pZs[j + 0] );
            Dim = ( pZs[k + 1] + pZs[j + 1]);

            pAs[i] = Math.sqrt( square(OVER_SQRT2_D*(pZs[k + 0] + pZs[j + 0]) + OVER_SQRT2_D*(Dre*Kim + Dim*Kre)) + // REAL
                    square(OVER_SQRT2_D*(pZs[k + 1] - pZs[j + 1]) + OVER_SQRT2_D*(Dim*Kim - Dre*Kre) ) ); // IMAGINARY
        }

    }

 
}
