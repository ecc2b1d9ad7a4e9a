/*
 * Keeps recent extremum events for AlgP2PValue in a four-slot CCircularQueue. The write slot holds
 * the event still being searched, and earlier slots hold finished ones. Search updates that event
 * in place, ShiftSearch closes it and opens the next, and SpoilSearch drops history but keeps the
 * running tick.
 */
package com.elbefen.algo;

class CEventSupport
{
	protected class EVENT
	{
		AlgP2PValue.SEARCH_TYPES nType  = AlgP2PValue.SEARCH_TYPES.SEARCH_DEFAULT;
		long         nTick  = 0;
		double       nDelta = 0;
		double       nValue = Double.NaN;

		EVENT() {}
	};

	protected static final int MAX_QUEUE = 4;
	protected CCircularQueue<EVENT> m_oEvents = new CCircularQueue<EVENT>(EVENT.class, MAX_QUEUE);
	protected long m_dtPending = 0;

	protected CEventSupport()
	{
	}

	protected EVENT GetPendingEvent()
	{
		return m_oEvents.GetNext();
	}

	protected EVENT GetPastEvent(int nIndex)
	{
		// Returns null when fewer than nIndex+1 finished events exist, as right after SpoilSearch.
		return (nIndex < m_oEvents.GetCount())?m_oEvents.GetPast(nIndex):null;
	}

	protected void Search(double x, AlgP2PValue.SEARCH_TYPES nType)
	{
		EVENT oCur = m_oEvents.GetNext();

		oCur.nType = nType;
		oCur.nValue = x;
		oCur.nTick += m_dtPending;
        m_oEvents.setNext(oCur);
	}

	protected void ShiftSearch(double x, AlgP2PValue.SEARCH_TYPES nType)
	{
		// The new event's tick starts from the closed event's tick plus the pending samples.
		long nLastTick = m_oEvents.GetNext().nTick + m_dtPending;
		EVENT oNew = m_oEvents.Shift();

		oNew.nType = nType;
		oNew.nValue = x;
		oNew.nTick = nLastTick;
        m_oEvents.setNext(oNew);
	}

	protected void SpoilSearch()
	{
		long nLastTick = m_oEvents.GetNext().nTick + m_dtPending;
		m_oEvents.Clear(); // forget all history recorded
		EVENT oCur = m_oEvents.GetNext();

		oCur.nType = AlgP2PValue.SEARCH_TYPES.SEARCH_DEFAULT;
		oCur.nValue = Double.NaN;
		oCur.nTick = nLastTick;
        m_oEvents.setNext(oCur);
	}
}
