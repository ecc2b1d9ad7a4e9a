/*
 * Checked exception that carries the row index of a parsed line with an unexpected column count.
 * Row 7 prints as "Unexpected column count while parsing line #7"; getMessage stays null because
 * nothing is passed to super.
 */
package com.elbefen.tps;

import java.io.Serializable;

public class InvalidColumnCountException extends Exception implements Serializable {
	private static final long serialVersionUID = 7526927231441740389L;
	
	int mRowIndex; 

	public InvalidColumnCountException(int rowIndex){
		mRowIndex = rowIndex;
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Unexpected column count while parsing line #" + mRowIndex);
		return sb.toString();
	}
}
