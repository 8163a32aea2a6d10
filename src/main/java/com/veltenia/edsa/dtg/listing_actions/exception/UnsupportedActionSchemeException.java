/*
 * Message-only subtype of ActionIntentCreationException, also caught by handlers of that base
 * type.
 */
package com.veltenia.edsa.dtg.listing_actions.exception;

public class UnsupportedActionSchemeException extends ActionIntentCreationException{

	public UnsupportedActionSchemeException(String detailMessage) {
		super(detailMessage);
	}
}
