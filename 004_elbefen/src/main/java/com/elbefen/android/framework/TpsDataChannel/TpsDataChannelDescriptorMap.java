package com.elbefen.android.framework.TpsDataChannel;

import android.os.SystemClock;
import android.util.Log;

import junit.framework.Assert;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * A fixed array of 64 descriptors, indexed by the channel index. mMaxIndex bounds the scans so
 * slots above the highest index in use are never visited.
 */
public class TpsDataChannelDescriptorMap {
	private final static String TAG = TpsDataChannelDescriptorMap.class.getSimpleName();
	
	private final int MAXIMUM_ARRAY_SIZE=64;
	private int mMaxIndex;
	private int mItemCount;
	
	TpsDataChannelDescriptor [] mDataChannels = new TpsDataChannelDescriptor[MAXIMUM_ARRAY_SIZE];
    
    
	public TpsDataChannelDescriptorMap(){
		mItemCount=0;
		mMaxIndex=0;
	}
	
    public void addDescriptor( TpsDataChannelDescriptor newDescriptor)
    {
        Assert.assertNotNull("List<DataChannelDescriptor> mDataChannels is null!", mDataChannels );
        
        final int index = newDescriptor.getIndex();
        // A second descriptor with the same index replaces the first, but mItemCount is still
        // incremented.
        Assert.assertTrue( "Invalid channel index", index >= 0 && index < mDataChannels.length);
        mDataChannels[index]=newDescriptor;
        mItemCount++;
        mMaxIndex=Math.max(mMaxIndex,index); 
    }

    /**
     * Add a sample value with time of arrival current timeStamp.
     * 
     * NOTICE: implementation intentionally made without thread synchronization primitives,
	 * assuming that this class will be single thread used. 			
     * @param dataChannelKeyIndex
	 * @param  sampleValue new sample value  
     */
    public void addSample( int dataChannelKeyIndex, double sampleValue){
    	// Indexes above mMaxIndex are refused even if they are below 64, because no descriptor was
    	// ever added there.
    	if ((dataChannelKeyIndex >= 0)&&(dataChannelKeyIndex <=mMaxIndex)
    			&& mDataChannels[dataChannelKeyIndex] != null){
    		mDataChannels[dataChannelKeyIndex].addSample(sampleValue);
    	}else {
    		Log.e(TAG, "sampleValue not added because no TpsDataChannelDescriptor is set for dataChannelKeyIndex " + dataChannelKeyIndex );
    	}

    }
    
    /**
     * Note: method is not synchronized, resulting values coherency is not important
     */
    public long getAgeOfOldestSample(){
    	// The result stays -1 when there are no active channels. Otherwise it is the largest age
    	// in ms, measured from the last sample timestamp of each active channel.
    	long result = -1; // negative value base
    	final long now = SystemClock.elapsedRealtime();
    	long age=0;
    	
		for (int i = 0; i <=mMaxIndex; i++) {
			if (null != mDataChannels[i] && mDataChannels[i].isActive()) {
				age = now - mDataChannels[i].getLastSampleTimeStamp();
				if (age > result) {
					result = age;
				}
			}
		}
		return result;
    }
    
    
    /**
     * Get last sample value for the given channel index
     * 
     * @param dataChannelKeyIndex
     * @return
     */
    public double getLastSampleValue(int dataChannelKeyIndex){
		Assert.assertTrue("Invalid channel index",
				dataChannelKeyIndex >= 0 && dataChannelKeyIndex < mDataChannels.length);
		
    	// An empty slot at a valid index causes a NullPointerException here.
    	return mDataChannels[dataChannelKeyIndex].getLastSampleValue();
    }
    
    
    /**
     * Returns true once every active channel has accepted at least one sample after its skip
     * period. Inactive channels are ignored, and with none active the answer is true.
     */
    public boolean isInitialSynchronizationCompleted() {
	   for (int i = 0; i <=mMaxIndex; i++) {
		  if (null != mDataChannels[i] && mDataChannels[i].isActive()) {
			if (mDataChannels[i].getSampleCounter() < 1) {
				return false;
			}
		  }
	   }
	   return true;
     }
    
    
    /**
     * Method to reset the descriptors' samples and counters
     * note: intentionally not synchronized for concurrent reading!
     */
    public void reset() {
        Assert.assertNotNull("mDataChannels is null!", mDataChannels );
        
        // Walks all 64 slots rather than stopping at mMaxIndex; empty slots are skipped.
        for (TpsDataChannelDescriptor channel : mDataChannels) {
        	if(channel!=null){
        		channel.reset();
        	}
        }   
    }

    
    
    @Override
    public String toString() {
     return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
    }
}
