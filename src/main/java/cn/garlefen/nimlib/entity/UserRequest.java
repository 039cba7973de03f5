/*
 * Mutable holder of a user's id, access token and user name, each set through its own setter; all
 * three stay null until set.
 */
package cn.garlefen.nimlib.entity;

/**
 * 交给门铃界面的当前用户
 */
public class UserRequest {
    private String userId;
    private String accessToken;
    private String userName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
