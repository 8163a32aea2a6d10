/*
 * Checked base exception for failures while building an action intent; its constructors hand
 * message and cause straight to Exception, so any subtype can be caught through this one type.
 */
package com.veltenia.edsa.dtg.listing_actions.exception;

public class ActionIntentCreationException extends Exception {
	public ActionIntentCreationException() {}

	public ActionIntentCreationException(String detailMessage) {
		super(detailMessage);
	}

	public ActionIntentCreationException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ActionIntentCreationException(Throwable throwable) {
		super(throwable);
	}
}
