/*
 * Checked exception whose text lives in its own field rather than the superclass message. The
 * two-argument constructor joins its parts with " - ", so "load" and "bad index" give "load - bad
 * index". toString returns that field, so it returns null after the no-argument constructor.
 */
package com.elbefen.tps;

import java.io.Serializable;

public final class InvalidRecordedChannelIndexException  extends Exception implements Serializable {
	private static final long serialVersionUID = -2133463210296829567L;
	
	private String exceptionMessage;

	public InvalidRecordedChannelIndexException() {
		super();
	}
	
	public InvalidRecordedChannelIndexException(String exceptionMessage) {
		this.exceptionMessage = exceptionMessage;
	}
	
	public InvalidRecordedChannelIndexException(String context, String exceptionMessage) {
		this.exceptionMessage = context + " - " + exceptionMessage;
	}
	
	public String getExceptionMessage() {
		return exceptionMessage;
	}
	
	public String toString() {
		return getExceptionMessage();
	}
}
