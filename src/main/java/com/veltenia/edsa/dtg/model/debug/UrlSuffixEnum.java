/*
 * Maps each debug option to its query parameter string, returned by getParameter.
 */
package com.veltenia.edsa.dtg.model.debug;

public enum  UrlSuffixEnum
{
	DEBUG("debug=2"),
	DEBUG_TRACKING("debugTracking=1");

	private String parameter;

	UrlSuffixEnum(String parameter)
	{
		this.parameter = parameter;
	}

	public String getParameter()
	{
		return parameter;
	}
}
