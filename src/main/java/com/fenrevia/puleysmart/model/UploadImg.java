package com.fenrevia.puleysmart.model;

/**
 * Result of upload_file: the stored path of the image.
 */
public class UploadImg {
    private String path;

    public String getPath() {
        return path;
    }
}
