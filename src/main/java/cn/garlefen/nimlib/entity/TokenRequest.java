/*
 * Immutable holder for the username that getToken sends as its username query parameter.
 */
package cn.garlefen.nimlib.entity;

/**
 * 获取云信 token 的请求
 */
public class TokenRequest {
    private final String username;

    public TokenRequest(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
