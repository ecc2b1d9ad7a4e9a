/*
 * Wraps a file in the TTLFileBase base class and records which export format it produces; the
 * format starts as EFT_NONE and only subclasses or package code can change it.
 */
package com.elbefen.tps;

import com.elbefen.TTLFileBase;

import java.io.File;
import java.io.FileNotFoundException;

public class TpsFileWriter extends TTLFileBase {
	public enum EXPORT_FILE_TYPE {
		EFT_NONE,
		EFT_SSF,
		EFT_CSV
	}
	
	private EXPORT_FILE_TYPE mExportFileType = EXPORT_FILE_TYPE.EFT_NONE;
	
	public TpsFileWriter (File file) throws FileNotFoundException {
		super (file);
	}
	
	protected void setExportFileType(EXPORT_FILE_TYPE newVal) {
		mExportFileType = newVal; 
	}
	
	public EXPORT_FILE_TYPE getExportFileType() {
		return mExportFileType;
	}
}
