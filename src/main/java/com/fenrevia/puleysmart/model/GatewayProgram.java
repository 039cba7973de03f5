package com.fenrevia.puleysmart.model;

/**
 * Newest gateway firmware (getGatewayProgram): version and download url.
 */
public class GatewayProgram {
    private String version;
    private String url;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
