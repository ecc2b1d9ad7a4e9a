package com.elbefen.api.listener;

/**
 * Interface definition for a callback to be invoked for TTL_EVU device Cognitive Load(CL) data.
 * @param float cl, float prevClLc, float prevClRc, float prevClLh, float prevClRh

 */
public interface CognitiveLoadListener extends EvuDataListener
{
	/**
	 * Called when TTL_EVU device Cognitive Load(CL) data is received.
	 * <p>
	 * <p>This callback will be invoked when Cognitive Load(CL) data is received from TTL_EVU device.<p>
	 * @param float cl, float prevClLc, float prevClRc, float prevClLh, float prevClRh
	 * @return void
	 */
	public void onCognitiveLoad(float cl, float prevClLc, float prevClRc, float prevClLh, float prevClRh);
}
