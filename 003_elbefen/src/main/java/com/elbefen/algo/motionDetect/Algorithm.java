package com.elbefen.algo.motionDetect;

/**
 * Turns raw accelerometer counts into a motion magnitude with a gravity offset removed, then runs
 * a START/QUIET/MOVE/SPIKE state machine on it.
 */
public class Algorithm
{	
	private static final int AXIS_COUNT = 3;
	
	private static final float DEFAULT_ALPHA = 0.9f;
	
	private static final float SENSITIVITY_MEDIUM = 0.2f;
	
	private static final float ACC_RATE = 75;
	
	private static final int ACC_ALL_ZERO_COUNT = 10; // Number of consecutive all-zero X/Y/Z samples after which the ACC_Z state is reported
	
	private double m_flastMotionValue;
	
	private double m_nAlpha;		// parameter: zero to one
	private boolean m_bReset;
	private double m_vOffset[];		// internal: current offset
	
	private boolean USE_SENSITIVITY;	// includes use of sensitivity spread
	private boolean INCLUDE_SPIKES;		// includes use of spike detection
	
	private int COUNTS_PER_G;
	
	public double getLastMotionValue() {return m_flastMotionValue;}
	
	private int m_AccAllZeroCount;
	
	protected MotionDetectCallbacks mParent;
	
	public Algorithm(MotionDetectCallbacks parent, int countsPerG, double alpha, double sensitivity, float acceRate, 
			         boolean includeSpikes, boolean useSensitivity)
	{
		mParent = parent;
		
		m_vOffset = new double[AXIS_COUNT];
		
		USE_SENSITIVITY = useSensitivity;
		INCLUDE_SPIKES = includeSpikes;
		
		COUNTS_PER_G = countsPerG;	
		
		// Alpha is clamped to 0..1; the rate argument is not used here.
		ResetA(alpha, 0);
		ResetB(sensitivity, acceRate);

	}

	public STATES processXYZ(int xC, int yC, int zC)
	{
        // Only consecutive all-zero samples count: a non-zero sample clears the count.
        if (xC == 0 && yC == 0 && zC == 0)
        {
           m_AccAllZeroCount++;

           if (m_AccAllZeroCount >= ACC_ALL_ZERO_COUNT)
           {
        	   SetStateAndThrow(STATES.ACC_Z);
           }
        }
        else
        {
           m_AccAllZeroCount = 0;
        }
        
        // Once ACC_Z is reached it sticks: nothing in this class leaves it, so every later sample
        // returns ACC_Z with no motion computed.
        if (m_eState == STATES.ACC_Z)
        	return (m_eState);

		// Floating-point division keeps fractions of a g; with COUNTS_PER_G of 128, 100 counts
		// gives 0.78.
		float gX = (float)xC / COUNTS_PER_G;
		float gY = (float)yC / COUNTS_PER_G;
		float gZ = (float)zC / COUNTS_PER_G;
		
		return (Detect(Motion(gX, gY, gZ)));
	}
	
	private double Modulus(double nX, double nY, double nZ)
	{
		// Side effect: records every modulus computed, so after Motion returns this holds the
		// offset-removed magnitude.
		m_flastMotionValue =  Math.sqrt((nX * nX) + (nY * nY) + (nZ * nZ));
		
		return m_flastMotionValue;
	}
	
	private void ResetA(double nA, float t_rate)
	{
		m_nAlpha = nA;
		if ( m_nAlpha < 0.0 ) m_nAlpha = 0.0;
		if (   1.0 < m_nAlpha ) m_nAlpha = 1.0;
		
		m_bReset = true;
	}
	
	public double Motion(float gX, float gY, float gZ)
	{		
		// The first sample after a reset seeds the offset with the unit direction of the reading
		// instead of blending it in.
		if (m_bReset)
		{
			m_bReset = false;		// first call simply resets offset
			
			double nModulus = Modulus(gX, gY, gZ);
			
			// Avoid the divide by zero condition...
			if (nModulus < 1.0)
			{
				nModulus = 1.0;
			}
			
			m_vOffset[0] = gX/nModulus;
			m_vOffset[1] = gY/nModulus;
			m_vOffset[2] = gZ/nModulus;
		}
		else
		{		
			// Exponential smoothing: with alpha 0.9 the offset moves 10% toward each new sample;
			// alpha 1 freezes it and alpha 0 tracks the input exactly.
			m_vOffset[0] = m_nAlpha*m_vOffset[0] + (1.0-m_nAlpha)*gX;
			m_vOffset[1] = m_nAlpha*m_vOffset[1] + (1.0-m_nAlpha)*gY;
			m_vOffset[2] = m_nAlpha*m_vOffset[2] + (1.0-m_nAlpha)*gZ;
		}
		
		double gX2 = gX - m_vOffset[0];
		double gY2 = gY - m_vOffset[1];
		double gZ2 = gZ - m_vOffset[2];

		return Modulus(gX2, gY2, gZ2);
	}
	
	
	private static double NOISE_G()    { return 0.08;   }
	
