/*
 * Actions that getActionIntent can turn into intents, one builder each.
 */
package com.veltenia.edsa.dtg.listing_actions;

public enum ListingActionIntentsEnum {
	CALL,
	EMAIL,
	GOOGLE_MAPS,
	DEFAULT_MAPS,
	VIDEO
}
