package com.fenrevia.puleysmart.model;

import com.google.gson.annotations.SerializedName;

/**
 * A code library model offered while matching a remote by its power key, with that power code.
 */
public class RemoteMatch {
    @SerializedName("model_id")
    private String modelId;
    private String code;

    public String getModelId() {
        return modelId;
    }

    public String getCode() {
        return code;
    }
}
