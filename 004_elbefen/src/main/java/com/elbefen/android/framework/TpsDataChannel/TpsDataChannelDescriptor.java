package com.elbefen.android.framework.TpsDataChannel;

import android.os.SystemClock;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Keeps the latest sample of one channel. The first skipInitialSamples samples are counted but
 * otherwise discarded.
 */
public class TpsDataChannelDescriptor {
	
	private int   mIndex;
    private String mIdentifier; 
    private double mLastValue;
    /**
     *   Timestamps are expressed in ms since the device boot time (not the Unix Epoch time).
     *   
     *   @see    android.os.SystemClock#elapsedRealtime()
     */
    private long   mLastValueTimeStamp;
    
    private int    mSampleCounter;
    private boolean mActive;
    private int    mSkipInitialSamples;
    
  
	public TpsDataChannelDescriptor(int index){
		// With no identifier given, the channel is active and skips no samples.
		init(index, null, true, 0);
	}
	 
    
    public TpsDataChannelDescriptor(int index,
    		String identifier) {
    	init(index, identifier, true, 0);
    }
    
    public TpsDataChannelDescriptor(int index, String identifier,
    		boolean active, int skipInitialSamples) {
    	init(index, identifier, active, skipInitialSamples);
    }
    
	private void init(int index, String identifier,
    		boolean active, int skipInitialSamples){
    	mActive = active;
    	mIndex = index;
    	mIdentifier = identifier;
    	mSkipInitialSamples = skipInitialSamples;
    	reset();
	}


	/**
	 * Notice: implementation intentionally made without thread synchronization primitives,
	 * assuming that this class will be single thread used. 			
	 * @param newVal new sample value  
	 */
    public void addSample(double newVal)
    {
    	// skip initial samples
    	if(mSampleCounter<0){
        	mSampleCounter++;
    	}
    	else {
        	// If the timestamp stays 0 (no sample accepted yet), the map reports the age of this
        	// channel as the full time since boot.
        	mLastValueTimeStamp= SystemClock.elapsedRealtime();
        	mLastValue=newVal;
        	mSampleCounter++;
    	}
    }
    
    
    
    /**
     * @return the mIndex
     */
    public int getIndex() {
        return mIndex;
    }


    
    /**
     *  Implement equals() and hashCode() similarly to allow TpsDataChannelDescriptorMap to 
     *  use this instance as key object  
     */
    @Override
    public int hashCode() {
    	// Every field that equals compares feeds into this sum, so equal objects get equal hashes.
    	// Because it uses the sample state, the hash changes each time a sample is added.
    	int value=0;
    	if(this.isActive()){
    		// Integer overflow wraps silently here, which is acceptable for a hash.
    		value+=0x80000000;
    	}
    	// Only the lowest two bits of the index stay in the top bits of the hash. For example,
    	// index 5 shifted left by 30 keeps just the bit pattern 01.
    	value+=this.getIndex()<<30; 
    	value+=this.mSkipInitialSamples; 
    	value+=(int)this.mLastValue; 
    	value+=this.mSampleCounter;
    	value+=(int) this.mLastValueTimeStamp;
    	if(this.mIdentifier != null){
    		for(int i=0;i<this.mIdentifier.length();i++){
    			value+=this.mIdentifier.charAt(i);
    		}
    	}
    	return value;
    }

 
    /**
     * @return the mActive
     */
    public boolean isActive() {
        return mActive;
    }



	/*
	 *  Implement equals() and hashCode() similarly to allow TpsDataChannelDescriptorMap to 
     *  use this instance as key object  
     */
    @Override
    public boolean equals (Object obj)
    {
        boolean result = false;

        if (this == obj) return true;
        if ( (obj == null) || (obj.getClass() != this.getClass()) )
            result = false;
        else
        {
            TpsDataChannelDescriptor test = (TpsDataChannelDescriptor)obj;
            if( (this.mActive == test.mActive)&&
            	(this.mIndex  == test.mIndex) &&
            	(this.mSkipInitialSamples==test.mSkipInitialSamples)&&
            	(this.mSampleCounter==test.mSampleCounter)&&
                (this.mLastValue == test.mLastValue)&&
                (this.mLastValueTimeStamp == test.mLastValueTimeStamp) &&
                (((this.mIdentifier == test.mIdentifier) ||
                  ((mIdentifier != null) && this.mIdentifier.equals(test.mIdentifier)))) )
            {
                result = true;
            }
        }

        return result;
    }



    public double getLastSampleValue(){
    	return mLastValue;
    }
    
    public long getLastSampleTimeStamp(){
    	return mLastValueTimeStamp;
    }
    
    
    public int getSampleCounter() {
    	// samples still being skipped are not counted
    	if(mSampleCounter<0){
    		return 0;
    	}
    	return mSampleCounter;
    }
    
    
    public void reset() {
    	// A negative counter means samples are still being skipped. For example,
    	// skipInitialSamples 3 sets the counter to -3, and the 4th sample then becomes count 1.
    	mSampleCounter=(0-mSkipInitialSamples);
        mLastValue=0;
        mLastValueTimeStamp=0;
    }

    
    
    @Override
    public String toString() {
     return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
    }

    
   
}
