/*
 * Pairs a motion detection threshold with the time it was set, taking the current time when none
 * is given. The fields are public and mutable, so SessionDescriptor reads and edits them in place
 * by index; toString lists the fields through commons-lang reflection.
 */
package com.elbefen.tps;

import org.apache.commons.lang3.builder.ToStringBuilder;

class MotionDetectThreshEvent {
	public java.util.Date mTimestamp;
	public double mThresHoldValue;
	
	MotionDetectThreshEvent(double newThreshValue) {
		mTimestamp = new java.util.Date();
		mThresHoldValue = newThreshValue;
	}

	MotionDetectThreshEvent(java.util.Date timestamp, double newThreshValue) {
		mTimestamp = timestamp;
		mThresHoldValue = newThreshValue;
	}
	
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
