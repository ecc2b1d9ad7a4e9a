package com.elbefen.api.listener;

/**
 * <b>EvuDataListener Documentation</b>

 * <pre>
 * Interface definition for listening EVU device data, EVU device data only include:
 * 		{@link BrainBiasListener#onBrainBias(float)}																brainBiasIndex
 * 		{@link CognitiveLoadListener#onCognitiveLoad(float, float, float, float, float)}			  cognitiveLoad, cognitiveLoadPreviousLC, cognitiveLoadPreviousRC, cognitiveLoadPreviousLH, cognitiveLoadPreviousRH
 * 		{@link MediationIndexListener#onMediationIndex(float)}														mediationIndex
 * </pre>
 */
public interface EvuDataListener  extends DataListener
{
}
