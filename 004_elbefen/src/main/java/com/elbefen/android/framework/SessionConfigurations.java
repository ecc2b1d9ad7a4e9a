/*
 * Keeps an in-memory list of session configuration entries and moves it to and from an XML file in
 * the app data folder. readConfiguration opens the saved file, or the bundled raw resource when no
 * file can be opened, buffers it through openAndReadXml and fills the list via readFromXML, which
 * appends one entry per closed session_config element. Callers then read and replace entries by
 * index with size, get and updateItem, and writeToFile serializes the whole list with writeToXml
 * and overwrites the file. One parser and one serializer are held as fields and reused by every
 * read and write on the same object.
 */
package com.elbefen.android.framework;

import android.content.Context;
import android.util.Xml;

import com.elbefen.android.model.SensitivityLevel;
import com.elbefen.tps.TpsFileWriter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class SessionConfigurations {

	/**
	 * Sentinel for a missing index; it lies outside the valid 0-based range of the list.
	 */
	public static final int NOT_FOUND_INDEX = -1;
	
	private static final String DEFAULT_FILENAME = "session_configurations.xml";

	private static final String TAG_ROOT = "SessionParameter";
	private static final String TAG_SESSION_COUNT = "sessionCount";
	private static final String TAG_ENTRY = "session_config";
	private static final String TAG_ENTRY_NAME = "name";
	private static final String TAG_ENTRY_DESCRIPTION = "description";
	private static final String TAG_ENTRY_TEMPERATURE_UNIT = "temperature_unit";
	private static final String TAG_ENTRY_SESSION_DURATION = "session_duration";
	private static final String TAG_ENTRY_BASELINE_DURATION = "baseline_duration";
	private static final String TAG_ENTRY_EPOCH_DURATION = "epoch_duration";
	private static final String TAG_ENTRY_MOTION_DETECT_SENSITIVITY = "motion_detect_sensitivity";
	private static final String TAG_ENTRY_MOTION_DETECT_ALPHA = "motion_detect_alpha";
	private static final String TAG_ENTRY_MOTION_DETECT_REFRACTORING_PERIOD = "motion_detect_refractoring_period";
	private static final String TAG_ENTRY_MOTION_DETECT_SENSITIVITY_LEVELS = "motion_detect_sensitivity_levels";
	private static final String TAG_ENTRY_MIN_HR_CHANGE = "min_hr_change";
	private static final String TAG_ENTRY_MIN_SC_CHANGE = "min_sc_change";
	private static final String TAG_ENTRY_MIN_TEMP_CHANGE = "min_temp_change";
	private static final String TAG_ENTRY_EXPORT_FILE_TYPE = "export_file_type";
	private static final String TAG_ENTRY_WRITE_EPOCH_STATS = "write_epoch_stats";
	private static final String TAG_ENTRY_PASSWORD = "password";

	/**
	 * Created once per object; setInput and setOutput rebind them to a new stream on each read or
	 * write.
	 */
	private final XmlPullParser mParser = Xml.newPullParser();
	private final XmlSerializer mSerializer = Xml.newSerializer();
	
	/**
	 * Entries in file order; readConfiguration appends without clearing first, so calling it twice
	 * on one object holds each entry twice.
	 */
	private List<SessionConfigurationParameters> mSessionConfigurations = new ArrayList<SessionConfigurationParameters>();

	public void delete(int index) {
	}

	/**
	 * Pulls events until END_DOCUMENT: a session_config start tag begins a new entry, each known
	 * child tag fills one field of it, and the matching end tag appends it to the list. Tag names
	 * match ignoring case. Any parse or number-format error is rethrown as a RuntimeException, so
	 * entries closed before the error stay in the list while the one being built is lost.
	 */
	private void readFromXML(InputStream inputStream) {
		SessionConfigurationParameters current = null;

		try {
			mParser.setInput(inputStream, null);

			int eventType = mParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = null;
				String textString = null;
				switch (eventType) {
				case XmlPullParser.START_TAG:
					name = mParser.getName();

					// A second session_config start before the first one closes discards the
					// unclosed entry.
					if (name.equalsIgnoreCase(TAG_ENTRY)) {
						current = new SessionConfigurationParameters();
					}
					else {
						// Child tags outside a session_config, such as the root element, are
						// skipped because current is null, and unknown tags inside an entry fall
						// through every branch.
						if (current != null) {
							if (name.equalsIgnoreCase(TAG_ENTRY_NAME)) {
								// nextText returns the element's text and leaves the parser on its
								// end tag, so the next() at the bottom of the loop moves past that
								// element.
								current.setName(mParser.nextText());
							}
							else if (name.equalsIgnoreCase(TAG_ENTRY_DESCRIPTION)) {
								current.setDescription(mParser.nextText());
							}
							else if (name.equalsIgnoreCase(TAG_ENTRY_TEMPERATURE_UNIT)) {
								textString = mParser.nextText();
								// Only text equal to an enum's toString, ignoring case, is
								// recognized; any other text leaves the entry's current unit
								// unchanged.
								if (textString.equalsIgnoreCase(SessionConfigurationParameters.TEMPERATURE_UNITS.TPS_TU_FAHRENHEIT.toString())) {
									current.setTemperatureUnit(SessionConfigurationParameters.TEMPERATURE_UNITS.TPS_TU_FAHRENHEIT);
								}
								else if (textString.equalsIgnoreCase(SessionConfigurationParameters.TEMPERATURE_UNITS.TPS_TU_CELSIUS.toString())) {
									current.setTemperatureUnit(SessionConfigurationParameters.TEMPERATURE_UNITS.TPS_TU_CELSIUS);
								}
							}
							else if (name.equalsIgnoreCase(TAG_ENTRY_SESSION_DURATION)) {
								// Integer.parseInt rejects a decimal such as "30.0", which ends
								// the whole read through the catch below.
								current.setSessionDuration(Integer.parseInt(mParser.nextText()));
							}
							else if (name.equalsIgnoreCase(TAG_ENTRY_BASELINE_DURATION)) {
								current.setBaselineDuration(Double.parseDouble(mParser.nextText()));
							}
							else if (name.equalsIgnoreCase(TAG_ENTRY_EPOCH_DURATION)) {
								current.setEpochDuration(Double.parseDouble(mParser.nextText()));
							}
							else if (name.equalsIgnoreCase(TAG_ENTRY_MOTION_DETECT_SENSITIVITY)) {
								current.setMotionDetectorSensitivity(Double.parseDouble(mParser.nextText()));
							}
							else if (name.equalsIgnoreCase(TAG_ENTRY_MOTION_DETECT_REFRACTORING_PERIOD)) {
								current.setMotionDetectorRefractoringPeriod(Double.parseDouble(mParser.nextText()));
							}
							else if (name.equalsIgnoreCase(TAG_ENTRY_MOTION_DETECT_ALPHA)) {
								current.setMotionDetectorAlpha(Double.parseDouble(mParser.nextText()));
							}
							else if (name.equalsIgnoreCase(TAG_ENTRY_MOTION_DETECT_SENSITIVITY_LEVELS)) {
								// Reading of the nested level elements is delegated to
								// SensitivityLevel.readListFromXml, which gets the parser and this
								// wrapper tag name.
								List<SensitivityLevel> levels = SensitivityLevel.readListFromXml(mParser, TAG_ENTRY_MOTION_DETECT_SENSITIVITY_LEVELS);
								current.setMotionDetectLevels(levels);
							}
							else if (name.equalsIgnoreCase(TAG_ENTRY_MIN_HR_CHANGE)) {
								current.setMinimalMeanHrChange(Double.parseDouble(mParser.nextText()));
							}
							else if (name.equalsIgnoreCase(TAG_ENTRY_MIN_SC_CHANGE)) {
								current.setMinimalMeanScChange(Double.parseDouble(mParser.nextText()));
							}
							else if (name.equalsIgnoreCase(TAG_ENTRY_MIN_TEMP_CHANGE)) {
								current.setMinimalMeanTempChangeInCelsius(Double.parseDouble(mParser.nextText()));
							}
							else if (name.equalsIgnoreCase(TAG_ENTRY_WRITE_EPOCH_STATS)) {
								// Boolean.parseBoolean gives true only for "true" in any case;
								// other text, including an empty element, gives false.
								current.setWriteEpochStats(Boolean.parseBoolean(mParser.nextText()));
							}
							else if (name.equalsIgnoreCase(TAG_ENTRY_EXPORT_FILE_TYPE)) {
									textString = mParser.nextText();
									if (textString.equalsIgnoreCase(TpsFileWriter.EXPORT_FILE_TYPE.EFT_CSV.toString())) {
										current.setExportFileType(TpsFileWriter.EXPORT_FILE_TYPE.EFT_CSV);
									}
									else if (textString.equalsIgnoreCase(TpsFileWriter.EXPORT_FILE_TYPE.EFT_SSF.toString())) {
										current.setExportFileType(TpsFileWriter.EXPORT_FILE_TYPE.EFT_SSF);
									}
							}
							else if (name.equalsIgnoreCase(TAG_ENTRY_PASSWORD)) {
								current.setPassword(mParser.nextText());
							}
						}
				    }
					break;

				case XmlPullParser.END_TAG:
					name = mParser.getName();
					// An entry is committed only on its own end tag, so an entry whose end tag
					// never appears is not added.
					if (name.equalsIgnoreCase(TAG_ENTRY) && current != null) {
						mSessionConfigurations.add(current);
						current = null;
					}
					break;
				default:
					break;
				}

				eventType = mParser.next();
			}
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Stores the given object itself in the slot, so later changes to sourceObject show in the
	 * list. The asserts run only when assertions are enabled; otherwise List.set throws
	 * IndexOutOfBoundsException for a bad index.
	 */
	public void updateItem(int itemIndex, SessionConfigurationParameters sourceObject) {
		assert (itemIndex >= 0);
		assert (itemIndex < mSessionConfigurations.size());
		// Update destination configuration list
		mSessionConfigurations.set(itemIndex, sourceObject);
	}

	/**
	 * Returns how many entries were read from XML, which is 0 when the list then holds only the
	 * added default entry; for an XML source with no entries it returns 0 while size() reports 1.
	 */
	public int readConfiguration(Context context) {	
		AppDataStorage.createAppDataFolder(context);
		File dataFolder = AppDataStorage.getAppDataFolder(context);
		File xmlSessionConfig = new File(dataFolder, DEFAULT_FILENAME);

		try {
			// Only a missing file, thrown here as FileNotFoundException, leads to the fallback;
			// errors while parsing propagate from readFromXML as RuntimeException.
			InputStream fileInputStream = new FileInputStream(xmlSessionConfig);			
			openAndReadXml(fileInputStream);
		}
		catch (FileNotFoundException e) {
			// First time we install App we do not have session_configurations.xml file
			dataFolder = AppDataStorage.getAppDataFolder(context);
			xmlSessionConfig = new File(dataFolder, DEFAULT_FILENAME);			
			try {
				InputStream fileInputStream = new FileInputStream(xmlSessionConfig);			
				openAndReadXml(fileInputStream);
			}
			catch (FileNotFoundException e1) {
				// Configurations packaged with the app, used when no saved file can be opened.
				InputStream fileInputStream = context.getResources()
						.openRawResource(R.raw.session_configurations);
				openAndReadXml(fileInputStream);
			}
		}

		int configurationCount = mSessionConfigurations.size();
		// Keeps at least one entry so that get(0) succeeds after any read that returns normally.
		if ( configurationCount == 0 ) {
			// Always make sure there is at least one SessionConfigurationParameters element in the list, which is the default one.
			mSessionConfigurations.add(new SessionConfigurationParameters());
		}

		return configurationCount;
	}

	/**
	 * Wraps the stream in a buffer for the pull parser and closes it in the finally block, also
	 * when readFromXML throws; IOExceptions are only printed.
	 */
	private void openAndReadXml(InputStream fis) {
		InputStream stream = null;
		try {
			stream = new BufferedInputStream(fis);
			readFromXML(stream);
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	public void updateFromFolder() {
	}

	public int size() {
		return(mSessionConfigurations.size());
	}

	public SessionConfigurationParameters get(int index) {
		return(mSessionConfigurations.get(index));
	}


	/**
	 * Saves under the default file name in the app data folder, creating the folder first;
	 * readConfiguration reads this same file first.
	 */
	public void writeToFile(Context context) throws IOException {
		AppDataStorage.createAppDataFolder(context);
		File dataFolder = AppDataStorage.getAppDataFolder(context);
		writeToFile(dataFolder, DEFAULT_FILENAME);
	}

	public void writeToFile(File dataFolder, String filename) throws IOException {
		// The XML is built fully in memory before the file is opened, so a serialization error
		// throws before any existing file is truncated.
		String xmlContents = writeToXml();
		File file = new File(dataFolder, filename);
		// FileOutputStream replaces the previous contents rather than appending.
		FileOutputStream fOut = new FileOutputStream(file);
		OutputStreamWriter osw = new OutputStreamWriter(fOut);
		try {
			osw.write(xmlContents);
			osw.flush();
		} finally {
			osw.close();
		}
	}

	/**
	 * Writes a SessionParameter root whose number attribute equals size(), then one session_config
	 * element per entry with each field as a child. readFromXML matches children by tag name, so
	 * the order of the children here does not matter when reading back. The "" + prefix turns a
	 * null value into the text "null".
	 */
	private String writeToXml() {
		StringWriter writer = new StringWriter();
		try {
			mSerializer.setOutput(writer);

			// Declares UTF-8 and standalone="yes" in the XML header.
			mSerializer.startDocument("UTF-8", true);
			mSerializer.startTag("", TAG_ROOT);

			mSerializer.attribute("", "number", String.valueOf(size()));
			for(SessionConfigurationParameters sessionParameters : mSessionConfigurations) {
				mSerializer.startTag("", TAG_ENTRY);

				mSerializer.startTag("", TAG_ENTRY_NAME);
				mSerializer.text("" + sessionParameters.getName());
				mSerializer.endTag("", TAG_ENTRY_NAME);

				mSerializer.startTag("", TAG_ENTRY_DESCRIPTION);
				mSerializer.text("" + sessionParameters.getDescription());
				mSerializer.endTag("", TAG_ENTRY_DESCRIPTION);

				mSerializer.startTag("", TAG_ENTRY_BASELINE_DURATION);
				mSerializer.text("" + sessionParameters.getBaselineDuration());
				mSerializer.endTag("", TAG_ENTRY_BASELINE_DURATION);

				mSerializer.startTag("", TAG_ENTRY_EPOCH_DURATION);
				mSerializer.text("" + sessionParameters.getEpochDuration());
				mSerializer.endTag("", TAG_ENTRY_EPOCH_DURATION);

				mSerializer.startTag("", TAG_ENTRY_SESSION_DURATION);
				mSerializer.text("" + sessionParameters.getSessionDuration());
				mSerializer.endTag("", TAG_ENTRY_SESSION_DURATION);

				mSerializer.startTag("", TAG_ENTRY_MOTION_DETECT_SENSITIVITY);
				mSerializer.text("" + sessionParameters.getMotionDetectorSensitivity());
				mSerializer.endTag("", TAG_ENTRY_MOTION_DETECT_SENSITIVITY);

				mSerializer.startTag("", TAG_ENTRY_MOTION_DETECT_REFRACTORING_PERIOD);
				mSerializer.text("" + sessionParameters.getMotionDetectorRefractoringPeriod());
				mSerializer.endTag("", TAG_ENTRY_MOTION_DETECT_REFRACTORING_PERIOD);

				mSerializer.startTag("", TAG_ENTRY_MOTION_DETECT_ALPHA);
				mSerializer.text("" + sessionParameters.getMotionDetectorAlpha());
				mSerializer.endTag("", TAG_ENTRY_MOTION_DETECT_ALPHA);

				// Each level writes its own elements inside this wrapper, which readFromXML hands
				// back to SensitivityLevel.readListFromXml.
				mSerializer.startTag("", TAG_ENTRY_MOTION_DETECT_SENSITIVITY_LEVELS); {
					for(SensitivityLevel level : sessionParameters.getMotionDetectLevels()) {
						level.writeToXml(mSerializer);
					}
				}
				mSerializer.endTag("", TAG_ENTRY_MOTION_DETECT_SENSITIVITY_LEVELS);

				mSerializer.startTag("", TAG_ENTRY_MIN_HR_CHANGE);
				mSerializer.text("" + sessionParameters.getMinimalMeanHrChange());
				mSerializer.endTag("", TAG_ENTRY_MIN_HR_CHANGE);

				mSerializer.startTag("", TAG_ENTRY_MIN_SC_CHANGE);
				mSerializer.text("" + sessionParameters.getMinimalMeanScChange());
				mSerializer.endTag("", TAG_ENTRY_MIN_SC_CHANGE);

				mSerializer.startTag("", TAG_ENTRY_MIN_TEMP_CHANGE);
				mSerializer.text("" + sessionParameters.getMinimalMeanTempChangeInCelsius());
				mSerializer.endTag("", TAG_ENTRY_MIN_TEMP_CHANGE);

				mSerializer.startTag("", TAG_ENTRY_TEMPERATURE_UNIT);
				// Enum toString output is what readFromXML compares against, so the unit and the
				// export type read back as the same constants.
				mSerializer.text("" + sessionParameters.getTemperatureUnit().toString());
				mSerializer.endTag("", TAG_ENTRY_TEMPERATURE_UNIT);

				mSerializer.startTag("", TAG_ENTRY_EXPORT_FILE_TYPE);
				mSerializer.text("" + sessionParameters.getExportFileType().toString());
				mSerializer.endTag("", TAG_ENTRY_EXPORT_FILE_TYPE);

				mSerializer.startTag("", TAG_ENTRY_WRITE_EPOCH_STATS);
				mSerializer.text("" + sessionParameters.getWriteEpochStats());
				mSerializer.endTag("", TAG_ENTRY_WRITE_EPOCH_STATS);

				mSerializer.startTag("", TAG_ENTRY_PASSWORD);
				mSerializer.text("" + sessionParameters.getPassword());
				mSerializer.endTag("", TAG_ENTRY_PASSWORD);

				mSerializer.endTag("", TAG_ENTRY); // </session_config>
			}

			// End SessionConfigurations
            mSerializer.endTag("", TAG_ROOT); // </SessionParameter>

            mSerializer.endDocument();

            return writer.toString();
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Debug dump: the list size, then each entry's own toString under a line naming its index,
	 * each followed by a newline.
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();

		result.append("mSessionConfigurations.size() = " + mSessionConfigurations.size());
		result.append("\n");
		for(int i = 0; i < mSessionConfigurations.size(); i++) {
			result.append("mSessionConfigurations.get(" + i + ").toString() = " + "\n");
			result.append(mSessionConfigurations.get(i).toString());
			result.append("\n");
		}
		return(result.toString());
	}
}
