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

/**
 * Serializes descriptors to the XML layout that SessionDescriptorReader parses.
 */
public class SessionDescriptorWriter extends SessionDescriptorBase {

    public static void writeToFile(File file, SessionDescriptor sessionDescriptor) throws IOException {
        List<SessionDescriptor> sessionDescriptors = new ArrayList<SessionDescriptor>();
        sessionDescriptors.add(sessionDescriptor);
        // A single descriptor is written as a one-element list, so the file still has a
        // session_descriptors root.
        writeToFile(file, sessionDescriptors);
    }

    public static void writeToFile(File file, List<SessionDescriptor> sessionDescriptors) throws IOException {
        String xmlContents = writeToXml(sessionDescriptors);
        FileOutputStream fOut = new FileOutputStream(file);
        // Uses the platform default charset, while the XML declaration says UTF-8; both need to
        // agree for non-ASCII paths or IDs.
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
            serializer.startTag("", "session_descriptors");

            for(SessionDescriptor sessionDescriptor : sessionDescriptors) {
                serializer.startTag("", "session_descriptor");

                serializer.startTag("", "user_id");
                // Prefixing with "" writes the text "null" for null strings instead of failing in
                // the serializer.
                serializer.text("" + sessionDescriptor.getUserIdentification());
                serializer.endTag("", "user_id");

                serializer.startTag("", "score_total");
                serializer.text("" + sessionDescriptor.getScoreTotalPct());
                serializer.endTag("", "score_total");

                serializer.startTag("", "score_hr");
                serializer.text("" + sessionDescriptor.getScoreHrPct());
                serializer.endTag("", "score_hr");

                serializer.startTag("", "score_sc");
                serializer.text("" + sessionDescriptor.getScoreScPct());
                serializer.endTag("", "score_sc");

                serializer.startTag("", "score_temp");
                serializer.text("" + sessionDescriptor.getScoreTempPct());
                serializer.endTag("", "score_temp");

                serializer.startTag("", "recording_date_time");
                // Needs a non-null recorded date; a null one aborts the whole write through the
                // RuntimeException below.
                long timestamp = sessionDescriptor.getRecordedDateTime().getTime();
                serializer.text("" + timestamp);
                serializer.endTag("", "recording_date_time");

                serializer.startTag("", "recording_duration_ms");
                serializer.text("" + sessionDescriptor.getRecordingDurationMs());
                serializer.endTag("", "recording_duration_ms");

                serializer.startTag("", "recording_row_count");
                serializer.text("" + sessionDescriptor.getRecordingRowCount());
                serializer.endTag("", "recording_row_count");

                serializer.startTag("", "recording_nominal_rate");
                serializer.text("" + sessionDescriptor.getRecordingNominalRate());
                serializer.endTag("", "recording_nominal_rate");


                serializer.startTag("", "baseline_duration");
                serializer.text("" + sessionDescriptor.getBaselineDuration());
                serializer.endTag("", "baseline_duration");

                serializer.startTag("", "epoch_duration");
                serializer.text("" + sessionDescriptor.getEpochDuration());
                serializer.endTag("", "epoch_duration");

                serializer.startTag("", "session_duration");
                serializer.text("" + sessionDescriptor.getSessionDuration());
                serializer.endTag("", "session_duration");


                serializer.startTag("", "temperature_unit");
                // A null temperature unit makes this throw and aborts the write.
                serializer.text("" + sessionDescriptor.getTemperatureUnit().toString());
                serializer.endTag("", "temperature_unit");

                // Write all Motion Detect Threshold events
                for(int i = 0; i < sessionDescriptor.getMotionThresEventCount(); ++i) {
                    serializer.startTag("", "motion_thresh_event");
                    long eventTimestamp = sessionDescriptor.getMotionThresEventTimeStamp(i).getTime();
                    // The reader takes this value from the first attribute by position, so no
                    // attribute may be added before it.
                    serializer.attribute("", "time", String.valueOf(eventTimestamp));
                    serializer.text("" + sessionDescriptor.getMotionThresEventValue(i));
                    serializer.endTag("", "motion_thresh_event");
                }

                serializer.startTag("", "deleted");
                serializer.text("" + sessionDescriptor.isDeleted());
                serializer.endTag("", "deleted");

                serializer.startTag("", "partial");
                serializer.text("" + sessionDescriptor.isPartial());
                serializer.endTag("", "partial");

                serializer.startTag("", "session_folder_full_path");
                serializer.text("" + sessionDescriptor.getSessionFolderFullPathName());
                serializer.endTag("", "session_folder_full_path");

                serializer.startTag("", "session_report_full_path");
                serializer.text("" + sessionDescriptor.getSessionReportFullPathName());
                serializer.endTag("", "session_report_full_path");

                serializer.endTag("", "session_descriptor");
            }
            serializer.endTag("", "session_descriptors");
            serializer.endDocument();

            // The whole document is built in memory before the file is opened, so a serialization
            // failure leaves an existing file untouched.
            return writer.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
