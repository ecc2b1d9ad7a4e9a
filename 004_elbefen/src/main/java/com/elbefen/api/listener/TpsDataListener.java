package com.elbefen.api.listener;

/**
 * <b>TpsDataListener Documentation</b>

 * <pre>
 * Interface definition for listening TPS device data, TPS device data only include:
 * 		{@link HrvListener#onHrv(float, float, float)}									subscriptionType = HRV
 *  		{@link HeartRateListener#onHeartRate(float)}									subscriptionType = PR
 *  		{@link BvpListener#onBvp(float)}												subscriptionType = BVP
 *    	    {@link TemperatureListener#onTemperature(float)}								subscriptionType = TEMP
 *	        {@link SkinConductanceListener#onSkinConductance(float)}						subscriptionType = SC
 * </pre>
 *
 */
// TODO: Evaluate effectiveness of using this parent interface
public interface TpsDataListener extends DataListener
{
}
