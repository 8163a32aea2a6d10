/*
 * Immutable bundle of version, date, build number, build tag and revision strings. There is also
 * one shared error instance whose six fields all hold the same placeholder text.
 */
package com.veltenia.edsa.dtg.model;

public final class VersionInfo
{
	/**
	 * Built once when the class is initialized; getErrorVersionInfo returns this same object on
	 * every call, so callers can compare it by identity.
	 */
	private static final VersionInfo ERROR_VERSION_INFO = createErrorVersionInfo();
	private final String version;
	private final String date;
	private final String buildNumber;
	private final String buildTag;
	private final String svnRevision;
	private final String svnLocation;

	public VersionInfo(String version,
	                   String date,
	                   String buildNumber,
	                   String buildTag,
	                   String svnRevision,
	                   String svnLocation)
	{
		this.version = version;
		this.date = date;
		this.buildNumber = buildNumber;
		this.buildTag = buildTag;
		this.svnRevision = svnRevision;
		this.svnLocation = svnLocation;
	}

	private static VersionInfo createErrorVersionInfo()
	{
		return new VersionInfo("{error-loading-version-info}",
				"{error-loading-version-info}",
				"{error-loading-version-info}",
				"{error-loading-version-info}",
				"{error-loading-version-info}",
				"{error-loading-version-info}"
		);

	}

	public static VersionInfo getErrorVersionInfo()
	{
		return ERROR_VERSION_INFO;
	}

	public String getVersion()
	{
		return version;
	}

	public String getDate()
	{
		return date;
	}

	public String getBuildNumber()
	{
		return buildNumber;
	}

	public String getBuildTag()
	{
		return buildTag;
	}

	public String getSvnRevision()
	{
		return svnRevision;
	}

	public String getSvnLocation()
	{
		return svnLocation;
	}
}
