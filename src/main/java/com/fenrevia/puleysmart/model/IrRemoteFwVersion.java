package com.fenrevia.puleysmart.model;

/**
 * Newest firmware for IR remote centres: version and download url.
 */
public class IrRemoteFwVersion {
    private String version;
    private String url;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
