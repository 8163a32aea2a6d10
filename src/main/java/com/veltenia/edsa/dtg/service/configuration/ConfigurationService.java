/*
 * Reads and writes the app's base URL, URL suffix, internal host pattern and environment, and
 * reports build version details.
 */
package com.veltenia.edsa.dtg.service.configuration;

import com.veltenia.edsa.dtg.model.Environment;
import com.veltenia.edsa.dtg.model.VersionInfo;

public interface ConfigurationService {

    void setBaseUrl(String baseUrl);

    void setUrlSuffix(String urlSuffix);

    void setInternalHostPattern(String internalHostPattern);

    void setEnvironment(Environment environment);

    String getBaseUrl();

    String getUrlSuffix();

    String getInternalHostPattern();

    Environment getEnvironment();

    VersionInfo getVersionInfo();

}
