/*
 * Measures peak-to-peak amplitude of a sample stream. Push follows a rising or falling run, and
 * when the run reverses under the decision rule, the finished extreme is paired with the previous
 * opposite extreme from the inherited event queue to give max minus min. IsOutputAvailable then
 * reports the value and GetOutput returns it. A NaN sample or a Reset discards all recorded
 * extremes.
 */
package com.elbefen.algo;

public class AlgP2PValue extends CEventSupport
{
	protected enum SEARCH_TYPES { SEARCH_DEFAULT, SEARCH_MAX, SEARCH_MIN }

	protected double m_nValue;
	protected long    m_dtDecision = 0;
	protected int     m_option     = 0;
	protected boolean m_outReady   = false;

    public AlgP2PValue(int option, int Fs, double delay)
    {
		Setup(option, Fs, delay);
		Reset();
    }

	protected void Setup(int option, int Fs, double delay)
	{
		m_option = option;
		// The decision delay is in samples: Fs 250 and delay 0.2 give 50.
		if(option != 0)
			m_dtDecision = (long)(Fs * delay);

		// Slots start null and Reset reads the write slot, so they must be filled first.
		for(int i = 0; i < m_oEvents.SIZE; ++i)
			m_oEvents.m_aTs[i] = new EVENT();
	}

	public void SetNextSample(long nNextSample)
	{
		Reset();
	}

	public void Reset()
	{
		SpoilSearch();
		m_nValue = Double.NaN;
		m_dtPending = 0;
		m_outReady = false;
	}

	public void Push(double x)
	{
		++m_dtPending;
		m_outReady = false;
		if(Double.isNaN(x)) {
			Reset();
			return;
		}

		EVENT oEvent = GetPendingEvent();
		switch(oEvent.nType) {
			default: // SEARCH_DEFAULT
				// A first sample, or one equal to the last, leaves the direction undecided.
				if(!Double.isNaN(oEvent.nValue)) {
					if(oEvent.nValue < x) {
						Search(x, SEARCH_TYPES.SEARCH_MAX);
						return;
					} else {
						if(oEvent.nValue > x) {
							Search(x, SEARCH_TYPES.SEARCH_MIN);
							return;
						}
					}
				}
				Search(x, SEARCH_TYPES.SEARCH_DEFAULT);

			break;
			case SEARCH_MAX:
				if(oEvent.nValue <= x) {
					Search(x, SEARCH_TYPES.SEARCH_MAX);
					return;
				} else {
					// With option 0, a max closes only when a sample drops to zero or below: after
					// a max of 5, a sample of 3 is ignored and a sample of -1 closes it.
					if(m_option == 0 && 0 < x) // x will not be max if (old)max > x > 0
						return; // ignore until minimum is passed
					if(m_option != 0 && m_dtPending < m_dtDecision)
						return; // ignore until minimum is passed
				}
				{
					EVENT pMin = GetPastEvent(0); // back to lastMin
					// This is null right after a reset, so the first extreme gives no output.
					if(pMin != null) {
						m_nValue  = oEvent.nValue - pMin.nValue;
						m_outReady = true;
					}
				}
				ShiftSearch(x, SEARCH_TYPES.SEARCH_MIN);

			break;
			case SEARCH_MIN:
				if(oEvent.nValue >= x) {
					Search(x, SEARCH_TYPES.SEARCH_MIN);
					return;
				} else {
					if(m_option == 0 && 0 > x) // x will not be min if (old)min < x < 0
						return; // ignore until maximum is passed
					if(m_option != 0 && m_dtPending < m_dtDecision)
						return; // ignore until maximum is passed
				}
				{
					EVENT pMax = GetPastEvent(0); // back to lastMax
					if(pMax != null) {
						m_nValue   = pMax.nValue - oEvent.nValue;
						m_outReady = true;
					}
				}
				ShiftSearch(x, SEARCH_TYPES.SEARCH_MAX);
		}
	}

	public boolean IsOutputAvailable()
	{
		return m_outReady;
	}

	public double GetOutput()
	{
		// Each read cancels one counted push, and ready clears when none remain.
		--m_dtPending;
		if(m_dtPending == 0)
			m_outReady = false;
		return m_nValue;
	}
}
