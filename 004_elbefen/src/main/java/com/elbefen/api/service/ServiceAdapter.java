/*
 * Base for the per-sensor services: it holds the shared BaseService and declares the connection,
 * status and channel hooks each service implements.
 */
package com.elbefen.api.service;

abstract class ServiceAdapter implements Device.CustomDataWrapperCB {
  protected BaseService mBaseService = null;

  protected ServiceAdapter(BaseService baseService) {
    mBaseService = baseService;
  }

  /**
   * Wiring is skipped when no data wrapper exists yet.
   */
  protected void registerDataWrapperCB() {
    if (mBaseService.getDataWrapper() != null) {
      setDataWrapperCB(mBaseService.getDataWrapper());
    }
  }

  protected abstract boolean isStatusNormal();

  protected abstract void onConnectSuccess();

  protected abstract void onDisconnect();

  protected abstract void onChannelData(short channelIndex, double channelData);
}
