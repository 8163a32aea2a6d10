/*
 * Subtype of ActionIntentCreationException, so callers can catch it alone or through the base
 * type; each constructor forwards to the matching base constructor.
 */
package com.veltenia.edsa.dtg.listing_actions.exception;

public class InvalidParametersException extends ActionIntentCreationException{

	public InvalidParametersException() {
		super();
	}

	public InvalidParametersException(String detailMessage) {
		super(detailMessage);
	}

	public InvalidParametersException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public InvalidParametersException(Throwable throwable) {
		super(throwable);
	}

}
