/*
 * Fixed deployment targets, each giving a base URL, an internal host pattern and a URL suffix,
 * along with lookups by enum name or by base URL.
 */
package com.veltenia.edsa.dtg.model;

public enum Environment {
    CI("http://m.listings.example.ci.backend.example/", ".*listings.example.*", ""),
    QA("http://m.listings.example.qa.backend.example/", ".*listings.example.*", ""),
    STAGE("http://m.listings.example.stage.backend.example/", ".*listings.example.*", ""),
    PROD("http://m.listings.example/", ".*listings.example.*", ""),


    /**
     * Has empty values throughout and stands for any base URL that matches no listed environment.
     */
    CUSTOM("", "", "");

    private final String baseUrl;
    private final String internalHost;
    private final String urlSuffix;

    private Environment(String baseUrl, String internalHost, String urlSuffix) {
        this.baseUrl = baseUrl;
        this.internalHost = internalHost;
        this.urlSuffix = urlSuffix;
    }

    /**
     * Compares against the constant's name ignoring case, so "qa" gives QA; an unknown or null
     * name returns null.
     */
    public static Environment getInstanceByName(String instanceName) {

        for (Environment environment : Environment.values()) {

             if (environment.name().equalsIgnoreCase(instanceName)) {
                 return environment;
             }
        }
        return null;

    }

    public static Environment getInstanceByBaseUrl(String baseUrl) {

        for (Environment environment : Environment.values()) {
            if (environment.getBaseUrl().equalsIgnoreCase(baseUrl)) {
                return environment;
            }
        }
        // Never returns null; anything unmatched maps to CUSTOM, and so does an empty string,
        // which equals CUSTOM's own base URL.
        return CUSTOM;

    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getInternalHost() {
        return internalHost;
    }

    public String getUrlSuffix() {
        return urlSuffix;
    }
}
