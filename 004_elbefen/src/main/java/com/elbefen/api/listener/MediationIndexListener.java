package com.elbefen.api.listener;

/**
 * Interface definition for a callback to be invoked for TTL_EVU device mediation index data.
 * @param float mediationIndex

 */
public interface MediationIndexListener extends EvuDataListener
{
	/**
	 * Called when TTL_EVU device mediation index data is received.
	 * <p>
	 * <p>This callback will be invoked when mediation index data is received from TTL_EVU device.<p>
	 * @param float mediationIndex
     */
	public void onMediationIndex(float mediationIndex);
}
