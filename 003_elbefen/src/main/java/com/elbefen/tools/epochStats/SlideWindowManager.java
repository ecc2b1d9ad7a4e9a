package com.elbefen.tools.epochStats;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a ring of overlapping sample windows and reports how the mean of each full window compares
 * with the previous one.
 */
public class  SlideWindowManager {
	private int SamplingRate;
	private float WindowDuration;
	private float OverlapPortion;
	private int RingBufferCount;



	private int FirstWindow;
	private int LastWindow;


	private int[] NextShift;
	private SampleWindow[] sampleWindow;

	private List<WindowParam> WindowParamList;
	private int CurrentWindowParam;

	private SlideWindowManagerListener SWMListener;
	private SlideWindowManagerLogListener LogListener;
	//log information
	private long sample_count;
	private int Precision;



	//
	//samplingRate: sampling rate (samples/second) of data to be processed.
	//windowDuration: window duration in second.
	//overlap: the portion of overlap between 2 consecutive sample window. 0<= overlap < 1
	//comparePrecision: 0->10^-0 (1)
	//                  1->10^-1
	//                  2->10^-2
	//                  3->10^-3
	//                  4->10^-4
	//
	//The Shift param in sample window object is from the perspective of sample total count.
	//When the rounded window size and shift do not fit the sampling rate evenly, an extra or less 1
	//is applied to window total count and shift for some of the windows.
	public SlideWindowManager(int samplingRate, float windowDuration, float overlap,
			int comparePrecision,
			SlideWindowManagerListener swml,
			SlideWindowManagerLogListener logl)
	{
		// An overlap outside [0, 1) is treated as no overlap.
		if (overlap >= 1 || overlap < 0)
		{
			overlap = 0;
		}

		this.SamplingRate = samplingRate;
		this.WindowDuration = windowDuration;
		this.OverlapPortion = overlap;
		this.RingBufferCount =0;

		sampleWindow = null;

		this.WindowParamList = new ArrayList<WindowParam>();
		this.CurrentWindowParam = 0;


		this.SWMListener = swml;

		this.LogListener = logl;

		this.sample_count= 0;

		// Clamped to 0..4 because compare() indexes a five-entry scale table with it.
		if (comparePrecision < 0) {
			this.Precision = 0;
		} else if (comparePrecision > 4) {
			this.Precision = 4;
		} else {
			this.Precision = comparePrecision;
		}


		int ws= Math.round(this.SamplingRate*this.WindowDuration);
		int ov= Math.round(this.SamplingRate*this.WindowDuration*this.OverlapPortion);
		// The shift is the number of samples between window starts, one at least. Example: 256
		// samples/s, 1 s window and 0.5 overlap give ws 256, ov 128 and sf 128.
		int sf= Math.max(ws-ov, 1);


		int wsd=roundDirection(ws, this.SamplingRate*this.WindowDuration);
		// Negated because shift = ws - ov: rounding ov up makes the shift smaller.
		int sfd=-1* roundDirection(ov, this.SamplingRate*this.WindowDuration*this.OverlapPortion);

		int remaining = (this.SamplingRate)%sf;


		// A single parameter set is used when nothing was rounded or the shift divides the
		// sampling rate.
		if ((wsd == 0 && sfd == 0) || remaining==0)
		{
			WindowParam wp= new WindowParam();
			wp.windowSize=ws;
			wp.shift=sf;
			WindowParamList.add(wp);
		}

		else if (wsd==1 && sfd==1  && ((this.SamplingRate)/sf >= (sf-remaining)))
		{
			// Rounding made the sizes too large, so later entries are one smaller.
			generateWindowParamList(ws, sf, (this.SamplingRate)/sf - (sf-remaining)+1, (this.SamplingRate)/sf, -1);

		}
		else if (wsd==-1 && sfd==-1 && ((this.SamplingRate)/sf >= remaining))
		{
			// Rounding made the sizes too small, so later entries are one larger.
			generateWindowParamList(ws, sf, (this.SamplingRate)/sf-remaining, (this.SamplingRate)/sf - 1, 1);
		}
		else if (	     (((float)(remaining) / sf >= 0.5))
				&& ((this.SamplingRate)/sf >= (sf-remaining)))
		{
			generateWindowParamList(ws, sf, (this.SamplingRate)/sf - (sf-remaining)+1, (this.SamplingRate)/sf, -1);
		}
		else if (((((float)(remaining))/sf)<0.5) && (((this.SamplingRate)/sf >= remaining))){
			generateWindowParamList(ws, sf, (this.SamplingRate)/sf-remaining, (this.SamplingRate)/sf - 1, 1);

		}else{
			if (this.LogListener!=null){
				this.LogListener.onError("Not support given sampling rate & window duration & overlap!!!");
			}
			// On this path sampleWindow stays null, so addSample() ignores every sample.
			return;
		}

		// This branch also avoids dividing by zero when sf is 1.
		if (sf <= 1){
			this.RingBufferCount = ws + 3;
		}
		else {
			// Example: ws 256 and sf 128 give 257 / 127 + 2 = 4 ring slots.
			this.RingBufferCount = (ws + 1) / (sf - 1) + 2      ;       //plus another one is to hold the moving
			// buffer

		}
		sampleWindow = new SampleWindow[this.RingBufferCount];
		this.NextShift = new int[this.RingBufferCount];
		for (int i = sampleWindow.length; i > 0; i--)
		{
			sampleWindow[i - 1] = new SampleWindow(ws + 1);
		}


		this.FirstWindow=-1;
		this.LastWindow=-1;


	}


