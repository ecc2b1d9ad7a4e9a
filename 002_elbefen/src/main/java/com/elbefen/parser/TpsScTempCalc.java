package com.elbefen.parser;

/**
 * Class TpsScTempCalc. Converts raw skin conductivity and temperature counts.
 */
public class TpsScTempCalc
{
    //=========================================================
    // Constants
    //=========================================================
    private static final double TPS_ADC_FULLSCALE = 4950;
    private static final double SC_RREF = 301000.0;
    private static final double SC_RSER = 36500;
    private static final double SC_REF_COND = 1 / SC_RREF;  // microsiemens
    private static final double SC_RSER_ADJ = 0.12126245847176076;
    private static final double SC_ZERO_OUT_COUNT = -3620;
    private static final double SC_OUT_SCALE = 2.01266672E8;

    private static final double TEMP_TC3 = 0.0000000013833649064;
    private static final double TEMP_TC2 = -0.0000089473709779;
    private static final double TEMP_TC1 = 0.040474897205;
    private static final double TEMP_TC0 = -41.350530149;

    private static final double TEMP_ZERO_COUNT_TEMP = 27.670000076293945;
    private static final double TEMP_COUNT_PER_DEGC = 226.2530059814453;

    //=========================================================
    // Function calc_sc
    //
    /**
     * This computes the Skin conductivity based on the raw counts value.
     *
     * @param rawSC Skin conductivity count from TPS device.
     * @return Computed Skin conductivity as a double.
     */
    public static double calc_sc( short rawSC )
    {
        double cond;
        // A zero count returns zero conductivity directly, since the formula would divide by zero.
        if (rawSC == 0)
        {
            cond = 0;
        } else {
            // Reads rawSC as a divider fraction of TPS_ADC_FULLSCALE: 4950 counts gives Rx 0, and
            // 2475 counts gives Rx 1. A zero count is handled above so it never divides by zero.
            double Rx = (TPS_ADC_FULLSCALE - rawSC) / rawSC;
            // Negative raw counts, or Rx equal to SC_RSER_ADJ, produce a negative or infinite
            // result, because nothing here clamps the value.
            cond = SC_REF_COND / (Rx - SC_RSER_ADJ);
        }
        return cond;
    }

    //=========================================================
    // Function calc_temp
    //
    /**
     * This computes the temperature based on the raw counts value.
     *
     * @param rawTemp Temperature count from TPS device.
     * @return Computed temperature as a double.
     */
    public static double calc_temp( short rawTemp )
    {
        // The short is widened to double before squaring and cubing, so the powers cannot overflow
        // integer arithmetic.
        double fc = rawTemp;
        double fc2 = fc * fc;
        double fc3 = fc2 * fc;
        // Cubic polynomial in the raw count. A count of 0 gives TEMP_TC0, which is about -41.35.
        return TEMP_TC3 * fc3 + TEMP_TC2 * fc2 + TEMP_TC1 * fc + TEMP_TC0;
    }
}
