package com.fenrevia.puleysmart.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The logged-in user or a family member, as the cloud returns it (login, getFamilyChildren).
 * Serializable: passed to the member screen in an Intent.
 */
public class User implements Serializable {
    private int uid;
    /** 手机号 */
    private String username;
    @SerializedName("cookie")
    private String cookies;
    @SerializedName("nickname")
    private String name;
    /** 头像路径, 拼在 UserManager.HEAD 后 */
    @SerializedName("head_img")
    private String head;

    public int getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getCookies() {
        return cookies;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }
}