	/**
	 * Produces end + 1 entries. The first start entries keep the base size and shift, and the rest
	 * have adjust added to both. Example: start 3, end 3 and adjust 1 give three (3,3) entries and
	 * one (4,4).
	 */
	private  void generateWindowParamList(int windowSize, int shift, int start, int end, int adjust) {
		WindowParam wp;
		for(int i=0; i< start; i++) {
			wp = new WindowParam();
			wp.windowSize=windowSize;
			wp.shift= shift;
			this.WindowParamList.add(wp);
		}

		for(int i=start; i<= end; i++) {
			wp = new WindowParam();
			wp.windowSize=windowSize+adjust;
			wp.shift= shift+adjust;
			WindowParamList.add(wp);
		}
	}

	//return 1: afterRound>beforeRound
	//        0: afterRound==beforeRound
	//       -1: afterRound<beforeRound
	private int roundDirection(int afterRound, float beforeRound) {
		// Compared in thousandths. Example: 3 against 2.5 gives 3000 > 2500, so it returns 1.
		if (afterRound * 1000 > Math.round(beforeRound * 1000))
		{
			return 1;
		}
		else if (afterRound * 1000 < Math.round(beforeRound * 1000))
		{
			return -1;
		}

		return 0;
	}


	public void addSample(float data) {
		float mean = 0;
		// -3 means no window became full on this sample. It only affects the log text.
		int result=-3;
		if (sampleWindow == null)
		{
			return;
		}

		// The first sample opens window 0 using the first parameter set.
		if (this.LastWindow == -1 || this.FirstWindow == -1)
		{
			this.FirstWindow = 0;
			this.LastWindow = 0;
			this.CurrentWindowParam = 0;
			WindowParam wp = WindowParamList.get(0);
			sampleWindow[0].reset(wp.windowSize);
			this.NextShift[0] = wp.shift - 1;
		}
		else {
			// When the countdown is used up, a new window opens before this sample is added, so it
			// includes the sample. Parameter sets are used in turn, wrapping around.
			if (NextShift[this.LastWindow] <= 0)
			{
				// when next shift count out, then new window.
				// this new window is sampleWindow[LastIdx+1].
				// reset current window, in order to use this.
				this.LastWindow = (this.LastWindow + 1) % this.RingBufferCount; //pointed to the newest sample window
				this.CurrentWindowParam = (this.CurrentWindowParam + 1) % this.WindowParamList.size();
				WindowParam wp = this.WindowParamList.get(this.CurrentWindowParam);
				sampleWindow[this.LastWindow].reset(wp.windowSize);        //head window
				this.NextShift[this.LastWindow] = wp.shift - 1;
			}
			else
			{
				NextShift[this.LastWindow]--;

			}
		}

		// add data to all available sample window.

		if(this.LastWindow>=this.FirstWindow) {
			for (int i = this.FirstWindow; i <= this.LastWindow; i++)
			{
				sampleWindow[i].addSample(data);

				if (sampleWindow[i].isReady()) {

					// this part is for logging, no impact on code
					if (this.LogListener != null)
					{
						mean = sampleWindow[i].getMean();
					}

					result = output(i);
				}
			}
		}
		else {
			for (int i = this.FirstWindow; i < this.sampleWindow.length; i++)
			{
				sampleWindow[i].addSample(data);

				if (sampleWindow[i].isReady()) {
					//for logging, no impact
					if (this.LogListener != null)
					{
						mean = sampleWindow[i].getMean();
					}
					result = output(i);
				}

			}

			for (int i = 0; i <= this.LastWindow; i++)
			{
				sampleWindow[i].addSample(data);
				if (sampleWindow[i].isReady()) {

					// this part is for logging, no impact on code
					if (this.LogListener != null)
					{
						mean = sampleWindow[i].getMean();
					}

					result = output(i);
				}
			}
		}

		//for logging
		if(this.LogListener!=null)
		{
			String info="";
			if(result!=-3)
				info="mean:"+mean+":result:"+result;
			this.LogListener.onLog(this.sample_count, data, this.sampleWindow[this.LastWindow].mWindowSize, this.NextShift[this.LastWindow], info);
		}

		this.sample_count++;

	}

