/*
 * Turns streams of temperature, skin conductance and heart rate into one stress score from 0 to
 * 100. push runs each temperature and conductance sample through its optional filter and stores it
 * in 900-slot rings. It compares a 15-sample mean of the newest data with 15-sample means taken
 * about 10, 30 and 60 seconds earlier, scaling a temperature drop or a conductance rise. pushHR
 * keeps the last 30 heart rates and tracks how the spread of beat intervals changes. getIndex
 * reports the larger of the two scores.
 */
package com.elbefen.algo.tps;

import com.elbefen.algo.BandpassFilter;

public class StressIndex {

	private static final boolean DEBUG = false;
	private double debugStressIndex;
	private static final int Fs = 15;				// Sampling frequency
	private static final int LONGINDEX = 900;       //Fastest changing temperature instability period=60s
	private static final int MIDINDEX = 450;        //=30s
	private static final int SHORTINDEX = 150;		//=10s
	/**
	 * Must equal HRAVGINDEX*3, since HR is indexed modulo that product and calculateSDNN reads
	 * that many entries.
	 */
	private static final int HRMAXINDEX = 30;       //Length of Instant change frame
	private static final int SDNNMAXINDEX = 20;
	private static final int HRAVGINDEX = 10;
	private static final int HRARTTHRESHOLD = 25;	// HR artifact threshold in Beats Per Minute
	private static final int TS1 = 500;				// TS=TEMP_SCALE
	private static final int TS2 = 250;
	private static final int TS3 = 125;
	private static final int SS1 = 50;				//SS=SC_SCALE
	private static final int SS2 = 33;
	private static final int SS3 = 20;
	private static final int HS = 667;        		// = 100/0.15 empirical value
	/**
	 * Added to every computed score and used as the starting score, so a score of 20 means no
	 * change was measured.
	 */
	private static final int TPSINI = 20;

	/**
	 * Ring buffers indexed by sampleIdx % LONGINDEX. Each sample is written only after the score
	 * is computed, so every read here sees earlier samples.
	 */
	private float[] TEMP = new float[LONGINDEX];
	private float[] SC = new float[LONGINDEX];
	private float[] HR = new float[HRMAXINDEX];
	private double[] SDNN = new double[SDNNMAXINDEX];
	private int sampleIdx;
	private int HRIdx;
	private int sdnnIdx;  
	private float TPSIndex;
	private float HRTPsIndex;
	/**
	 * tAvg is the mean of the newest 15 samples, including the current one. tAvg1, tAvg2 and tAvg3
	 * are 15-sample means ending 135, 435 and 885 samples back. Each holds the first-second
	 * baseline until its window starts to slide.
	 */
	private float tAvg1, tAvg2, tAvg3, tAvg;
	private float scAvg1, scAvg2, scAvg3, scAvg;
	/**
	 * RunAvg is the mean of the last 10 accepted heart rates; HRAvg is the mean beat interval,
	 * 60/hr seconds, over the last 30.
	 */
	private float HRAvg, RunAvg;
	
	private BandpassFilter hrFilter = null;
    private BandpassFilter scFilter = null;
    private BandpassFilter tempFilter = null;
	
	/**
	 * The rings need no clearing, because every index read is below sampleIdx and so was written
	 * after the reset.
	 */
	public void reset(){
		sdnnIdx = 0;
		HRIdx = 0;
		sampleIdx = 0;
		tAvg = tAvg3 = tAvg2 = tAvg1 = 0;
		scAvg = scAvg3 = scAvg2 = scAvg1 = 0;
		RunAvg = HRAvg = 0;
		TPSIndex = TPSINI;
		HRTPsIndex = 0;
		
		if (hrFilter != null) {
			hrFilter.reset ();
		}
		if (scFilter != null) {
			scFilter.reset ();
		}
		if (tempFilter != null) {
			tempFilter.reset ();
		}
	}
	
	public StressIndex () {
		reset ();
	}
	
	public void setHrFilter(BandpassFilter hrFilter) {
		this.hrFilter = hrFilter;
	}
    
	public void setScFilter(BandpassFilter scFilter) {
		this.scFilter = scFilter;
	}
    
