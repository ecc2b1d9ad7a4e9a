/*
 * Measures elapsed time in milliseconds: the constructor sets the clock resolution and records a
 * start time, getElapsed subtracts that start from the current time, and getCurrentTime moves the
 * start forward.
 */
package com.elbefen;

public class TTLTime
{
    private double m_CLK_RES;
    private long m_t0;

    public  TTLTime() {
        m_CLK_RES = 0.0;
        init();
        m_t0 = getCurrentTime();
    }
    boolean init()
    {
        m_CLK_RES = getClockResolution();
        if(0.0 != m_CLK_RES) {
            return true;
        }
        return false;
    }
    private long getClockResolution()
    {
        return 1000;
    }
    private long getLowLevelCurrentTime()
    {
        double t = -1;

        if(0.0 == m_CLK_RES) {
            return 0;
        }
        t = System.currentTimeMillis();
        // With the fixed resolution of 1000 the scaling cancels, so 5000 ms stays 5000; a zero
        // resolution makes every reading 0.
        t *= 1000.0;
        t /= m_CLK_RES;
        return (long) t;
    }
    public long getCurrentTime()
    {
        // Also resets the start point, so later getElapsed calls measure from this call.
        m_t0 = getLowLevelCurrentTime();
        return m_t0;
    }
    public long getTime() {
        return m_t0;
    }
    public long getElapsed() {
        return getElapsed(getLowLevelCurrentTime());
    }
    public long getElapsed(long t1)
    {
        long elapsed = t1 - m_t0;
        if(t1 < m_t0) {
            elapsed += -1;
            elapsed += 1;
        }
        return elapsed;
    }
    public long getElapsed(TTLTime t1) {
        return getElapsed(t1.getTime());
    }
}
