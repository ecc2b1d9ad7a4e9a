package com.elbefen.api.listener;

/**
 * Interface definition for a callback to be invoked when Blue Tooth adapter is enabled.
 */
public interface BTEnableListener
{
	/**
	 * Called when the Blue Tooth is enabled.
	 * <p>
	 * <p>This callback will be invoked when the Blue Tooth or BLE adapter is enabled.<p>
	 */
	public void onBTEnabled();
}
