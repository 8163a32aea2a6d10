package com.veltenia.edsa.dtg.util;

import org.apache.commons.lang3.StringUtils;

/**
 * This class provides URL manipulation functionality for URLs returned by internal API.
 */
public class InternalUrlUtil {

	/**
	 * Removes the leading slash of the internal url if the base url already ends with a slash.
	 * 
	 * @param baseUrl base url the internal url is appended to
	 * @param internalUrl url returned by the internal api
	 * @return internal url without a duplicate slash
	 */
	public static String fixLeadingSlash(String baseUrl, String internalUrl) {
		String result = internalUrl;
		if (StringUtils.endsWith(baseUrl, "/")) {
			result = StringUtils.removeStart(result, "/");
		}
		return result;
	}
	
	/**
	 * Adjusts the url suffix so that it starts with & if the url already contains a question mark,
	 * and with ? otherwise. An empty suffix yields an empty string.
	 * 
	 * @param internalUrl url the suffix is appended to
	 * @param urlSuffix suffix to adjust
	 * @return adjusted suffix
	 */
	public static String fixUrlSuffix(String internalUrl, String urlSuffix) {
		String result = urlSuffix;
		// Null or empty suffix both yield "".
		if(StringUtils.isEmpty(urlSuffix)) {
			result = "";
		} else if(StringUtils.contains(internalUrl, "?")) {
			if(StringUtils.startsWith(urlSuffix, "?")) {
				// Replaces the first "?", which is the leading one.
				result = StringUtils.replaceOnce(urlSuffix, "?", "&");
			} else if(!StringUtils.startsWith(urlSuffix, "&")) {
				result = "&" + urlSuffix;
			}
		} else {
			// Example: "x" with "&k=v" or "k=v" gives "?k=v".
			if(StringUtils.startsWith(urlSuffix, "&")) {
				result = StringUtils.replaceOnce(urlSuffix, "&", "?");
			} else if(!StringUtils.startsWith(urlSuffix, "?")) {
				result = "?" + urlSuffix;
			}
		}
		return result;
	}
	
}
