/*
 * Serializes session descriptors into the XML layout that SessionDescriptorReader parses and
 * writes that XML to a file. Both writeToFile overloads end in writeToXml, which builds the
 * complete document as a String before the target file is opened. So a descriptor that fails to
 * serialize leaves an existing file untouched. Each descriptor becomes one entry element under a
 * single root, with one child element per field and one element per motion threshold event.
 */
package com.elbefen.tps;

import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class SessionDescriptorWriter extends SessionDescriptorBase {

    /**
     * Wraps the descriptor in a one-element list, so the file ends up with a root holding exactly
     * one entry and loses any previous content.
     */
    public static void writeToFile(File file, SessionDescriptor sessionDescriptor) throws IOException {
        List<SessionDescriptor> sessionDescriptors = new ArrayList<SessionDescriptor>();
        sessionDescriptors.add(sessionDescriptor);
        writeToFile(file, sessionDescriptors);
    }

    /**
     * Opening the FileOutputStream truncates an existing file; closing the writer in finally also
     * closes that stream, and an IOException from write, flush or close reaches the caller.
     */
    public static void writeToFile(File file, List<SessionDescriptor> sessionDescriptors) throws IOException {
        String xmlContents = writeToXml(sessionDescriptors);
        FileOutputStream fOut = new FileOutputStream(file);
        OutputStreamWriter osw = new OutputStreamWriter(fOut);
        try {
            osw.write(xmlContents);
            osw.flush();
        } finally {
            osw.close();
        }
    }

    private static String writeToXml(List<SessionDescriptor> sessionDescriptors) {

        StringWriter writer = new StringWriter();
        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", TAG_ROOT);

            for(SessionDescriptor sessionDescriptor : sessionDescriptors) {
                serializer.startTag("", TAG_ENTRY);

                serializer.startTag("", TAG_ENTRY_USER_ID);
                // String concatenation turns a null value into the text "null", which the reader
                // then stores back as that string.
                serializer.text("" + sessionDescriptor.getUserIdentification());
                serializer.endTag("", TAG_ENTRY_USER_ID);

                serializer.startTag("", TAG_ENTRY_SCORE_TOTAL);
                // Doubles use Java's default formatting, e.g. 87.5 becomes "87.5", which
                // Double.parseDouble reads back to the same value.
                serializer.text("" + sessionDescriptor.getScoreTotalPct());
                serializer.endTag("", TAG_ENTRY_SCORE_TOTAL);

                serializer.startTag("", TAG_ENTRY_SCORE_HR);
                serializer.text("" + sessionDescriptor.getScoreHrPct());
                serializer.endTag("", TAG_ENTRY_SCORE_HR);

                serializer.startTag("", TAG_ENTRY_SCORE_SC);
                serializer.text("" + sessionDescriptor.getScoreScPct());
                serializer.endTag("", TAG_ENTRY_SCORE_SC);

                serializer.startTag("", TAG_ENTRY_SCORE_TEMP);
                serializer.text("" + sessionDescriptor.getScoreTempPct());
                serializer.endTag("", TAG_ENTRY_SCORE_TEMP);

                serializer.startTag("", TAG_ENTRY_RECORDED_DATE_TIME);
                // Stored as milliseconds since the epoch; a null recorded date makes getTime()
                // throw, and the catch below rethrows that unchecked.
                long timestamp = sessionDescriptor.getRecordedDateTime().getTime();
                serializer.text("" + timestamp);
                serializer.endTag("", TAG_ENTRY_RECORDED_DATE_TIME);

                serializer.startTag("", TAG_ENTRY_RECORDED_DURATION_MS);
                serializer.text("" + sessionDescriptor.getRecordingDurationMs());
                serializer.endTag("", TAG_ENTRY_RECORDED_DURATION_MS);

                serializer.startTag("", TAG_ENTRY_RECORDED_ROW_COUNT);
                serializer.text("" + sessionDescriptor.getRecordingRowCount());
                serializer.endTag("", TAG_ENTRY_RECORDED_ROW_COUNT);

                serializer.startTag("", TAG_ENTRY_RECORDED_NOMINAL_RATE);
                serializer.text("" + sessionDescriptor.getRecordingNominalRate());
                serializer.endTag("", TAG_ENTRY_RECORDED_NOMINAL_RATE);


                serializer.startTag("", TAG_ENTRY_BASELINE_DURATION);
                serializer.text("" + sessionDescriptor.getBaselineDuration());
                serializer.endTag("", TAG_ENTRY_BASELINE_DURATION);

                serializer.startTag("", TAG_ENTRY_EPOCH_DURATION);
                serializer.text("" + sessionDescriptor.getEpochDuration());
                serializer.endTag("", TAG_ENTRY_EPOCH_DURATION);

                serializer.startTag("", TAG_ENTRY_SESSION_DURATION);
                // The reader accepts this text in integer or decimal form, truncating a decimal to
                // an int.
                serializer.text("" + sessionDescriptor.getSessionDuration());
                serializer.endTag("", TAG_ENTRY_SESSION_DURATION);


                serializer.startTag("", TAG_ENTRY_TEMPERATURE_UNIT);
                // Written as the enum's toString, the same text the reader compares against; a
                // null unit throws here.
                serializer.text("" + sessionDescriptor.getTemperatureUnit().toString());
                serializer.endTag("", TAG_ENTRY_TEMPERATURE_UNIT);

                // Write all Motion Detect Threshold events
                for(int i = 0; i < sessionDescriptor.getMotionThresEventCount(); ++i) {
                    serializer.startTag("", TAG_ENTRY_MOTION_THRESH_EVENT);
                    long eventTimestamp = sessionDescriptor.getMotionThresEventTimeStamp(i).getTime();
                    // The timestamp goes in an attribute and the value in the element text; the
                    // reader takes attribute index 0, so this must stay the element's only
                    // attribute.
                    serializer.attribute("", TAG_ENTRY_MOTION_THRESH_EVENT_ATTR, String.valueOf(eventTimestamp));
                    serializer.text("" + sessionDescriptor.getMotionThresEventValue(i));
                    serializer.endTag("", TAG_ENTRY_MOTION_THRESH_EVENT);
                }

                serializer.startTag("", TAG_ENTRY_DELETED);
                // Booleans print as "true" or "false", which Boolean.parseBoolean reads back
                // correctly.
                serializer.text("" + sessionDescriptor.isDeleted());
                serializer.endTag("", TAG_ENTRY_DELETED);

                serializer.startTag("", TAG_ENTRY_PARTIAL);
                serializer.text("" + sessionDescriptor.isPartial());
                serializer.endTag("", TAG_ENTRY_PARTIAL);

                serializer.startTag("", TAG_ENTRY_SESSION_FOLDER_FULL_PATH);
                serializer.text("" + sessionDescriptor.getSessionFolderFullPathName());
                serializer.endTag("", TAG_ENTRY_SESSION_FOLDER_FULL_PATH);

                serializer.startTag("", TAG_ENTRY_SESSION_REPORT_FULL_PATH);
                serializer.text("" + sessionDescriptor.getSessionReportFullPathName());
                serializer.endTag("", TAG_ENTRY_SESSION_REPORT_FULL_PATH);

                serializer.endTag("", TAG_ENTRY);
            }
            serializer.endTag("", TAG_ROOT);
            serializer.endDocument();

            return writer.toString();
        } catch (Exception e) {
            // Failures here leave both writeToFile overloads unchecked, since they declare only
            // IOException.
            throw new RuntimeException(e);
        }
    }

}
