/*
 * Builds synthetic eVu EEG frames: getFrame packs two channel voltages as 24-bit counts after a
 * 0x80 lead byte. It then adds one register value and its index, taken from a fixed 19-entry
 * table, and a checksum byte. Each call advances the table index and frame counter, so successive
 * frames cycle through the table.
 */
package com.elbefen.parser.test;

import com.elbefen.parser.EvuDefs;

class eVuFrameGenerator {
	private static final int EVU_EEG_MAX_NFRD_INDEX = 7;
	
	private int mFrameCounter;
	private int mRR_TableIndex;
	private int mNFRD_Index;
	
	private int[] mRR_Table;
	private char[] mSerialNumberString;
	
	public eVuFrameGenerator() {
		reset();

		// Hard code the serial number string.
		
		mSerialNumberString = new char[]{'E', 'V', 'U', '0', '0', '0', '0', '1'};
		
		// Hard code the RR table (register indices sent in turn, one per frame).
		
		mRR_Table = new int[]{7, 1, 5, 6,
						   	  8, 16, 23, 24,
						   	  25, 26, 15, 15,
						   	  15, 15, 15, 15,
						   	  15, 4, 29};
	}	
	
	private void reset() {
		mRR_TableIndex = 0;
		mFrameCounter = 0;
		mNFRD_Index = 0;
	}
	
	private int eegChannelVoltsToCounts(double volts)
	{		
		// Conversion slope for eVu EEG, in volts per count.
		
	    double counts = volts / EvuDefs.EVU_EEG_DEFS_EEG_CHANNEL_NV_PER_COUNT;
	   
	    // The cast truncates toward zero, dropping any fraction of a count.
	    return (int)counts;
	}	
	
	private int getRR_Index() {
		return mRR_Table[mRR_TableIndex];
	}
	
	private int getRR_Value(int rrIndex) {
		int value = 0;
		
		switch (rrIndex) {
		case 1: 
			value = 256;
			break;

		case 4: 
			value = 0;
			break;
		
		case 5: 
			value = 257;
			break;
		
		case 6:
			value = 256;
			break;
		
		case 7: 
			value = 0;
			break;
		
		case 8: 
			// Only the low 16 bits fit the two register bytes.
			value = mFrameCounter & 0xFFFF;
			break;	
		
		case 15: 
			value = 1;
			break;

		case 16: 
			value = 4000;
			break;

		case 23: 
			// Two serial characters are packed per register, high byte first: 'E' (0x45) and 'V'
			// (0x56) give 0x4556.
			value = (mSerialNumberString[0] << 8) + mSerialNumberString[1];
			break;		
			
		case 24: 
			value = (mSerialNumberString[2] << 8) + mSerialNumberString[3];
			break;		
			
		case 25: 
			value = (mSerialNumberString[4] << 8) + mSerialNumberString[5];
			break;		
			
		case 26: 
			value = (mSerialNumberString[6] << 8) + mSerialNumberString[7];
			break;		
			
		case 29: 
			// The masking in getFrame turns -1 into 0xFF in both value bytes.
			value = -1;
			break;		
		}
		
		return value;
	}
	
	private int getRR_TableSize() {
		return mRR_Table.length;
	}
	
	private void advanceRR_TableIndex() {
		mRR_TableIndex++;
		
		// Wraps to 0 after the 19th entry.
		if (mRR_TableIndex >= getRR_TableSize()) {
			mRR_TableIndex = 0;
		}
	}
	
	public int getFrame(double chA, double chB, byte[] buffer) {
		int counts;
		
		// ChA
		
		counts = eegChannelVoltsToCounts(chA);
		
		buffer[0] = (byte)0x80;
		// The shifts and masks keep two's complement, so counts -2 becomes FF FF FE; bits above 24
		// are lost.
		buffer[1] = (byte)((counts >> 16) & 0xFF);
		buffer[2] = (byte)((counts >> 8) & 0xFF);
		buffer[3] = (byte)(counts & 0xFF);
		
		//ChB
		
		counts = eegChannelVoltsToCounts(chB);

		buffer[4] = (byte)((counts >> 16) & 0xFF);
		buffer[5] = (byte)((counts >> 8) & 0xFF);
		buffer[6] = (byte)(counts & 0xFF);
		
		//RR Table
		
		int rrIndex = getRR_Index();
		int rrData = getRR_Value(rrIndex);
		
		buffer[7] = (byte)((rrData >> 8) & 0xFF);
		buffer[8] = (byte)(rrData & 0xFF);
		buffer[9] = (byte)(rrIndex & 0xFF);

		//CRC value

		byte checksum = 0;
		
		// Byte arithmetic wraps, and the checksum is minus the sum, so bytes 0..10 sum to 0 mod
		// 256. For example, the first frame with zero inputs sums to 0x87, giving checksum 0x79.
		for (int i=0;i<10;i++) {
			checksum -= buffer[i];
		}

		buffer[10] = checksum;
		
		// We just re-created a frame. Advance the RR table index.
		
		advanceRR_TableIndex();
		mFrameCounter++;

		// Return the number of bytes written to the buffer.
		
		return EvuDefs.EVU_EEG_DEFS_FRAME_LENGTH;
	}
}
