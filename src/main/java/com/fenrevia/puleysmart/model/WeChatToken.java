package com.fenrevia.puleysmart.model;

/**
 * WeChat open-platform oauth2/access_token answer; errcode is set instead when the code is refused.
 */
public class WeChatToken {
    private String access_token;
    private String openid;
    private String unionid;
    private int errcode;
    private String errmsg;

    public String getAccessToken() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
