/*
 * Per-band record holding a CSV log writer and its path, the latest peak-to-peak value with its
 * availability flag, and statistics that start at zero.
 */
package com.elbefen.algo.evu;

import java.io.Writer;

class ArtifactInfo {
	String filepath = null; 
	String appending;
	Writer writer = null;
	
	double lastP2P;
	double lastMean;
	double lastMax;
	double lastMin;
	boolean isP2PAvailable;

	protected ArtifactInfo()
	{
		appending = "\n";
		lastP2P = 0;
		lastMean = 0;
		lastMax = 0;
		lastMin = 0;
		isP2PAvailable = false;
	}
}
