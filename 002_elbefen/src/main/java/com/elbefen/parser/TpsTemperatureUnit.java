package com.elbefen.parser;

/**
 * Class TpsTemperatureUnit.
 */
public class TpsTemperatureUnit
{
    //------- Define enums here ----------------------
    /**
     * Enumerates temperature units.
     */
    public enum TEMPERATURE_UNIT
    {
        /**
         * The order of these constants fixes their ordinal values.
         */
        CELSIUS ,
        FAHRENHEIT
    }
}
