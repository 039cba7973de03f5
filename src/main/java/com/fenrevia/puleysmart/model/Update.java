package com.fenrevia.puleysmart.model;

import com.google.gson.annotations.SerializedName;

/**
 * Newest app version: name, download url and what changed.
 */
public class Update {
    @SerializedName("version_name")
    private String versionName;
    private String url;
    private String content;

    public String getVersionName() {
        return versionName;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }
}
