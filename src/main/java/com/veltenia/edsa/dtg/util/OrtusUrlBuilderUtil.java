/*
 * Builds a search URL by joining the base URL, the fixed url/search path and a query string,
 * adding a slash and a question mark only where they are missing.
 */
package com.veltenia.edsa.dtg.util;

import org.apache.commons.lang3.StringUtils;

/**
 * This class provides functionality for creating correct Ortus API URLs.
 */
public class OrtusUrlBuilderUtil {
	
	public static String getSearchRequestUrl(String baseUrl, String query) {
        StringBuilder urlBuilder = new StringBuilder();
	    urlBuilder.append(baseUrl);
	    
	    if (!StringUtils.endsWith(baseUrl, "/")) {
	        urlBuilder.append("/");
	    }
	    
	    urlBuilder.append("url/search");
	    
	    // E.g. base "api" and query "q=a" give "api/url/search?q=a"; a query already starting with
	    // "?" is appended as is.
	    if (!StringUtils.startsWith(query, "?")) {
	        urlBuilder.append("?");
	    }
	    
	    urlBuilder.append(query);
	    
	    return urlBuilder.toString();
	}
	
}
