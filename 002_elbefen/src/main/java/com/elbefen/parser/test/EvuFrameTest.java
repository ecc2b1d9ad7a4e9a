package com.elbefen.parser.test;

import com.elbefen.parser.DetectionMode;
import com.elbefen.parser.TpsFrame;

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
import org.junit.Before;
import org.junit.Test;

public class EvuFrameTest {
	private final int MAXIMUM_TEST_FILE_SIZE = 64 * 1024 * 1024; // 64 Mbytes
	private final int TEST_FILE_A_SIZE = 319488; // Bytes
	private final int TEST_FILE_A_FRAME_COUNT = 45641; // frames
	private final int TEST_FILE_A_PACKET_COUNT = 2434; // counts
	private final int TEST_FILE_A_LOST_SYNC_COUNT = 0; // counts
	private final int TEST_FILE_A_INITIAL_SYNC_BYTE_COUNT = 7; // bytes
	
	/**
	 * Relative path, so the test depends on the working directory it is run from.
	 */
	private final String TEST_FILE_A = "../../../test_data/tps_BETA12_rev28_TPS00201_20131010.raw";
	private final String TEST_NON_EXISTING_FILE = "../../../test_da2e323ta/tps_BETA12_rev28_TPS00201_20131010.raw";
	
	private byte[] mBuffer;
	private int mBufferSize;
	
	private TpsFrame mFrame; 
	
	public EvuFrameTest() {
	}
	
	@Before
	public void setup() {
		mFrame = new TpsFrame(null, DetectionMode.EVU_EEG); 
	}
	
	@After
	public void tearDown() {
		mFrame = null;
		mBuffer = null;
		mBufferSize = 0;
	}	
	
	public void setupTestFile(String pathAndFilename) throws IOException {
        // Open the temporary file as a File object.

		File file = new File(pathAndFilename);
		Assert.assertNotNull("Temporary File object is null.", file);
		
		// Get the temporary file's size.
		
		long fileSize = file.length();
		// The limit also keeps the later int cast of the file size from overflowing.
		Assert.assertTrue("The test input file is larger than the allowed maximum.", fileSize <= MAXIMUM_TEST_FILE_SIZE);
		
		// Allocate enough bytes to hold the whole temporary file.
		 
		mBuffer = new byte[(int)fileSize];
		Assert.assertNotNull("Class member buffer is null.", mBuffer);
		mBufferSize = (int)fileSize;
		
		// Open an InputStream towards the temporary file.
		
		InputStream fis = new BufferedInputStream(new FileInputStream(pathAndFilename));
		
		// Read bytes from the temporary file.

		int count = fis.read(mBuffer);
		fis.close();
		// A single read call may return fewer bytes than requested, in which case this assertion
		// fails even though the file is intact.
		Assert.assertTrue("Unexpected byte count read from test file A.", fileSize == count);
	}
	
	private void openFile(String pathAndFilename) throws FileNotFoundException {
		Assert.assertNotNull("Specified input/test filename is null.", pathAndFilename);
		
		File fp = new File(pathAndFilename);
		BufferedReader br = new BufferedReader(new FileReader(fp));
	}
	
	@Test
	public void test_opening_fileA() throws IOException {
		setupTestFile(TEST_FILE_A);
	}	
	
	
	@Test
	public void test_setup() throws IOException {
		setupTestFile(TEST_FILE_A);
		
		Assert.assertNotNull("The mFrame object is null.", mFrame); // This class did get created properly;
		Assert.assertTrue("A non-size size was expected.", mBufferSize > 0); // Should be someting.
	}
	
	@Test
	public void test_basic_evu_eeg_parsing() {
		final int FRAME_COUNT = 77;
		
		byte[] buffer = new byte[16];
				
		int offset = 0;
		
		eVuFrameGenerator gen = new eVuFrameGenerator();
		
		for (offset  = 0; offset < FRAME_COUNT; offset++) {
			// Channel A rises by 20 microvolts per frame and channel B by 370 microvolts.
			double chA = offset * 20e-6;   
			double chB = offset * 370e-6;

			// The generator writes 11 bytes, so the 16-byte buffer leaves 5 bytes unused.
			int byteCount = gen.getFrame(chA, chB, buffer);
			
			//
			// Send the packet content byte by byte to the frame object.
			//
			
			int index = 0;
			
			while (index < byteCount) {
				// Bytes are fed one at a time in the order the generator wrote them.
				mFrame.addByte(buffer[index++]);
			}
		}	
		
		// Must put checks that eVu input went through mFrame !!!
	}
}