	public void setTempFilter(BandpassFilter tempFilter) {
		this.tempFilter = tempFilter;
	}
    
	public void push(double temperature, double sc)
	{	
		if(tempFilter != null)
			temperature = tempFilter.addSample(temperature);
		if(scFilter != null)
			sc = scFilter.addSample(sc);
		
		// A NaN sample, possibly produced by a filter, is dropped without advancing sampleIdx.
		if (Double.isNaN(temperature) || Double.isNaN(sc)) return ;		
		if (DEBUG) { debugStressIndex = TPSIndex; }
		int i;
		if(sampleIdx < Fs){           //Take the first lsit as baseline
			tAvg1 += temperature/Fs;   
			tAvg2 = tAvg3 = tAvg1;
			scAvg1 += sc/Fs;
			scAvg2 = scAvg3 = scAvg1;
		}
		else if(sampleIdx < (SHORTINDEX-Fs)){    //Initialization of TPSIndex (TPSIndex = 20 if not login) 
			
		}
		else if (sampleIdx<SHORTINDEX){ //calculate the 1st TPSIndex as motion artifact sum for first 10s
			// tAvg starts at zero here and collects samples 135 to 149 as the first recent window.
			tAvg = (float)(tAvg+temperature/Fs);   
			scAvg = (float)(scAvg+sc/Fs);
			// Example: a baseline of 33.0 and a recent mean of 32.9 give 0.1*500 = 50. A
			// conductance rise of 0.2 gives 0.2*50 = 10. The larger value is kept and 20 is added,
			// giving 70.
			if(sampleIdx==(SHORTINDEX-1)){
        //Temperature
                 TPSIndex = (tAvg1-tAvg)*TS1;
        //Skin conductance
        		 float TPSIndexS = (scAvg-scAvg1)*SS1;
        		 if(TPSIndexS>TPSIndex) TPSIndex = TPSIndexS;
        		 TPSIndex += TPSINI; 	// Added 20 to set default
			}
		}
		else if (sampleIdx<MIDINDEX) {  //Motion artifact index between 10s and 30s
			int idxR,idxL;
			// At sampleIdx 200, TEMP[185] leaves tAvg, while TEMP[65] enters tAvg1 and TEMP[50]
			// leaves it.
			idxR = sampleIdx-Fs;   //right end
			idxL = sampleIdx - SHORTINDEX; //left end
			tAvg = (float)(tAvg+(temperature-TEMP[idxR])/Fs);  
			scAvg = (float)(scAvg+(sc-SC[idxR])/Fs);
			tAvg1 += (TEMP[idxL+Fs]-TEMP[idxL])/Fs;
			scAvg1 += (SC[idxL+Fs]-SC[idxL])/Fs;
         //Temperature
        		 TPSIndex = (tAvg1-tAvg)*TS1;
        //Skin conductance
                 float TPSIndexS = (scAvg-scAvg1)*SS1;
                 if(TPSIndexS>TPSIndex) TPSIndex = TPSIndexS;
                 // At sample 449 only, the newest mean is compared once with tAvg2, which still
                 // holds the baseline.
                 if(sampleIdx==(MIDINDEX-1)){
        	//Temperature
                         float TPSIndexT2 = (tAvg2-tAvg)*TS2;
                         if(TPSIndexT2>TPSIndex) TPSIndex = TPSIndexT2;
        	//Skin conductance
                         float TPSIndexSC2 = (scAvg-scAvg2)*SS2;
                         if(TPSIndexSC2>TPSIndex) TPSIndex = TPSIndexSC2;
                 }
                 // The score is rebuilt from scratch on every sample, so the offset is added once
                 // per sample.
                 TPSIndex += TPSINI;  
		}
		else if (sampleIdx<LONGINDEX){    // after 30s, use 2 pairs of moving accumulators
			int idxR,idxL;
			idxR = (sampleIdx-Fs);   //right end
			idxL = sampleIdx - SHORTINDEX; //left end
			tAvg = (float)(tAvg+(temperature-TEMP[idxR])/Fs);  
			scAvg = (float)(scAvg+(sc-SC[idxR])/Fs);
			tAvg1 += (TEMP[idxL+Fs]-TEMP[idxL])/Fs;
			scAvg1 += (SC[idxL+Fs]-SC[idxL])/Fs;
         //Temperature
        		 TPSIndex = (tAvg1-tAvg)*TS1;
        //Skin conductance
                 float TPSIndexS = (scAvg-scAvg1)*SS1;
                 if(TPSIndexS>TPSIndex) TPSIndex = TPSIndexS;
                 // From sample 450 onward tAvg2 slides too, trailing 450 samples behind.
                 idxL = sampleIdx-MIDINDEX;
                 tAvg2 += (TEMP[idxL+Fs]-TEMP[idxL])/Fs;
                 scAvg2 += (SC[idxL+Fs]-SC[idxL])/Fs;
        	//Temperature
                 float TPSIndexT2 = (tAvg2-tAvg)*TS2;
                 if(TPSIndexT2>TPSIndex) TPSIndex = TPSIndexT2;
        	//Skin conductance
                 float TPSIndexSC2 = (scAvg-scAvg2)*SS2;
                 if(TPSIndexSC2>TPSIndex) TPSIndex = TPSIndexSC2;
                 // At sample 899 only, the newest mean is compared with the baseline still held in
                 // tAvg3.
                 if(sampleIdx==(LONGINDEX-1)){
			//Temperature
                         float TPSIndexT3 = (tAvg3-tAvg)*TS3;
                         if(TPSIndexT3>TPSIndex) TPSIndex = TPSIndexT3;
			//Skin conductance
                         float TPSIndexSC3 = (scAvg-scAvg3)*SS3;
                         if(TPSIndexSC3>TPSIndex) TPSIndex = TPSIndexSC3;
                 }
                 TPSIndex += TPSINI;  
		}
		else{
			int idxR,idxL;
			// Indexes now wrap the ring; at sampleIdx 1000, idxR is 985 % 900 = 85.
			idxR = (sampleIdx-Fs)%LONGINDEX;   //right end
			idxL = (sampleIdx - SHORTINDEX)%LONGINDEX; //left end
			tAvg = (float)(tAvg+(temperature-TEMP[idxR])/Fs);  
			scAvg = (float)(scAvg+(sc-SC[idxR])/Fs);
			tAvg1 += (TEMP[(idxL+Fs)%LONGINDEX]-TEMP[idxL])/Fs;
			scAvg1 += (SC[(idxL+Fs)%LONGINDEX]-SC[idxL])/Fs;
         //Temperature
        		 TPSIndex = (tAvg1-tAvg)*TS1;
        //Skin conductance
                 float TPSIndexS = (scAvg-scAvg1)*SS1;
                 if(TPSIndexS>TPSIndex) TPSIndex = TPSIndexS;
                 idxL = (sampleIdx-MIDINDEX)%LONGINDEX;
                 tAvg2 += (TEMP[(idxL+Fs)%LONGINDEX]-TEMP[idxL])/Fs;
                 scAvg2 += (SC[(idxL+Fs)%LONGINDEX]-SC[idxL])/Fs;
        	//Temperature
                 float TPSIndexT2 = (tAvg2-tAvg)*TS2;
                 if(TPSIndexT2>TPSIndex) TPSIndex = TPSIndexT2;
        	//Skin conductance
                 float TPSIndexSC2 = (scAvg-scAvg2)*SS2;
                 if(TPSIndexSC2>TPSIndex) TPSIndex = TPSIndexSC2;
                 idxL = (sampleIdx-LONGINDEX)%LONGINDEX;
                 tAvg3 += (TEMP[(idxL+Fs)%LONGINDEX]-TEMP[idxL])/Fs;
                 scAvg3 += (SC[(idxL+Fs)%LONGINDEX]-SC[idxL])/Fs;
        	//Temperature
                 float TPSIndexT3 = (tAvg3-tAvg)*TS3;
                 if(TPSIndexT3>TPSIndex) TPSIndex = TPSIndexT3;
        	//Skin conductance
                 float TPSIndexSC3 = (scAvg-scAvg3)*SS3;
                 if(TPSIndexSC3>TPSIndex) TPSIndex = TPSIndexSC3;
                 TPSIndex += TPSINI;  
		}
		//store in list
		i = sampleIdx++ % LONGINDEX;
		TEMP[i] = (float)temperature;
		SC[i] = (float)sc;
	} 
	
