package com.fenrevia.puleysmart.model;

/**
 * Newest gateway firmware (getGatewayProgram): version, download url and its md5.
 */
public class GatewayProgram {
    private String version;
    private String url;
    private String md5;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }
}
