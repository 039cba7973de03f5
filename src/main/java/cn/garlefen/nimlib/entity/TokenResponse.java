/*
 * Getter-only account id and token; Gson fills the fields from the token reply's data in
 * HttpAction.
 */
package cn.garlefen.nimlib.entity;

/**
 * 云信账号与 token，即 doorbell/token 接口的 data
 */
public class TokenResponse {
    private String userId;
    private String accessToken;

    public String getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
