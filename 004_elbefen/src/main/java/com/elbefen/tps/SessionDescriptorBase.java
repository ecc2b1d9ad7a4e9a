/*
 * Names for the sessions summary XML file: a default file name, the root and entry element names,
 * and one element name per persisted descriptor field, plus a not-found index. All are protected
 * static constants for subclasses to share; the class holds no state or methods.
 */
package com.elbefen.tps;

public class SessionDescriptorBase {
	/**
	 * -1 sits below every valid list index, so it can mark a failed lookup.
	 */
	protected static final int NOT_FOUND_INDEX = -1;

	// sessions summary xml file tags
	protected static final String DEFAULT_FILENAME = "sessions_summary.xml";
	protected static final String TAG_ROOT = "session_descriptors";
	protected static final String TAG_ENTRY = "session_descriptor";
	protected static final String TAG_ENTRY_USER_ID = "user_id";
	protected static final String TAG_ENTRY_SCORE_TOTAL = "score_total";
	protected static final String TAG_ENTRY_SCORE_HR = "score_hr";
	protected static final String TAG_ENTRY_SCORE_SC = "score_sc";
	protected static final String TAG_ENTRY_SCORE_TEMP = "score_temp";
	/**
	 * Tag names do not always follow the field names: the recorded date time is stored under
	 * "recording_date_time".
	 */
	protected static final String TAG_ENTRY_RECORDED_DATE_TIME = "recording_date_time";
	protected static final String TAG_ENTRY_RECORDED_DURATION_MS = "recording_duration_ms";
	protected static final String TAG_ENTRY_RECORDED_ROW_COUNT = "recording_row_count";
	protected static final String TAG_ENTRY_RECORDED_NOMINAL_RATE = "recording_nominal_rate";
	protected static final String TAG_ENTRY_BASELINE_DURATION = "baseline_duration";
	protected static final String TAG_ENTRY_EPOCH_DURATION = "epoch_duration";
	protected static final String TAG_ENTRY_SESSION_DURATION = "session_duration";
	protected static final String TAG_ENTRY_TEMPERATURE_UNIT = "temperature_unit";
	protected static final String TAG_ENTRY_MOTION_THRESH_EVENT = "motion_thresh_event";
	/**
	 * This is an attribute name, not an element name; the constant's name pairs it with the motion
	 * threshold event element.
	 */
	protected static final String TAG_ENTRY_MOTION_THRESH_EVENT_ATTR = "time";
	protected static final String TAG_ENTRY_DELETED = "deleted";
	protected static final String TAG_ENTRY_PARTIAL = "partial";
	protected static final String TAG_ENTRY_SESSION_FOLDER_FULL_PATH = "session_folder_full_path";
	/**
	 * No tag is defined for the relative report path, so that value has no name here for saving.
	 */
	protected static final String TAG_ENTRY_SESSION_REPORT_FULL_PATH = "session_report_full_path";
		
}
