/*
 * Checks that TpsCSVReader hands each comma-separated field to the callback as a float with a
 * channel number, counting from zero again on every row.
 */
package com.elbefen.tps;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TpsCSVReaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void eachRowStartsAgainAtChannelZero() throws Exception {
		File csv = folder.newFile("session.csv");
		Files.write(csv.toPath(), "1, 2.5, 3\n4, 5, 6.25\n".getBytes());
		final List<String> fields = new ArrayList<String>();
		// processTicks(2) reads both rows. Fields with spaces around them still parse, and
		// integers arrive as floats, so 1 comes back as 1.0.
		new TpsCSVReader(csv, 300, (channel, value) -> fields.add(channel + "=" + value)).processTicks(2);
		assertEquals(Arrays.asList("0=1.0", "1=2.5", "2=3.0", "0=4.0", "1=5.0", "2=6.25"), fields);
	}
}
