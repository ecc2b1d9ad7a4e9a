/*
 * Splits one EEG channel into two bands with bandpass filters, a low band (1 to 4) and a high band
 * (23 to 35). Once the stabilization wait ends, each band's filtered sample feeds a peak-to-peak
 * calculator. Each new peak-to-peak output is stored in that band's ArtifactInfo and added to its
 * EpochStat. Callers read the latest value through getLastValidP2PUL/UH, which also clear the
 * availability flag. createNewArtifactLogfile opens one CSV per band, and every processed sample
 * then appends a row to it.
 */
package com.elbefen.algo.evu;

import android.util.Log;

import com.elbefen.algo.AlgP2PValue;
import com.elbefen.algo.BandpassFilter;
import com.elbefen.tools.epochStats.EpochStat;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class ChannelArtifactCalibrator {

    /**
     * Multiplied by the sample rate to give WAITING_COUNT, the number of samples kept out of the
     * peak-to-peak calculators.
     */
    static final int OUTPUT_STABILIZATION_TIME = 1; // in Second
    static final int LOW_FREQ_UL = 1;
    static final int HIGH_FREQ_UL = 4;
    static final int LOW_FREQ_UH = 23;
    static final int HIGH_FREQ_UH = 35;

    // BandpassFilter configuration
    static final int order = 4;

    BandpassFilter filterUL;
    BandpassFilter filterUH;
    
	EpochStat ulEpochStat;
	EpochStat uhEpochStat;

    AlgP2PValue algP2PL;
    AlgP2PValue algP2PH;
    
	ArtifactInfo afInfoUL;
	ArtifactInfo afInfoUH;
	
	int sampleWaiting;
	final int WAITING_COUNT;

	protected ChannelArtifactCalibrator(int sampleRate) {
		filterUL = new BandpassFilter(order, LOW_FREQ_UL, HIGH_FREQ_UL, sampleRate );
		filterUH = new BandpassFilter(order, LOW_FREQ_UH, HIGH_FREQ_UH, sampleRate );
		
		ulEpochStat = new EpochStat();
		uhEpochStat = new EpochStat();
		
		algP2PL = new AlgP2PValue( 0, sampleRate, 1 );
		algP2PH = new AlgP2PValue( 0, sampleRate, 1 );
		
		afInfoUL = new ArtifactInfo();
		afInfoUH = new ArtifactInfo();

		// For example, at 256 Hz the first 256 non-feed-only samples are filtered but not
		// measured.
		WAITING_COUNT = sampleRate*OUTPUT_STABILIZATION_TIME;
		sampleWaiting = WAITING_COUNT; 
	}

	/**
	 * Returns the stored value even if no new output arrived since the last call, so callers
	 * should check isP2PAvailable first.
	 */
	protected double getLastValidP2PUL() {
		afInfoUL.isP2PAvailable = false;
		return afInfoUL.lastP2P;
	}
	
	protected double getLastValidP2PUH() {
		afInfoUH.isP2PAvailable = false;
		return afInfoUH.lastP2P;
	}
		
	protected void createNewArtifactLogfile(String folder, String desc) {
		
		try {
			// Earlier writers are flushed and closed first, so repeated calls do not leave files
			// open.
			if (afInfoUL.writer != null) {
				afInfoUL.writer.flush();
				afInfoUL.writer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			if (afInfoUH.writer != null) {
				afInfoUH.writer.flush();
				afInfoUH.writer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Both files share one timestamp, so the two band logs of a session pair up by name.
		String time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		afInfoUL.filepath = folder + "/" + time + "_eeg_artifact_" + desc + "_" + LOW_FREQ_UL + "_" + HIGH_FREQ_UL + ".csv";
		afInfoUH.filepath = folder + "/" + time + "_eeg_artifact_" + desc + "_" + LOW_FREQ_UH + "_" + HIGH_FREQ_UH + ".csv";

		try {
			afInfoUL.writer = new FileWriter(afInfoUL.filepath);
			afInfoUL.writer.write("Sample,Filter,P2P,Mean,Max,Min\n");
			Log.d("Calibration", "Create Log file succ:" + afInfoUL.filepath);
		} catch (IOException e) {
			Log.e("Calibration", "Create Log file Failed:" + afInfoUL.filepath);
			e.printStackTrace();
			// A null writer makes processSignal skip logging for that band, while measurement
			// continues.
			afInfoUL.writer = null;
		}
		
		try {
			afInfoUH.writer = new FileWriter(afInfoUH.filepath);
			afInfoUH.writer.write("Sample,Filter,P2P,Mean,Max,Min\n");
			Log.d("Calibration", "Create Log file succ:" + afInfoUH.filepath);
		} catch (IOException e) {
			Log.e("Calibration", "Create Log file Failed:" + afInfoUH.filepath);
			e.printStackTrace();
			afInfoUH.writer = null;
		}
	}
	
	/**
	 * The filters are not reset, so their settled state survives and only the wait and the
	 * peak-to-peak state restart.
	 */
	protected void reset() {
		algP2PL.Reset();
		algP2PH.Reset();
		ulEpochStat.reset();
		uhEpochStat.reset();
		sampleWaiting = WAITING_COUNT;
		afInfoUL.isP2PAvailable = false;
		afInfoUH.isP2PAvailable = false;
	}
		
	protected void onChannel(double channelData, boolean onlyFeedFilter) {
		// Both filters receive every sample. The wait counts channel samples, so it ends after
		// WAITING_COUNT of them.
		if (!onlyFeedFilter && sampleWaiting > 0) {
			sampleWaiting--;
		}
		processSignal(channelData, filterUL, algP2PL, ulEpochStat, afInfoUL, onlyFeedFilter );
		processSignal(channelData, filterUH, algP2PH, uhEpochStat, afInfoUH, onlyFeedFilter );
	}
	
	private void processSignal(double x, BandpassFilter filter, AlgP2PValue p2pAlgo, EpochStat epochStat, ArtifactInfo info,
			boolean onlyFeedFilter ) {
		double filter_out = filter.addSample(x);
		
		// Feed-only samples warm the filter without counting down, measuring or logging.
		if (onlyFeedFilter) return;
		
		if (sampleWaiting <= 0) {
			// filter output has stabilized
			p2pAlgo.Push(filter_out);
			if (p2pAlgo.IsOutputAvailable()) {
				info.isP2PAvailable = true;
				info.lastP2P = p2pAlgo.GetOutput();
				epochStat.addSample(info.lastP2P);
			}			
		}
		
		// A row is logged for every non-feed-only sample, including during the wait, so P2P can
		// repeat a stale or zero value.
		if (info.writer == null) return;
		
		try {
				// Locale.US keeps '.' as the decimal mark, so decimal commas can't break the
				// comma-separated columns.
				String textLine = String.format(Locale.US, "%.1f,%.1f,%.1f,%.1f,%.1f,%.1f", x, filter_out, info.lastP2P, info.lastMean, info.lastMax, info.lastMin);
				info.writer.write(textLine + info.appending);
				info.appending = "\n";
		} catch (IOException e) {
				e.printStackTrace();
		}
	}
}
