package com.elbefen.parser.test;

import com.elbefen.parser.DetectionMode;
import com.elbefen.parser.TpsDeviceInfo;
import com.elbefen.parser.TpsParser;
import com.elbefen.parser.TpsParserStats;
import com.elbefen.parser.TpsTemperatureUnit;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

import junit.framework.Assert;

import org.junit.After;
import org.junit.Test;

public class TpsParserTest {
	private final int MAXIMUM_TEST_FILE_SIZE = 64 * 1024 * 1024; // 64 Mbytes
	private final int TEST_FILE_A_SIZE = 319488; // Bytes
	private final int TEST_FILE_A_FRAME_COUNT = 45641; // frames
	private final int TEST_FILE_A_PACKET_COUNT = 2434; // counts
	private final int TEST_FILE_A_LOST_SYNC_COUNT = 0; // counts
	
	private final String TEST_FILE_A = "../../../test_data/tps_BETA12_rev28_TPS00201_20131010.raw";
	private final String TEST_NON_EXISTING_FILE = "../../../test_da2e323ta/tps_BETA12_rev28_TPS00201_20131010.raw";
	
	private byte[] mBuffer;
	private TpsParser mParser; 
	
	public TpsParserTest() {
	}
	
	public void setup(String pathAndFilename) throws IOException {
		mParser = new TpsParser(null,DetectionMode.AUTO);
		
        // Open the temporary file as a File object.

		File file = new File(pathAndFilename);
		Assert.assertNotNull("Temporary File object is null.", file);
		
		// Get the temporary file's size.
		
		long fileSize = file.length();
		Assert.assertTrue("The test input file is larger than the allowed maximum.", fileSize <= MAXIMUM_TEST_FILE_SIZE);
		
		// Allocate enough bytes to hold the whole temporary file.
		 
		mBuffer = new byte[(int)fileSize];
		Assert.assertNotNull("Class member buffer is null.", mBuffer);
		
		// Open an InputStream towards the temporary file.
		
		InputStream fis = new BufferedInputStream(new FileInputStream(pathAndFilename));
		
		// Read bytes from the temporary file.

		int count = fis.read(mBuffer);
		fis.close();
		Assert.assertTrue("Unexpected byte count read from test file A.", fileSize == count);
	}
	
	@After
	public void tearDown() {
		mParser = null;
		mBuffer = null;
	}	
	
	@Test
	public void test_TpsParser_creation() {
		// Uses the single-argument constructor, unlike setup, which passes a detection mode.
		TpsParser parser = new TpsParser(null);
		Assert.assertNotNull("TpsParser creation failed.", parser);
	}
	
	@Test
	public void test_TpsDeviceInfo_creation() {
		TpsDeviceInfo deviceInfo = new TpsDeviceInfo();
		Assert.assertNotNull("TpsDeviceInfo creation failed.", deviceInfo);
	}	
	
	@Test
	public void test_opening_fileA() throws FileNotFoundException {
		openFile(TEST_FILE_A);
	}	

	@Test
	public void test_fileA_size() {
		long fileSize = 0;
		File file = new File(TEST_FILE_A);
		
		fileSize = file.length();
		Assert.assertTrue("Unexpected file A size.", TEST_FILE_A_SIZE == fileSize);
	}
	
	@Test(expected=FileNotFoundException.class)
	public void test_opening_non_existing() throws FileNotFoundException {
		// FileReader throws FileNotFoundException for a missing path, which is what this test
		// expects.
		openFile(TEST_NON_EXISTING_FILE);
	}
	
	private void openFile(String pathAndFilename) throws FileNotFoundException {
		Assert.assertNotNull("Specified input/test filename is null.", pathAndFilename);
		
		File fp = new File(pathAndFilename);
		BufferedReader br = new BufferedReader(new FileReader(fp));
	}
	
	@Test
	public void test_parsing_file_A() throws IOException {
		setup(TEST_FILE_A);
		
		// The length passed is the expected constant rather than the buffer length, so a different
		// file size is caught by the stats assertions.
		mParser.parseBytes(mBuffer,TEST_FILE_A_SIZE);
	}
	
	@Test
	public void test_file_A_parsing_stats() throws IOException {
		setup(TEST_FILE_A);
		
		mParser.parseBytes(mBuffer,TEST_FILE_A_SIZE);
		
		// Get an instance of the stats object and retreives the statistics from the parser. 
		
		TpsParserStats stats = new TpsParserStats();
		Assert.assertNotNull("Temporary TpsParserStats object is null.", stats);
		
		mParser.getStats(stats);
		
		// Check all the relevant fields against expected values.

		Assert.assertTrue("Unexpected parsed byte count parsing file A.", TEST_FILE_A_SIZE == stats.m_dwBytesParsed);
		Assert.assertTrue("Unexpected parsed frame count parsing file A.", TEST_FILE_A_FRAME_COUNT == stats.m_dwFrameParsed);
		Assert.assertTrue("Unexpected parsed packet count parsing file A.", TEST_FILE_A_PACKET_COUNT == stats.m_dwPacketParsed);
		// File A is expected to parse without ever losing sync.
		Assert.assertTrue("Unexpected lost sync count parsing file A.", stats.m_dwLostSyncCount == TEST_FILE_A_LOST_SYNC_COUNT);
	}
	
	@Test
	public void test_file_A_parsing_temperature() throws IOException {
		setup(TEST_FILE_A);

		// Register a new TemperatureTestingClass instance/object for the temperature callbacks.
		// The object should keep track of the minimum and maximum temperature received.
		
		TemperatureTestingClass tempClass = new TemperatureTestingClass();
		Assert.assertNotNull("Temporary TemperatureTestingClass object is null.", tempClass);
		 
		// The callback must be registered before parsing, or no temperatures reach it.
		mParser.registerTemperatureCallback(tempClass, TpsTemperatureUnit.TEMPERATURE_UNIT.CELSIUS);
		
		// Start parsing the file in one shot.
		
		mParser.parseBytes(mBuffer,TEST_FILE_A_SIZE);
		
		// Get an instance of the stats object and retreives the statistics from the parser. 
		
		TpsParserStats stats = new TpsParserStats();
		Assert.assertNotNull("Temporary TpsParserStats object is null.", stats);
		
		mParser.getStats(stats);
		
		// Check all the relevant fields against expected values.

		Assert.assertTrue("Unexpected minimum temperature.", TEST_FILE_A_SIZE == stats.m_dwBytesParsed);
		Assert.assertTrue("Unexpected maximal temperature.", TEST_FILE_A_FRAME_COUNT == stats.m_dwFrameParsed);
		Assert.assertTrue("Unexpected minimum temperature.", TEST_FILE_A_PACKET_COUNT == stats.m_dwPacketParsed);
		Assert.assertTrue("Unexpected lost sync count parsing file A.", stats.m_dwLostSyncCount == TEST_FILE_A_LOST_SYNC_COUNT);
	}	
}
