/*
 * Checked exception whose text lives in its own field; toString returns that text, and one
 * constructor prefixes the text with a class name.
 */
package com.elbefen;

import java.io.Serializable;

public final class InvariantException extends Exception implements Serializable {

	private String exceptionMessage;
	
	public InvariantException() {
	
	}
	
	public InvariantException(String message) {
		this.exceptionMessage = message;
	}
	
	/**
	 * The two parts are joined with a spaced dash, so "Node" and "empty" give "Node - empty".
	 */
	public InvariantException(String className, String message) {
		this.exceptionMessage = className + " - " + message;
	}
	
	public String getExceptionMessage() {
		return exceptionMessage;
	}
	
	public String toString() {
		return getExceptionMessage();
	}
	
}
