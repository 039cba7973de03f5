package com.fenrevia.puleysmart.model;

import com.google.gson.annotations.SerializedName;

/**
 * A camera of the family as the cloud lists it (getCamera); type 3 is an HX camera.
 */
public class Camera {
    @SerializedName("id")
    private String cameraId;
    private String name;
    private String password;
    private int type;

    public String getCameraId() {
        return cameraId;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public int getType() {
        return type;
    }
}
