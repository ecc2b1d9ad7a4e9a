/*
 * Thrown when input ends before the expected number of rows has been read. It keeps the failing
 * row index and the expected total for its message.
 */
package com.elbefen.tps;

public class UnexpectedEofException extends Exception {
	private static final long serialVersionUID = 777106033611361468L;
	
	public UnexpectedEofException (int pRowIndex, int pRowCount) {
		mRowIndex = pRowIndex;
		mRowCount = pRowCount;
	}
	
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		
		// For index 3 of 5 this gives "Unexpected end of file parsing line # 3 while expecting 5
		// lines."
		result.append("Unexpected end of file parsing line # ").append(mRowIndex).append(" while expecting ").append(mRowCount).append((mRowCount > 1) ? " lines." : " line.");
		return (result.toString());
	}
	
	int mRowIndex;
	int mRowCount;
	
}
