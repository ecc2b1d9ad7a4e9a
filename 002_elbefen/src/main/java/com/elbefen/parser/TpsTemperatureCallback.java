/*
 * Callback interface with one method that receives a temperature value as a double.
 */
package com.elbefen.parser;

public interface TpsTemperatureCallback {
    public void onTemperatureData(double degc);
}
