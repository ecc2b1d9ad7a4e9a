/*
 * Holds the metadata of one recording session: scores, durations, row count, nominal rate,
 * temperature unit, user id, file paths, and motion threshold changes in the order they were
 * added. setRecordedDateTime also takes a System.nanoTime mark, and updateRecordingDurationMs
 * measures elapsed time from that mark rather than from the wall-clock date. copyFrom and the copy
 * constructor copy the recorded date and rebuild the event list. isSameAs compares field by field
 * and stops at the first difference. isValid checks that a finished session has its paths, a user
 * id, a positive duration, is not partial, and has a report file present on disk.
 */
package com.elbefen.tps;

import com.elbefen.android.framework.SessionConfigurationParameters.TEMPERATURE_UNITS;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class SessionDescriptor {

	private Date mRecordedDateTime;
	private double mScoreTotalPct;
	private double mScoreHrPct;
	private double mScoreScPct;
	private double mScoreTempPct;
	private double mBaselineDuration;
	private double mEpochDuration;
	private int mSessionDuration;
	private String mUserIdentification;
	private boolean mDeleted;
	private boolean mPartial;
	private long mRecordingDurationMs;
 	private int mRecordingRowCount;
 	private double mRecordingNominalRate;
 	private TEMPERATURE_UNITS mTemperatureUnit;
 	/**
 	 * Each entry is edited in place through the index-based setters below; entries are never
 	 * removed here.
 	 */
 	private List<MotionDetectThreshEvent> mMotionThresEvents;
 	
 	/**
 	 * A System.nanoTime reading, meaningful only against another reading in the same process; it
 	 * is neither copied nor compared.
 	 */
 	private long mStartOfRecordingTimeStamp;
 	private String mSessionFolderFullPathName;
 	private String mSessionReportFullPathName;
 	/**
 	 * When this is null or empty, getSessionReportRelativePathName falls back to the full report
 	 * path.
 	 */
 	private String mSessionReportRelativePathName;
  	  	
	/**
	 * Sets Celsius, the current time and "Not set", and starts an empty event list; the nominal
	 * rate stays 0 and no threshold event is added.
	 */
	public SessionDescriptor() {
		setTemperatureUnit(TEMPERATURE_UNITS.TPS_TU_CELSIUS);
		setRecordedDateTime(new Date());
 		setUserIdentification("Not set");
		mMotionThresEvents = new ArrayList<MotionDetectThreshEvent>();
	}
	
	public SessionDescriptor(TEMPERATURE_UNITS unit
							, double initialMotionDetectThresh
							, String userId
							, double nominalRate) {
		// The list must exist before addMotionDetectThreshEvent below appends the starting
		// threshold, which is stamped with the current time.
		mMotionThresEvents = new ArrayList<MotionDetectThreshEvent>();
		setTemperatureUnit(unit);
		setRecordedDateTime(new Date());
 		addMotionDetectThreshEvent(initialMotionDetectThresh);
		setUserIdentification(userId);
		setRecordingNominalRate(nominalRate);
	}
	 
	/**
	 * The event list starts null here, and copyFrom assigns a new one.
	 */
	public SessionDescriptor(SessionDescriptor copyFrom) {
 		copyFrom(copyFrom);
	}	
	
	public void copyFrom(SessionDescriptor srcObject) {
		// Goes through setRecordedDateTime, so the copy gets its own nanoTime mark taken at copy
		// time rather than the source's mark.
		setRecordedDateTime(new Date(srcObject.getRecordedDateTime().getTime()));
		setScoreTotalPct(srcObject.getScoreTotalPct());
		setScoreHrPct(srcObject.getScoreHrPct());
		setScoreScPct(srcObject.getScoreScPct());
		setScoreTempPct(srcObject.getScoreTempPct());
		setBaselineDuration(srcObject.getBaselineDuration());
		setEpochDuration(srcObject.getEpochDuration());
		setSessionDuration(srcObject.getSessionDuration());
		// A null user id in the source throws NullPointerException inside setUserIdentification.
		setUserIdentification(srcObject.getUserIdentification());
		setDeleted(srcObject.isDeleted());
		setPartial(srcObject.isPartial());
		setRecordingDurationMs(srcObject.getRecordingDurationMs());
		setRecordingRowCount(srcObject.getRecordingRowCount());
		setRecordingNominalRate(srcObject.getRecordingNominalRate());
		setTemperatureUnit(srcObject.getTemperatureUnit());

		// The list is new, but each rebuilt event holds the source's Date reference. Changing a
		// value through this copy's setters leaves the source alone, while mutating that Date
		// object shows in both.
		mMotionThresEvents = new ArrayList<MotionDetectThreshEvent>();
		for (int i = 0; i < srcObject.getMotionThresEventCount(); i++)
		{
			Date timestamp = srcObject.getMotionThresEventTimeStamp(i);
			double value = srcObject.getMotionThresEventValue(i); 
			MotionDetectThreshEvent event = new MotionDetectThreshEvent(timestamp, value);
			mMotionThresEvents.add(event);
		}
		// The relative report path is not copied, so the copy's getter falls back to its full
		// report path.
		setSessionFolderFullPathName(srcObject.getSessionFolderFullPathName());
		setSessionReportFullPathName(srcObject.getSessionReportFullPathName());
	}
	
	public boolean isSameAs(SessionDescriptor srcObject) {
		// Doubles are compared with !=, so a NaN score makes a descriptor differ even from an
		// exact copy of itself.
		if (this.getRecordedDateTime().getTime() != srcObject.getRecordedDateTime().getTime()) {
			return false;
		}
		if (this.getScoreTotalPct() != srcObject.getScoreTotalPct()) {
			return false;
		}
		if (this.getScoreHrPct() != srcObject.getScoreHrPct()) {
			return false;
		}
		if (this.getScoreScPct() != srcObject.getScoreScPct()) {
			return false;
		}
		if (this.getScoreTempPct() != srcObject.getScoreTempPct()) {
			return false;
		}
		if (this.getBaselineDuration() != srcObject.getBaselineDuration()) {
			return false;
		}
		if (this.getEpochDuration() != srcObject.getEpochDuration()) {
			return false;
		}
		if (this.getSessionDuration() != srcObject.getSessionDuration()) {
			return false;
		}
		// Strings are compared with this side's equals, so a null user id or path here throws
		// NullPointerException. Both path fields start null in every constructor, so both must be
		// set before this method can reach the end.
		if (!(this.getUserIdentification().equals(srcObject.getUserIdentification()))) {
			return false;
		}
		if (this.isDeleted() != srcObject.isDeleted()) {
			return false;
		}
		if (this.isPartial() != srcObject.isPartial()) {
			return false;
		}
		if (this.getRecordingDurationMs() != srcObject.getRecordingDurationMs()) {
			return false;
		}
		if (this.getRecordingRowCount() != srcObject.getRecordingRowCount()) {
			return false;
		}
		if (this.getRecordingNominalRate() != srcObject.getRecordingNominalRate()) {
			return false;
		}
		if (this.getTemperatureUnit() != srcObject.getTemperatureUnit()) {
			return false;
		}

		// The counts are checked first so the index stays in range for both lists in the loop
		// below.
		if (this.getMotionThresEventCount() != srcObject.getMotionThresEventCount()) {
			return false;
		}
		int eventCount = srcObject.getMotionThresEventCount();
		for (int i = 0; i < eventCount; i++){
			if (this.getMotionThresEventTimeStamp(i).getTime() != srcObject.getMotionThresEventTimeStamp(i).getTime()) {
				return false;
			}
			if (this.getMotionThresEventValue(i) != srcObject.getMotionThresEventValue(i)) {
				return false;
			}
		}
		
		if (!(this.getSessionFolderFullPathName().equals(srcObject.getSessionFolderFullPathName()))) {
			return false;
		}
		if (!(this.getSessionReportFullPathName().equals(srcObject.getSessionReportFullPathName()))) {
			return false;
		}
		return true;
	}
	 
	
	public Date getRecordedDateTime(){
		return mRecordedDateTime;
	}
	/**
	 * Every call, including the one from copyFrom, restarts the base that
	 * updateRecordingDurationMs measures from.
	 */
	public void setRecordedDateTime(Date newVal){
		mStartOfRecordingTimeStamp = System.nanoTime();
		mRecordedDateTime = newVal;
	}
	
	public double getScoreTotalPct(){
		return mScoreTotalPct;
	}
	public void setScoreTotalPct(double newVal){
		mScoreTotalPct = newVal;
	}
	
	public double getScoreHrPct(){
		return mScoreHrPct;
	}
	public void setScoreHrPct(double newVal){
		mScoreHrPct = newVal;
	}
	
	public double getScoreScPct(){
		return mScoreScPct;
	}
	public void setScoreScPct(double newVal){
		mScoreScPct = newVal;
	}
	
	public double getScoreTempPct(){
		return mScoreTempPct;
	}
	public void setScoreTempPct(double newVal){
		mScoreTempPct = newVal;
	}
	
	public double getBaselineDuration(){
		return mBaselineDuration;
	}
	public void setBaselineDuration(double newVal){
		mBaselineDuration = newVal;
	}
	
	public double getEpochDuration(){
		return mEpochDuration;
	}
	public void setEpochDuration(double newVal) {
		mEpochDuration = newVal;
	}
	
	public int getSessionDuration(){
		return mSessionDuration;
	}
	public void setSessionDuration(int newVal){
		mSessionDuration = newVal;
	}
	
	public String getUserIdentification(){
		return mUserIdentification;
	}
	public void setUserIdentification(String newVal){
		// Stores a fresh copy of the string; a null argument throws NullPointerException.
		mUserIdentification = new String (newVal);
	}
	
	public boolean isDeleted() {
		return mDeleted;
	}
	public boolean isActive() {
		return !mDeleted;
	}

	public void setDeleted(boolean newVal) {
		mDeleted = newVal;
	}
	
	public boolean isPartial() {
		return mPartial;
	}
	public void setPartial(boolean newVal) {
		mPartial = newVal;
	}

	public long getRecordingDurationMs() {
		return mRecordingDurationMs;
	}

	/**
	 * Gives end time minus recorded time in milliseconds. A recorded getTime of 1000 and an end of
	 * 6250 give 5250; an end before the recorded time gives a negative value.
	 */
	public void setRecordingDurationMs(Date endTime) {
		mRecordingDurationMs = endTime.getTime() - mRecordedDateTime.getTime();
	}
	public void setRecordingDurationMs(long newVal) {
		mRecordingDurationMs = newVal;
	}

	/**
	 * Divides elapsed nanoseconds by 1,000,000 and truncates, so 2,500,900,000 ns gives 2500 ms.
	 * The assert only runs when assertions are enabled.
	 */
	public void updateRecordingDurationMs() {
		long now = System.nanoTime();
		assert(now > mStartOfRecordingTimeStamp);
		mRecordingDurationMs = (now - mStartOfRecordingTimeStamp) / 1000000L;
	}

	public int getRecordingRowCount() {
		return mRecordingRowCount;
	}
	/**
	 * A plain increment with no synchronization, so calls from several threads can lose counts.
	 */
	public void incrementRowCount()
	{
		mRecordingRowCount += 1;
	}
	public void setRecordingRowCount(int newVal) {
		mRecordingRowCount = newVal;
	}
	
	public double getRecordingNominalRate() {
		return mRecordingNominalRate;
	}

	public void setRecordingNominalRate(double newVal) {
		mRecordingNominalRate = newVal;
	}

	public TEMPERATURE_UNITS getTemperatureUnit() {
		return mTemperatureUnit;
	}

	public void setTemperatureUnit(TEMPERATURE_UNITS newVal) {
		mTemperatureUnit = newVal;
	}

	/**
	 * The event is stamped with the current time.
	 */
	public void addMotionDetectThreshEvent(double newValue) {
		mMotionThresEvents.add(new MotionDetectThreshEvent(newValue));
	}

	public void addMotionDetectThreshEvent(Date timestamp, double newValue) {
		mMotionThresEvents.add(new MotionDetectThreshEvent(timestamp, newValue));
	}

	/**
	 * Returns 0 while the list is still unset.
	 */
	public int getMotionThresEventCount() {
		if (mMotionThresEvents == null) {
			return 0;
		} else {
			return mMotionThresEvents.size();
		}
	}

	/**
	 * An index outside 0 to count-1 throws IndexOutOfBoundsException from the list.
	 */
	public Date getMotionThresEventTimeStamp(int index)
	{
		return mMotionThresEvents.get(index).mTimestamp;
	}

	public double getMotionThresEventValue(int index)
	{
		return mMotionThresEvents.get(index).mThresHoldValue;
	}

	/**
	 * Replaces the Date on the stored event itself, so every holder of this descriptor sees the
	 * change.
	 */
	public void setMotionThresEventTimeStamp(int index, Date newVal) {
		mMotionThresEvents.get(index).mTimestamp = newVal;
	}

	public void setMotionThresEventValue(int index, double newVal) {
		mMotionThresEvents.get(index).mThresHoldValue = newVal;
	}

	public String getSessionFolderFullPathName() {
		return mSessionFolderFullPathName;
	}

	public void setSessionFolderFullPathName(String newVal) {
		// A path not yet set stays null, so a copy keeps it unset.
		mSessionFolderFullPathName = newVal;
	}

	public String getSessionReportFullPathName() {
		return mSessionReportFullPathName;
	}

	public void setSessionReportFullPathName(String newVal) {
		mSessionReportFullPathName = newVal;
	}

	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	/**
	 * With a relative path of "" and a full path of "/x/r.pdf", this returns "/x/r.pdf".
	 */
	public String getSessionReportRelativePathName() {
		
		if ((mSessionReportRelativePathName == null) || (mSessionReportRelativePathName.length() == 0)){
			return mSessionReportFullPathName;
		} else 
			return mSessionReportRelativePathName;
	}

	public void setSessionReportRelativePathName(String newVal) {
		this.mSessionReportRelativePathName = newVal;
	}
	
	public boolean isValid() {
		//check values present are consistent
		if (org.apache.commons.lang3.StringUtils.isNotBlank(mSessionFolderFullPathName) &&
			org.apache.commons.lang3.StringUtils.isNotBlank(mSessionReportFullPathName) &&
			org.apache.commons.lang3.StringUtils.isNotBlank(mUserIdentification) &&
			(mSessionDuration > 0) &&
			!mPartial &&
			new File(mSessionReportFullPathName).exists() 
		    ) {
				return true;
		} else {
			return false;
		}
	}   
}
