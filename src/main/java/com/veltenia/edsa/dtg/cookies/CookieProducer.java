/*
 * Lets a source hand each of its name/value cookies to a consumer through setCookie, with
 * lastCookie true on the final one.
 */
package com.veltenia.edsa.dtg.cookies;

public interface CookieProducer {
	// Public types ---------------------------------------------------------------------------------------------------------

	public interface Consumer {
		public void setCookie(String name, String value, boolean lastCookie);
	}

	// Public methods -------------------------------------------------------------------------------------------------------

	void enumerateCookies(Consumer consumer);
}
