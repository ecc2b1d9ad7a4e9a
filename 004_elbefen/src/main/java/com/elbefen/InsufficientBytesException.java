/*
 * Checked exception that keeps its message in a field of its own, read back through
 * getExceptionMessage.
 */
package com.elbefen;

import java.io.Serializable;

public final class InsufficientBytesException extends Exception implements Serializable {
	
	private String exceptionMessage;
	
	public InsufficientBytesException(String message) {
		this.exceptionMessage = message;
	}
	
	
	public String getExceptionMessage() {
		return exceptionMessage;
	}
	
}
