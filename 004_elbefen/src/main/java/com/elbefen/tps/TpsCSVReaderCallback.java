/*
 * Receives one parsed CSV field value with its zero-based column index.
 */
package com.elbefen.tps;

interface TpsCSVReaderCallback {
    void onChannelData(int recordedChannelIndex, double channelData);
}
