/*
 * Reads a block of rows from a comma-separated file into float columns for HR, temperature, SC,
 * motion and motion state, and can turn the motion-state column into Algorithm.STATES values.
 * openAndProcessData skips pStartLineNumber lines, then parses exactly pLineCount rows, each of
 * which must have seven fields. The field positions come from the private index constants at the
 * end of the class.
 */
package com.elbefen.tps;

import com.elbefen.algo.motionDetect.Algorithm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class TpsScoreZoneCSVReader {
	public static float[][] openAndProcessData(
			File pScoreZoneFile,
			int pLineCount,
			int pStartLineNumber)
					throws UnexpectedEofException,
					InvalidColumnCountException,
					InvalidLineFormatException,
					FileNotFoundException,
					IOException {
		BufferedReader reader;
		// Seven slots (INDEX_LAST_ARRAY + 1), but only slots 2 to 6 get arrays; slots 0 and 1 stay
		// null because the first two fields of each row are never parsed.
		float[][] finalTab = new float[INDEX_LAST_ARRAY+1][];
		try {
			reader = new BufferedReader(new FileReader(pScoreZoneFile));

			String lineString = null;
			int i = 0;

			try {
				final float[] hrValues = finalTab[INDEX_HR_ARRAY] = new float[pLineCount];
				final float[] tempValues = finalTab[INDEX_TEMP_ARRAY] = new float[pLineCount];
				final float[] scValues = finalTab[INDEX_SC_ARRAY] = new float[pLineCount];
				final float[] motionValues = finalTab[INDEX_MOTION_ARRAY] = new float[pLineCount];
				final float[] motionStatesValues = finalTab[INDEX_MOTION_STATE_ARRAY] = new float[pLineCount];

				// skip the lines preceding the requested start line
				for (i = 0; i < pStartLineNumber; i++) {
					// Skipped lines are not checked, so a start past the end makes the first data
					// read return null and throw with row index 0.
					reader.readLine();
				}

				for (i = 0; i < pLineCount; i++) {
					lineString = reader.readLine();
					if (lineString == null) {
						// The index reported is the zero-based row within the requested block, not
						// the line number in the file.
						throw (new UnexpectedEofException(i, pLineCount));
					}

					try {
						final String[] result = lineString.split("\\,");
	
						// A row like "a,b,1.2,36.5,72,0,1" gives SC 1.2, temperature 36.5 and HR
						// 72. Because split drops trailing empty strings, a row ending in a comma
						// has too few fields and fails here.
						if (result.length != INDEX_LAST_ARRAY+1) {
							throw (new InvalidColumnCountException(i));
						} else {
							hrValues[i] = Float.parseFloat(result[INDEX_HR_ARRAY]);
							tempValues[i] = Float.parseFloat(result[INDEX_TEMP_ARRAY]);
							scValues[i] = Float.parseFloat(result[INDEX_SC_ARRAY]);
							motionValues[i] = Float.parseFloat(result[INDEX_MOTION_ARRAY]);
							motionStatesValues[i] = Float.parseFloat(result[INDEX_MOTION_STATE_ARRAY]);
						}
					} catch (NumberFormatException ex) {
						throw (new InvalidLineFormatException(i, lineString));
					}
				}
			}
			catch (IOException e) {
				throw (e);
			}
			finally {
				try {
					if (reader != null) {
						// Close errors are only printed, so they never replace a parse exception
						// or the returned arrays.
						reader.close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			return (finalTab);
		} catch (FileNotFoundException ex1) {
			throw(ex1);
		}
	}
	
	public static Algorithm.STATES[] transformToMotionState(float[] pTabMotionState) {
		final Algorithm.STATES[] finalTabMotionState = new Algorithm.STATES[pTabMotionState.length];
		for (int i = 0 ; i < finalTabMotionState.length; i++) {
			// The float is truncated to an ordinal, so 1.9 becomes 1; a value outside the enum's
			// range throws ArrayIndexOutOfBoundsException.
			finalTabMotionState[i] = Algorithm.STATES.values()[(int)pTabMotionState[i]];
		}
		return finalTabMotionState;
	}

	private TpsScoreZoneCSVReader() {
		// Prevent object instantiation
	}

	private static final int INDEX_HR_ARRAY = 4;
	private static final int INDEX_TEMP_ARRAY = 3;
	private static final int INDEX_SC_ARRAY = 2;
	private static final int INDEX_MOTION_ARRAY = 5;
	private static final int INDEX_MOTION_STATE_ARRAY = 6;
	private static final int INDEX_LAST_ARRAY = INDEX_MOTION_STATE_ARRAY;

}
