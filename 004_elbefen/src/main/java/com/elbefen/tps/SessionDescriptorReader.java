/*
 * Loads session descriptors from an XML file into an in-memory list and lets callers inspect and
 * edit that list. readFromFile opens the file, openAndReadXml buffers and later closes the stream,
 * and readFromXML pull-parses it. The parser builds one SessionDescriptor per entry element and
 * appends it when that entry's end tag arrives. Tag names come from SessionDescriptorBase and are
 * matched case-insensitively, so element order inside an entry does not matter and unknown
 * elements are skipped. Parsing appends rather than replaces, so reading two files into one reader
 * keeps the entries of both.
 */
package com.elbefen.tps;

import android.util.Xml;

import com.elbefen.android.framework.SessionConfigurationParameters;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class SessionDescriptorReader extends SessionDescriptorBase {

    /**
     * Holds descriptors in the order they were parsed or added; it is public and is also handed
     * out by getSessionDescriptors, so outside code can change it directly.
     */
    public List<SessionDescriptor> mSessionDescriptors;

    public SessionDescriptorReader() {
        super();
        mSessionDescriptors = new ArrayList<SessionDescriptor>();
    }

    /**
     * Stores a new SessionDescriptor built from the argument, not the argument itself, at the end
     * of the list.
     */
    public void add(SessionDescriptor descriptor) {
        mSessionDescriptors.add(new SessionDescriptor(descriptor));
    }

    /**
     * Only marks the entry as deleted: it stays in the list, so every index stays valid and the
     * flag is written back out with the other fields.
     */
    public void deleteSoft(int index) {
        mSessionDescriptors.get(index).setDeleted(true);
    }

    /**
     * Removes the entry outright and shifts later entries down by one; with three entries,
     * delete(0) moves the former index 2 to index 1, so indexes held by callers go stale.
     */
    public void delete(int index) {

        mSessionDescriptors.remove(index);
    }


    /**
     * A missing or unopenable file raises FileNotFoundException before any parsing, while
     * malformed content surfaces as a RuntimeException from readFromXML.
     */
    public void readFromFile(File file, boolean filterInvalidDescriptors) throws FileNotFoundException {
        try {
            openAndReadXml(new FileInputStream(file), filterInvalidDescriptors);
        }
        catch(FileNotFoundException e) {
            throw e;
        }
    }


    /**
     * Works with one current descriptor: it is created at an entry start tag, filled by the child
     * elements, and appended at the entry end tag.
     */
    private void readFromXML(InputStream inputStream, boolean filterInvalidRecords) {

        SessionDescriptor sessionDescriptor = null;

        XmlPullParser parser = Xml.newPullParser();

        try {
            // auto-detect the encoding from the stream
            parser.setInput(inputStream, null);
            int eventType = parser.getEventType();
            // nextText() consumes a child's text and leaves the parser on that child's end tag,
            // which next() below steps over, so the only end tag that matters here is the entry's
            // own.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = null;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if (name.equalsIgnoreCase(TAG_ENTRY)) {
                            sessionDescriptor = new SessionDescriptor();
                        } else if (sessionDescriptor != null) {
                            // Child elements that appear while no entry is open are ignored.
                            if (name.equalsIgnoreCase(TAG_ENTRY_USER_ID)) {
                                sessionDescriptor.setUserIdentification(parser.nextText());
                            }
                            else if (name.equalsIgnoreCase(TAG_ENTRY_SCORE_TOTAL)) {
                                // Numeric text is parsed strictly; an empty element throws
                                // NumberFormatException, which ends the whole read through the
                                // catch below.
                                sessionDescriptor.setScoreTotalPct(Double.parseDouble(parser.nextText()));
                            }
                            else if (name.equalsIgnoreCase(TAG_ENTRY_SCORE_HR)) {
                                sessionDescriptor.setScoreHrPct(Double.parseDouble(parser.nextText()));
                            }
                            else if (name.equalsIgnoreCase(TAG_ENTRY_SCORE_SC)) {
                                sessionDescriptor.setScoreScPct(Double.parseDouble(parser.nextText()));
                            }
                            else if (name.equalsIgnoreCase(TAG_ENTRY_SCORE_TEMP)) {
                                sessionDescriptor.setScoreTempPct(Double.parseDouble(parser.nextText()));
                            }
                            else if (name.equalsIgnoreCase(TAG_ENTRY_RECORDED_DATE_TIME)) {
                                String recordedDateTimeText;
                                recordedDateTimeText = parser.nextText();
                                // The text is a millisecond count since the epoch, the same value
                                // SessionDescriptorWriter writes with getTime().
                                long recordedDateInMilliseconds = Long.parseLong(recordedDateTimeText);
                                Date recordedDate = new Date(recordedDateInMilliseconds);
                                sessionDescriptor.setRecordedDateTime(recordedDate);
                            }
                            else if (name.equalsIgnoreCase(TAG_ENTRY_RECORDED_DURATION_MS)) {
                                sessionDescriptor.setRecordingDurationMs(Long.parseLong(parser.nextText()));
                            }
                            else if (name.equalsIgnoreCase(TAG_ENTRY_RECORDED_ROW_COUNT)) {
                                sessionDescriptor.setRecordingRowCount(Integer.parseInt(parser.nextText()));
                            }
                            else if (name.equalsIgnoreCase(TAG_ENTRY_RECORDED_NOMINAL_RATE)) {
                                sessionDescriptor.setRecordingNominalRate(Double.parseDouble(parser.nextText()));
                            }
                            else if (name.equalsIgnoreCase(TAG_ENTRY_TEMPERATURE_UNIT)) {
                                String temperatureUnitText = parser.nextText();
                                // Compared case-insensitively with the toString of the two enum
                                // constants; any other text leaves the descriptor's unit
                                // unchanged.
                                if (temperatureUnitText.equalsIgnoreCase(SessionConfigurationParameters.TEMPERATURE_UNITS.TPS_TU_FAHRENHEIT.toString()))
                                    sessionDescriptor.setTemperatureUnit(SessionConfigurationParameters.TEMPERATURE_UNITS.TPS_TU_FAHRENHEIT);
                                else if (temperatureUnitText.equalsIgnoreCase(SessionConfigurationParameters.TEMPERATURE_UNITS.TPS_TU_CELSIUS.toString()))
                                    sessionDescriptor.setTemperatureUnit(SessionConfigurationParameters.TEMPERATURE_UNITS.TPS_TU_CELSIUS);
                            }
                            else if (name.equalsIgnoreCase(TAG_ENTRY_SESSION_DURATION)) {
                                String durationString = parser.nextText();
                                // Accepts integer and decimal text: "12" parses directly, while
                                // "12.7" fails parseInt, goes through parseDouble and is cast to
                                // 12, dropping the fraction.
                                try {
                                    sessionDescriptor.setSessionDuration(Integer.parseInt(durationString));
                                } catch (Exception exc) {
                                    sessionDescriptor.setSessionDuration((int)Double.parseDouble(durationString));
                                }
                            }
                            else if (name.equalsIgnoreCase(TAG_ENTRY_BASELINE_DURATION)) {
                                sessionDescriptor.setBaselineDuration(Double.parseDouble(parser.nextText()));
                            }
                            else if (name.equalsIgnoreCase(TAG_ENTRY_EPOCH_DURATION)) {
                                sessionDescriptor.setEpochDuration(Double.parseDouble(parser.nextText()));
                            }
                            else if (name.equalsIgnoreCase(TAG_ENTRY_MOTION_THRESH_EVENT)) {
                                // The assert runs only when assertions are enabled; otherwise the
                                // timestamp comes from attribute index 0 whatever the attribute
                                // count, and the element text is the event value.
                                assert (parser.getAttributeCount() == 1);
                                long timestamp = Long.parseLong(parser.getAttributeValue(0));
                                Date eventDate = new Date(timestamp);
                                double eventValue = Double.parseDouble(parser.nextText());
                                sessionDescriptor.addMotionDetectThreshEvent(eventDate, eventValue);
                            }
                            else if (name.equalsIgnoreCase(TAG_ENTRY_DELETED)) {
                                // parseBoolean yields true only for "true" in any letter case, so
                                // any other text, including an empty element, reads as false.
                                sessionDescriptor.setDeleted((Boolean.parseBoolean(parser.nextText())));
                            }
                            else if (name.equalsIgnoreCase(TAG_ENTRY_PARTIAL)) {
                                sessionDescriptor.setPartial((Boolean.parseBoolean(parser.nextText())));
                            }
                            else if (name.equalsIgnoreCase(TAG_ENTRY_SESSION_FOLDER_FULL_PATH)) {
                                sessionDescriptor.setSessionFolderFullPathName(parser.nextText());
                            }
                            else if (name.equalsIgnoreCase(TAG_ENTRY_SESSION_REPORT_FULL_PATH)) {
                                sessionDescriptor.setSessionReportFullPathName(parser.nextText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        // Only complete entries are kept; a descriptor still open when parsing
                        // stops is dropped.
                        if (name.equalsIgnoreCase(TAG_ENTRY) && sessionDescriptor != null) {
                            mSessionDescriptors.add(sessionDescriptor);
                            sessionDescriptor = null;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // Any parse or number error is rethrown unchecked, and descriptors appended before the
            // failing entry stay in the list.
            throw new RuntimeException(e);
        }
    }


    /**
     * The finally block closes the stream even when parsing throws; close failures are only
     * printed, while a RuntimeException from parsing still reaches the caller.
     */
    private void openAndReadXml(InputStream fis, boolean filterInvalidRecords) {

        InputStream is = null;
        try {
            is = new BufferedInputStream(fis);
            readFromXML(is, filterInvalidRecords);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public int size() {
        return mSessionDescriptors.size();
    }

    public SessionDescriptor get(int index) {
        return(mSessionDescriptors.get(index));
    }


    /**
     * Returns the field itself, so edits made through the returned list change this reader's
     * contents.
     */
    public List<SessionDescriptor> getSessionDescriptors() {
        return(mSessionDescriptors);
    }

    public String toString() {
        StringBuilder buffer = new StringBuilder();

        buffer.append("mSessionDescriptors.size() = " + mSessionDescriptors.size());
        buffer.append("\n");
        for(int i = 0; i < mSessionDescriptors.size(); ++i) {
            buffer.append("mSessionDescriptors.get(" + i + ").toString() = \n");
            buffer.append(mSessionDescriptors.get(i).toString());
            buffer.append("\n");
        }
        return buffer.toString();
    }

}
