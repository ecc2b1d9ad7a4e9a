/*
 * Callback that receives the VLF, LF and HF values together in one call.
 */
package com.elbefen.tps.AlgBVPtoHR;

public interface HRVMetricsCallback
{
    void onHRVMetrics(double VLF, double LF, double HF);
}
