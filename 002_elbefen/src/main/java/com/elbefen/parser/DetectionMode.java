package com.elbefen.parser;

/** Constants signifying different detection modes
 *
 * @see TpsFrame
 */

public enum DetectionMode
    {
    /**
     * Automatically detect whether it is a BioData Tablet or EVU.
     */
    AUTO,
    /**
     * Force mode to be a BioData Tablet
     */
    TPS,
    /**
     * Force mode to be the EVU
     */
    EVU_EEG
}