	private int compare(double a, double b)
	{
		int[] PRECISION={1,10,100,1000,10000};
		// Both means are rounded at the chosen precision. Example at precision 2: 1.234 against
		// 1.236 gives 123 against 124, so the result is 1, meaning the current mean is higher.
		long p1 = Math.round(a * (PRECISION[this.Precision]));
		long p2 = Math.round(b * (PRECISION[this.Precision]));

		if (p2 > p1)
		{
			return 1;
		}
		else if (p2 < p1)
		{
			return -1;
		}

		return 0;
	}


	/**
	 * Returns 100 when the previous window is not yet full. Otherwise it reports the comparison,
	 * clears the previous window and moves FirstWindow past it.
	 */
	private int output(int current) {
		SampleWindow preWin = getPreviousSampleWindow(current);

		if (preWin.isReady() && this.sampleWindow[current].isReady()) {
			int result = compare(preWin.getMean(), this.sampleWindow[current].getMean());
			// app logic... send result to application notification

			if (this.SWMListener != null)
			{
				this.SWMListener.onMeanComparisonResult(result,
						this.sampleWindow[current].getMean(),
						preWin.getMean());
			}

			preWin.reset();
			this.FirstWindow = (this.FirstWindow + 1) % this.RingBufferCount;
			return result;
		}
		return 100;
	}

	private SampleWindow getPreviousSampleWindow(int currentIdx) {
		// Index 0 wraps around to the last ring slot.
		if (currentIdx <= 0)
		{
			return sampleWindow[sampleWindow.length - 1];
		}
		else if (currentIdx < sampleWindow.length)
		{
			return sampleWindow[currentIdx - 1];
		}

		return null;

	}

	public interface SlideWindowManagerListener {
		void onMeanComparisonResult(int result, float nowMean, float preMean);
	}

	public interface SlideWindowManagerLogListener
	{
		void onError(String error);
		void onLog(long sample_count, float ecg, int window_size, int next_shift, String result);
	}
	class WindowParam
	{
		int windowSize;
		int shift;
	}

}
