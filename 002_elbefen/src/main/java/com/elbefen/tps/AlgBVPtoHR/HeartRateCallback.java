/*
 * Callback that receives a single double value on each call.
 */
package com.elbefen.tps.AlgBVPtoHR;

public interface HeartRateCallback
{
    void onHeartRateData(double data);
}
