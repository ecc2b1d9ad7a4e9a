package com.elbefen.algo.evu;

public class Alg_EEGAAA {
	/**
	 * Computes the asymmetry (rmsA - rmsB) / (rmsA + rmsB) of two time-synchronous
	 * EEG sources.
	 * 1)  Samples that are gaps (NaN) or flagged as artifacts are skipped.
	 * 2)  The mean-square value of each source is averaged.
	 * 3)  With a block size of 0 or less, a value is output for each sample from the running average.
	 * 4)  Otherwise one value is output per block and the averages are reset.
	 */
	public static final int MAX_DIMS = 2;
	public static final int MAX_DATA_CHUNK_SIZE = 16;
	public static final int MAX_VECTORS = (MAX_DATA_CHUNK_SIZE*4);
	
	class SampleBuffer
	{
		long  nNext;
		double[] samples;
		SampleBuffer()
		{
			samples = new double[MAX_VECTORS];
		}
	}
	private SampleBuffer[] dims;
	private SampleBuffer outputDim;
	
	boolean is_gap(double x)
	{
		return (Double.isNaN(x));
	}
	/**
	 * Each instance keeps the artifact flags of its own samples.
	 */
	boolean[][] artifactFlag = new boolean[MAX_DIMS][MAX_VECTORS];

	private double meanSquareA;
	private double meanSquareB;
	private boolean bRunningAvg;
	private int cWindow;
	private int iSum;
	private long nRunningCount;
	private long nAATail;
	private long nAAHead;
	
	public Alg_EEGAAA(int cBlockSize)
	{
		dims = new SampleBuffer[MAX_DIMS];
		for(int i=0; i < dims.length; i++)
		{
			dims[i] = new SampleBuffer();
		}
		outputDim = new SampleBuffer();

		// Assume the caller will define the sample queues and data spaces before
		// using this.  Call reset in case.
		Setup(cBlockSize);
		SetNextSample(0, 0);
		SetNextSample(1, 0);
		// Index -1 selects the output position and also clears the averages and the output queue.
		SetNextSample(-1, 0);
	}
	public Alg_EEGAAA()
	{
		this(0);
	}

	private void Reset()
	{
		meanSquareB = 0.0;
		meanSquareA = 0.0;
		nRunningCount = 0;
		iSum = 0;
	}

	void Process(int iR)
	{
        final double x = dims[0].samples[iR];
        final double y = dims[1].samples[iR];
        if (is_gap(x) || is_gap(y) || (true==artifactFlag[0][iR]) || (true==artifactFlag[1][iR]))
        {
        	return;
        }
		// Only kept samples are counted and weighed.
        nRunningCount++;
		final double alpha = 1.0/nRunningCount;
        // This is the incremental mean: after n samples each value contributes 1/n.
        meanSquareA = (1.0-alpha)*meanSquareA + alpha*x*x;
        meanSquareB = (1.0-alpha)*meanSquareB + alpha*y*y;
	}

	private void Setup(int cBlock)
	{
		Reset();
		cWindow = cBlock;
		if (cBlock <= 0)
		{
			bRunningAvg = true;
		}
		else
		{
			bRunningAvg = false;
		}
		nAAHead = 0;
		nAATail = 0;
	}

	public void SetNextSample(int iD, long nNextSample) {
		switch (iD)
		{
		case -1:
			outputDim.nNext = nNextSample;
			Reset();
			nAAHead = 0;
			nAATail = 0;
			break;
		default:
			dims[iD].nNext = nNextSample;
			break;
		}
	}

	void Push(int iD, double x, boolean bArtifact) {
		switch (iD)
		{
		case -1:
		{
			long nLast;
			// Determine the valid range associated with the last sample
			int iR;
			nLast = dims[0].nNext;
			if (nLast > dims[1].nNext)
			{
				nLast = dims[1].nNext;
			}
			
			// Output advances only up to the slower input, so both sources have a sample at each
			// processed index.
			while( outputDim.nNext < nLast)
			{
				// The buffers are rings of 64 entries. Inputs or outputs more than 64 ahead of the
				// reader overwrite unread values.
				iR = ((int)(outputDim.nNext++ % MAX_VECTORS));
				Process(iR);
				if (bRunningAvg)
				{
					// When we're running don't count the samples, just compute the current
					// average value
					final double fX = Math.sqrt(meanSquareA);
					final double fY = Math.sqrt(meanSquareB);
					double fAA = 0;
					if (fX + fY > 0)
					{
						fAA = (fX - fY) / (fX + fY);
					}
					// Store the AAA output value for the newest input
					int iAA = (int)(nAAHead++ % MAX_VECTORS);
					outputDim.samples[iAA] = fAA;
					
				}
				else if (cWindow <= ++iSum)
				{
					// Compute these as variables which are not in the state so the information
					// is available on debugging
					final double fX = Math.sqrt(meanSquareA);
					final double fY = Math.sqrt(meanSquareB);

					// Assume 0/0 is 0 so don't bother computing
					double fAA = 0;
					if (fX + fY > 0)
					{
						fAA = (fX - fY) / (fX + fY);
					}
					int iAA = (int)(nAAHead++ % MAX_VECTORS);
					outputDim.samples[iAA] = fAA;
					Reset();
				}
			}
		}
		break;
		default:
		{
			int iR = ((int)(dims[iD].nNext++ % MAX_VECTORS));
			dims[iD].samples[iR] = x;
			artifactFlag[iD][iR] = bArtifact;
		}
		break;
		}
	}

	public boolean IsNextAAReady()
	{
		if (nAATail < nAAHead)
		{
			return true;
		}
		return false;
	}

	public double GetNextAAValue()
	{
		// The caller must check IsNextAAReady first. Otherwise this returns an unwritten or stale
		// slot.
		int iAA = ((int)(nAATail++ % MAX_VECTORS));
		return outputDim.samples[iAA];
	}
}
