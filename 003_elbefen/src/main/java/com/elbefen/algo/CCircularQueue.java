/*
 * A fixed ring of SIZE reusable slots: m_iNext is the slot being written, m_cGens counts
 * wraparounds, and GetPast reads backwards from m_iNext.
 */
package com.elbefen.algo;

import java.lang.reflect.Array;

class CCircularQueue<TYPE>
{
	protected int    SIZE;
	protected int    m_iNext;
	protected int    m_cGens;
	protected TYPE[] m_aTs;

	@SuppressWarnings("unchecked")
	public CCircularQueue(Class<TYPE> cls, int size)
	{
		SIZE    = size;
		m_iNext = 0;
		m_cGens = 0;

		m_aTs = (TYPE[])Array.newInstance(cls, size);
	}

	public void Clear() {
		m_iNext = m_cGens = 0;
	}

	public int GetCount()
	{
		// After the first wrap, one slot is the write slot, so at most SIZE-1 past entries count.
		return (m_cGens == 0)?m_iNext:SIZE - 1;
	}

	public TYPE GetNext()
	{
		return m_aTs[m_iNext];
	}

    public void setNext(TYPE t)
    {
        m_aTs[m_iNext] = t;
    }

	public TYPE GetPast(int nIndex)
	{
		// Index 0 is the slot just before m_iNext: with SIZE 4 and m_iNext 0, it is slot 3.
		return m_aTs[(m_iNext + (SIZE - 1 - nIndex)) % SIZE];
	}

	public TYPE GetPast()
	{
		return GetPast(0);
	}

	public void Push(TYPE oT)
	{
		m_aTs[m_iNext] = oT;
		Shift();
	}

	public TYPE Shift()
	{
		if(SIZE <= ++m_iNext) {
			m_iNext = 0;
			++m_cGens;
		}
		return m_aTs[m_iNext];
	}

	public TYPE Unshift()
	{
		if(--m_iNext < 0) {
			m_iNext = SIZE - 1;
			--m_cGens;
		}
		return m_aTs[m_iNext];
	}
}
