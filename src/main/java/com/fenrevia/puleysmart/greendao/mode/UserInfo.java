/*
 * Holds one row of the local user table as a nullable Long row id, the user's id string and a
 * name, each read and written through a plain getter and setter.
 */
package com.fenrevia.puleysmart.greendao.mode;

/**
 * Entity of table "USER_INFO" (see UserInfoDao).
 * The user that owns the local rows.
 */
public class UserInfo {

    /**
     * Boxed Long, so it can be null, and the no-argument constructor leaves it null.
     */
    private Long id;
    private String userId;
    private String name;

    public UserInfo() {
    }

    public UserInfo(Long id, String userId, String name) {
        this.id = id;
        this.userId = userId;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
