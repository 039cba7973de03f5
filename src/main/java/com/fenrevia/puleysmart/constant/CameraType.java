/*
 * String tags that tell camera kinds apart by exact value.
 */
package com.fenrevia.puleysmart.constant;

public interface CameraType {
    //摄像头
    public static final String CAMERA = "camera";
    //海雄摄像头
    public static final String HXCAMERA = "HXCAMERA";
}
