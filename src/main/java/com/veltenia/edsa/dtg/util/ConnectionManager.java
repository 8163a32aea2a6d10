package com.veltenia.edsa.dtg.util;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * This class provides connection manager functionality.
 */
public class ConnectionManager {
	
	/**
	 * Lazily created HTTP client shared by all callers.
	 */
	private static DefaultHttpClient sharedClient = null;
	
	/**
	 * @return shared instance of {@link DefaultHttpClient}
	 */
	public static DefaultHttpClient getSharedClient() {
		if (sharedClient == null) {
			sharedClient = new DefaultHttpClient();
		}
		return sharedClient;
	}
	
	/**
	 * Destroys shared instance of {@link DefaultHttpClient}
	 */
	public static void destroySharedClient() {
		// Shuts down pooled connections; the next getSharedClient call creates a new client.
		if (sharedClient != null) {
			sharedClient.getConnectionManager().shutdown();
			sharedClient = null;
		}
	}

}
