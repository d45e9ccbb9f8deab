package com.altero.pugpigbolt.domain;

/**
 * Maps URLs of the local server back to the source site they proxy.
 */
public class URLRewriter {
    private final String sourceBaseUrl;
    private final String localBaseUrl;
    private final String rootPath;

    public URLRewriter(String sourceBaseUrl, String localBaseUrl, String rootPath) {
        this.sourceBaseUrl = sourceBaseUrl;
        this.localBaseUrl = localBaseUrl;
        this.rootPath = rootPath;
    }

    /**
     * The source URL of a local-server URL under the root path; empty when it is not one.
     */
    public String sourceURL(String localUrl) {
        String localRoot = localBaseUrl + rootPath;
        if (!localUrl.toLowerCase().startsWith(localRoot.toLowerCase())) {
            return "";
        }
        return sourceBaseUrl + rootPath + localUrl.substring(localRoot.length());
    }
}
