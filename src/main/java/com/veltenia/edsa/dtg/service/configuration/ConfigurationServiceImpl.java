/*
 * Implements ConfigurationService by passing each setting straight to the shared Configuration
 * singleton, so every instance of this class sees the same values. The environment is stored as
 * its enum name and turned back into an Environment by getInstanceByName. Version details come
 * from a properties resource found through the context class loader. Any failure in loading them
 * is logged and replaced by the error VersionInfo rather than thrown.
 */
package com.veltenia.edsa.dtg.service.configuration;

import android.util.Log;

import com.veltenia.edsa.dtg.model.Configuration;
import com.veltenia.edsa.dtg.model.Environment;
import com.veltenia.edsa.dtg.model.VersionInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigurationServiceImpl implements ConfigurationService {

    @Override
    public void setBaseUrl(String baseUrl) {
        Configuration.getSharedConfiguration().setBaseURL(baseUrl);
    }

    @Override
    public void setUrlSuffix(String urlSuffix) {
        Configuration.getSharedConfiguration().setURLSuffix(urlSuffix);
    }

    @Override
    public void setInternalHostPattern(String internalHostPattern) {
        Configuration.getSharedConfiguration().setInternalHostPattern(internalHostPattern);
    }

    @Override
    public void setEnvironment(Environment environment) {
        // A null environment throws NullPointerException at name().
        Configuration.getSharedConfiguration().setEnvironment(environment.name());
    }

    @Override
    public String getBaseUrl() {
        return Configuration.getSharedConfiguration().getBaseURL();
    }

    @Override
    public String getUrlSuffix() {
        return Configuration.getSharedConfiguration().getURLSuffix();
    }

    @Override
    public String getInternalHostPattern() {
        return Configuration.getSharedConfiguration().getInternalHostPattern();
    }

    @Override
    public Environment getEnvironment() {
        return Environment.getInstanceByName(Configuration.getSharedConfiguration().getEnvironment());
    }

    @Override
    public VersionInfo getVersionInfo() {
        VersionInfo versionInfo;
        // Catching Exception also covers a missing resource: getResourceAsStream then returns null
        // and Properties.load(null) throws NullPointerException, so the error VersionInfo is
        // returned.
        try {
            versionInfo = tryToGetVersionInfo();
        } catch (Exception e) {
            Log.e(ConfigurationServiceImpl.class.getName(), "failed to load version information", e);
            versionInfo = VersionInfo.getErrorVersionInfo();
        }
        return versionInfo;
    }

    private VersionInfo tryToGetVersionInfo() throws IOException {
        // The class loader belongs to the calling thread, so the resource is looked up on
        // whichever thread calls getVersionInfo.
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        Properties versionProps = new Properties();
        try (InputStream versionStream = classLoader.getResourceAsStream("ortus-version.properties")) {
            versionProps.load(versionStream);
        }

        // getProperty returns null for any missing key, and those nulls go into VersionInfo
        // unchanged.
        String version = versionProps.getProperty("application.version.projectVersion");
        String buildTag = versionProps.getProperty("application.version.buildTag");
        String buildNumber = versionProps.getProperty("application.version.buildNumber");
        String buildTimestamp = versionProps.getProperty("application.version.buildTimestamp");
        String svnRevision = versionProps.getProperty("application.version.svnRevision");
        String svnLocation = versionProps.getProperty("application.version.svnLocation");

        // The argument order differs from the order the values are read: version, timestamp,
        // number, tag, revision, location.
        return new VersionInfo(version, buildTimestamp,
                buildNumber, buildTag,
                svnRevision, svnLocation);
    }

}