	private static double FORCE_G()    { return 0.5;    }
	
	private static double SPIKE_R()    { return 3.0;    }
	
	private static double DELAY_S()    { return 0.2;    }
	
	public enum STATES
	{
		ACC_Z,
		START,
		QUIET,
		MOVE,
		SPIKE
	}
	
	double  m_nQuiet;
	int     m_dtQuiet;
	
	double  m_nMove;
	int     m_dtMove;
	
	double  m_nSpike;
	
	STATES     m_eState;
	
	void ResetB(double userSensitivity, float nSFAcceleratorRate)
	{
		double nSensitivity = userSensitivity;
		if (USE_SENSITIVITY)
		{
			if ( nSensitivity < 0.0 ) nSensitivity = 0.0;
			if (   1.0 < nSensitivity ) nSensitivity = 1.0;
		}

		m_nQuiet  =                        NOISE_G();
		// Both hold times are samples over DELAY_S rounded to nearest; at 75 Hz that is (int)(15 +
		// 0.5) = 15 samples.
		m_dtQuiet = (int)(nSFAcceleratorRate * DELAY_S() + 0.5);
		
		if (USE_SENSITIVITY)
		{
			// Sensitivity 1 puts the move threshold at the noise floor 0.08 g, and 0 puts it at
			// 0.5 g; 0.2 gives 0.08 + 0.8 * 0.42 = 0.416 g.
			m_nMove = m_nQuiet
					 + (1.0 - nSensitivity)*(FORCE_G() - m_nQuiet);
		}
		else
		{
			// Without sensitivity spread the value is an absolute g threshold, never below the
			// noise floor.
			m_nMove = (userSensitivity < m_nQuiet)? m_nQuiet : userSensitivity;
		}
		
		m_dtMove  = (int)(nSFAcceleratorRate * DELAY_S() + 0.5);
		
		// A spike needs a peak three times the move threshold.
		m_nSpike = SPIKE_R()*m_nMove;

		m_eState = STATES.START;
	}
	
	public STATES getState() { return m_eState; }
	
	protected void SetState(STATES eState)
	{
		m_eState = eState;
	}

	protected void SetStateAndThrow(STATES eState)
	{
		if (getState() != eState)
		{
			SetState(eState);
			
			mParent.onMotionDetectStateChange (eState);
		}
	}

	int     m_dtPending;		// internal: pending duration
	double  m_ySpike;		// internal: maximum in spike
	
	protected STATES Detect(double dY)
	{
		// A spike lasts for a single sample; the next call first returns to QUIET before handling
		// the new sample.
		if (STATES.SPIKE == m_eState) SetStateAndThrow(STATES.QUIET); // a spike lasts for a single sample

		switch(m_eState)
		{
			case START:
				{
					// Before START don't waste time detecting spikes
					SetStateAndThrow((dY < m_nMove)? STATES.QUIET : STATES.MOVE);

					m_dtPending = 0;
					m_ySpike = 0.0;
				}
				break;
				
			case QUIET:
				{
					// A pending window opens at the first sample above the move threshold and
					// tracks its peak; MOVE only fires if the level is still above threshold after
					// m_dtQuiet samples, otherwise a high enough peak reports SPIKE when spikes
					// are included.
					if (m_dtPending != 0           ||
						m_nMove <= dY ) 
					{
						if (m_ySpike < dY) m_ySpike = dY;
						m_dtPending += 1;
	
						if (m_dtPending < m_dtQuiet 
					      && m_nMove <= dY) // stay in quiet
						{
						}
						else
						{
							// exiting quiet, check triggers 
							if (m_nMove <= dY)
							{
								SetStateAndThrow(STATES.MOVE);
							}
							else if (INCLUDE_SPIKES && m_nSpike <= m_ySpike) 
							{
								SetStateAndThrow(STATES.SPIKE);
							}

							m_dtPending = 0;
							m_ySpike    = 0.0;
						}
					}
				}
				break;
				
			case MOVE:
				{
					// The increment inside the condition only runs when the first clause is false;
					// MOVE stays until readings below the noise floor last m_dtMove samples, and
					// any reading at or above it ends the window without leaving MOVE.
					if ((m_dtPending == 0     && m_nQuiet  <= dY) ||
						( ( m_dtPending += 1) < m_dtMove && dY< m_nQuiet ))
					{
					}
					else
					{
						// exiting move, check trigger 
						if (dY < m_nQuiet)
						{
							SetStateAndThrow(STATES.QUIET);
						}
						
						m_dtPending = 0;
					}
				}
				break;
			default:
				break;
		}

		return m_eState;
	}
	
}