	/**
	 * Sample standard deviation, with an n-1 divisor, of the 30 beat intervals around HRAvg.
	 * Thirty beats at 60 bpm give intervals of 1.0 and a result of 0.
	 */
	protected double calculateSDNN() {
		float std2 = 0;
		for (int i = 0; i < HRAVGINDEX*3; i++) {
			float s = 60 / HR[i] - HRAvg;
			std2 += s * s;
		}
		std2 = std2/(HRAVGINDEX*3 - 1);
		return Math.sqrt(std2);
	}

	public void pushHR(double hr) {
		
		if(hrFilter != null)
			hr = hrFilter.addSample(hr);
		
		// Non-positive or NaN rates are dropped without advancing HRIdx.
		if (hr<=0) return ;
		if (Double.isNaN(hr)) return ;
		// The first 10 rates are taken as they come, to seed RunAvg.
		if(HRIdx < HRAVGINDEX){           //Take the first update as baseline
			RunAvg += hr/HRAVGINDEX;   
			HRAvg += 60/hr/(HRAVGINDEX*3);
			HR[HRIdx++] = (float) hr;
		}
		else if(HRIdx<HRAVGINDEX*3){	//no Stress Index report until enough data collected
			double hrnext = hr;
			// A rate more than 25 bpm from RunAvg is replaced by the previous stored rate. For
			// example, with RunAvg at 70, a reading of 100 is replaced. A difference of exactly 25
			// passes here, but is replaced in the later branch.
			if(Math.abs(hr-RunAvg) > HRARTTHRESHOLD)  {
				// exclude the artificially shifted HR
				hrnext = HR[HRIdx-1];
			}
			RunAvg += (hrnext-HR[HRIdx-HRAVGINDEX])/HRAVGINDEX;
			HRAvg += 60/hrnext/(HRAVGINDEX*3);
			HR[HRIdx++] =(float) hrnext;
			if(HRIdx == HRAVGINDEX*3){
				SDNN[0] = calculateSDNN();
				sdnnIdx = 1;
			}
		}
		else{
			double hrnext = hr;
			if(Math.abs(hr-RunAvg) >= HRARTTHRESHOLD)  {
				int idx = (HRIdx-1) % (HRAVGINDEX*3);
				hrnext = HR[idx];
			}
			// RunAvg drops the rate from 10 pushes back; the slot overwritten below holds the rate
			// from 30 pushes back.
			int idx = (HRIdx-HRAVGINDEX)%(HRAVGINDEX*3);
			RunAvg += (hrnext-HR[idx])/HRAVGINDEX;
			idx = HRIdx++ % (HRAVGINDEX*3);
			HRAvg += (60/hrnext-60/HR[idx])/(HRAVGINDEX*3);
			HR[idx] = (float)hrnext;
			// SDNN is a ring of the last 20 spreads.
			idx = sdnnIdx++ % SDNNMAXINDEX; 
			SDNN[idx] = calculateSDNN();
			if(sdnnIdx>SDNNMAXINDEX){
				int idx0 = (sdnnIdx - SDNNMAXINDEX) % SDNNMAXINDEX;
				// idx0 is the oldest spread in the ring. A falling spread raises the score: a fall
				// from 0.05 to 0.02 gives 0.03*667 ≈ 20, plus 20 makes 40.
				HRTPsIndex = (float)(TPSINI + ((SDNN[idx0]-SDNN[idx]))*HS);
			}
		}
		if(DEBUG) {
			if(HRTPsIndex>TPSIndex)
				debugStressIndex =HRTPsIndex;
			else
				debugStressIndex = TPSIndex;
		}
	}
	
	public float  getIndex()
	{
		//Stress index presented to the user is the larger one from SC/temperature index and HR index
        if (HRTPsIndex>TPSIndex) TPSIndex = HRTPsIndex;
        if (TPSIndex > 100) return 100;
        if (TPSIndex < 0) return 0;
        return TPSIndex;
	}
	
}
