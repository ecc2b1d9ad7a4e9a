/*
 * Checks a file's round trip and the related text helpers. Numbers written with `writeFLT32`, one
 * per line, are read back by `scanFLT32`. Failures come back as a `TTLException`, whose text
 * `expectError` renders through a `TTLString`: a read on a write-only file, a line that is not a
 * number, and the end of the file. The other tests check that appended `TTLString` pieces keep no
 * terminator between them, and the exact layout `DebugFileWriter` produces.
 */
package com.elbefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

public class TTLFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** the text of the exception that reading a number gives */
	private static String expectError(TTLFile file) {
		// `fail` throws an `AssertionError`, which is not a `TTLException`, so it escapes the
		// catch and ends the test. The method therefore returns only from the catch, and the
		// `return null` after the try exists only so that every path returns.
		try {
			file.scanFLT32();
			fail("expected a TTLException");
		} catch (TTLException expected) {
			TTLString text = new TTLString();
			// The rendered message is the first `getLength()` characters of the buffer, so the
			// string is cut to that length rather than taken whole.
			expected.toString(text);
			return new String(text.get(), 0, text.getLength());
		}
		return null;
	}

	@Test
	public void valuesWrittenOneALineReadBack() throws Exception {
		char[] name = new File(folder.getRoot(), "values.txt").getPath().toCharArray();
		TTLFile out = new TTLFile(name, TTLFile.TPS_FILE_MODE.TPS_FILE_MODE_WRITE_ONLY);
		out.writeFLT32(2.5);
		out.writeNewLine();
		out.writeFLT32(-0.125);
		out.writeNewLine();
		out.write("x\n".toCharArray());
		// The write-only file is still open here, and reading it gives error code 7. The text
		// names the code and its description, repeats the description as the message, and ends
		// with "mFile" on a line of its own.
		assertEquals("com.elbefen.TTLException: mErrorCode = 7(The file object was not opened for reading.), "
				+ "mExceptionMessage = The file object was not opened for reading.\nmFile\n", expectError(out));
		out.close();

		// Opens the same path read-only, after `close` above has finished the writing. The "x"
		// line written last is what makes the parse error below.
		TTLFile in = new TTLFile(name, TTLFile.TPS_FILE_MODE.TPS_FILE_MODE_READ_ONLY);
		assertFalse(in.eof());
		assertEquals(2.5, in.scanFLT32(), 0);
		assertEquals(-0.125, in.scanFLT32(), 0);
		assertTrue(expectError(in).contains("mErrorCode = 4(Parsing a number failed.)")); // "x"
		// The failed parse of "x" moves past that line, so the next read finds the end of the file
		// and reports code 14 instead of failing on "x" again.
		assertTrue(expectError(in).contains("mErrorCode = 14(The end of the file was reached.)"));
		in.close();
	}

	@Test
	public void appendedTextKeepsNoTerminatorInside() {
		// Starts from a char array, then appends a `String` and another `TTLString`, so both
		// append overloads are exercised.
		TTLString text = new TTLString("ab".toCharArray());
		text.append("c");
		text.append(new TTLString("d".toCharArray()));
		// Four characters: a terminator kept after "ab" or "c" would show up as a longer length or
		// a stray character in the string.
		assertEquals(4, text.getLength());
		assertEquals("abcd", new String(text.get(), 0, text.getLength()));
	}

	@Test
	public void debugFileWriterWritesWhatItIsGiven() throws Exception {
		File file = new File(folder.getRoot(), "debug.txt");
		DebugFileWriter writer = new DebugFileWriter(file.getPath());
		writer.writeString("values\n");
		writer.dumpArrayOfReal(new double[] {1.5, -2, 0, 3, 4});
		writer.close();
		// The dump starts with "Array size: n" and a blank line. Each value follows as a
		// four-digit index in brackets, a sign and six decimals. The line breaks after every
		// fourth value and after the last, so the fifth value, 4, sits alone on the second line.
		assertEquals("values\nArray size: 5\n\n[0000] +1.500000, [0001] -2.000000, [0002] +0.000000, [0003] +3.000000, \n"
				+ "[0004] +4.000000, \n", new String(Files.readAllBytes(file.toPath())));
	}
}
