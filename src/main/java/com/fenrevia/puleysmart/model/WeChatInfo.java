/*
 * Holds two strings, nickname and unionid, and offers getters only, with no setters or constructor
 * arguments.
 */
package com.fenrevia.puleysmart.model;

/**
 * WeChat open-platform userinfo answer.
 */
public class WeChatInfo {
    private String nickname;
    private String unionid;

    public String getNickname() {
        return nickname;
    }

    public String getUnionid() {
        return unionid;
    }
}
