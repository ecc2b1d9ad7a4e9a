/*
 * Checked exception that records a row index and the offending line text. Row 3 with text abc
 * prints as "Unexpected line format parsing line #3'abc'", with no space before the quote;
 * getMessage stays null.
 */
package com.elbefen.tps;

import java.io.Serializable;

public class InvalidLineFormatException extends Exception implements Serializable {
	private static final long serialVersionUID = 7891701541157461261L;

	int mRowIndex; 
	String mErroneousLine;
	

	public InvalidLineFormatException(int rowIndex, String erroneousLine){
		mRowIndex = rowIndex;
		mErroneousLine = erroneousLine;
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Unexpected line format parsing line #" + mRowIndex + "'" + mErroneousLine + "'");
		return sb.toString();
	}
}
