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

public class TpsFrameTest {
	private final int MAXIMUM_TEST_FILE_SIZE = 64 * 1024 * 1024; // 64 Mbytes
	private final int TEST_FILE_A_SIZE = 319488; // Bytes
	private final int TEST_FILE_A_FRAME_COUNT = 45641; // frames
	private final int TEST_FILE_A_PACKET_COUNT = 2434; // counts
	private final int TEST_FILE_A_LOST_SYNC_COUNT = 0; // counts
	private final int TEST_FILE_A_INITIAL_SYNC_BYTE_COUNT = 7; // bytes
	
	private final String TEST_FILE_A = "../../../test_data/tps_BETA12_rev28_TPS00201_20131010.raw";
	private final String TEST_NON_EXISTING_FILE = "../../../test_da2e323ta/tps_BETA12_rev28_TPS00201_20131010.raw";
	
	private byte[] mBuffer;
	private int mBufferSize;
	
	private TpsFrame mFrame; 
	
	public TpsFrameTest() {
	}
	
	@Before
	public void setup() {
		mFrame = new TpsFrame(null, DetectionMode.AUTO); 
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
		Assert.assertTrue("Unexpected byte count read from test file A.", fileSize == count);
	}
		
	@Test
	public void test_frame_filled_with_zero() {
		// An all-zero packet is expected to parse as valid, while an all-255 packet is expected to
		// be invalid.
		Assert.assertTrue("TpsFrame is not valid.", test_frame_filled_with_N((byte)0));
	}

	@Test
	public void test_frame_filled_with_255() {
		Assert.assertFalse("TpsFrame is not valid.", test_frame_filled_with_N((byte)255));
	}
	
	public boolean test_frame_filled_with_N(byte FILLER_BYTE_VALUE) {
		// Exactly one packet's worth of bytes is sent, so the result reflects a single frame.
		int FRAME_SIZE = mFrame.getPacketSize();
		
		// Send the Filler to the frame.

		for (int i = 0; i < FRAME_SIZE; i++) {
			mFrame.addByte(FILLER_BYTE_VALUE);
		}

		// Check if the TpsFrame object shows as valid or not and return this information.
		
		return mFrame.isValid();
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
	public void test_parsing_1_frame_fileA() throws IOException {	
		setupTestFile(TEST_FILE_A);
		
		// Expected validity after each of the first seven bytes of file A; validity drops at byte
		// 4 and returns once the seventh byte completes the sync.
		boolean[] results = {true, true, true, false, false, false, true};
		int RESULT_LENGTH = 7;
		
		for (int index = 0; index < RESULT_LENGTH; index++) {
			mFrame.addByte(mBuffer[index]);
			Assert.assertTrue("...", mFrame.isValid() == results[index]);
		}
	}
	
	@Test
	public void test_adding_rogue_byte_fileA() throws IOException {
		setupTestFile(TEST_FILE_A);
		
		// This is an "end-around" test. This test relies on correct frame parsing implementation 
		// to make sure the function is properly implemented.
		
		final int TEST_INDEX = 7378;	 // byte index from the start of the test file we will insert a rogue byte at.
		// Valid only for file A; it changes if the file or TEST_INDEX changes.
		final int EXPECTED_CONSECUTIVE_GOOD_FRAMES = 1054; // number of valid frames expected before TEST_INDEX has been reached. 
		final byte ROGUE_BYTE_VALUE = 111; // Rogue byte to insert into the stream.

		int index = 0; // Current byte index
		byte byteData = 0; // Data read from the test file to insert in the frame.
		
		int consecutiveGoodFrames = 0;
		
		while (index < mBufferSize) {
			// The index is incremented before the comparisons below, so index equals TEST_INDEX
			// when the byte at position TEST_INDEX-1 is replaced.
			byteData = mBuffer[index++];
			
			// At a given index in the file, insert a Rogue Byte in place of the correct input.
			
			if (index == TEST_INDEX ) {
				byteData = ROGUE_BYTE_VALUE;
			}
			
			// Add the data to the packet.
			
			mFrame.addByte(byteData);
			
			consecutiveGoodFrames = mFrame.getConsecutiveGoodFrames();
			
			// When we just reached the last good consecutive frame before inserting the garbage byte, check the value.
			
			if (index == TEST_INDEX - 1) {
				Assert.assertTrue("Unexpected consecutive good frames.", EXPECTED_CONSECUTIVE_GOOD_FRAMES == consecutiveGoodFrames);
			}
			
			// After adding the garbage byte, consecutive good should be zero.
			
			if (index == TEST_INDEX) {
				Assert.assertTrue("Was expecting 0 consecutive good frames.", consecutiveGoodFrames == 0);
			}
		}
	}
	
	@Test
	public void test_fileA_size() {
		long fileSize = 0;
		File file = new File(TEST_FILE_A);
		
		fileSize = file.length();
		Assert.assertTrue("Unexpected file A size.", TEST_FILE_A_SIZE == fileSize);
	}
}
