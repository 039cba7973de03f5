/*
 * Fixed values for timing, room limits and storage paths.
 */
package com.fenrevia.puleysmart.constant;

/**
 * 说明：
 * 常量类
 * */
public interface Setting {
    //    互动关联中设备的电量总时长
    public static final int OPERATE_TIME_DEFAULT = 300;
    public static final int REFRESH_TIMEOUT = 8000;
    public static final int MAX_ROOM_COUNT = 18;
    //外部存储中软件主目录的名称
    public static final String mainDir = "/plue";
    //管理员密码
    public static final String ADMIN_PASSWORD = "ADMIN_PASSWORD_PLACEHOLDER";
    // 回调拍照图片存放地址
    public static final String alarmImage = "/AlarmImage";
    //外部存储中Download目录的名称
    public static final String downloadDir = "/Download";
    /**
     * Like the directory names above, this path begins with a slash, so it can be appended
     * straight onto a base directory path.
     */
    public static final String Cache = "/cache.txt";
}
