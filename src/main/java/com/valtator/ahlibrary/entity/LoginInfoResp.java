package com.valtator.ahlibrary.entity;

/**
 * The tokens a login, signed auth or refresh returns; expiresTime is in ms since the epoch.
 */
public class LoginInfoResp {
    private long userId;
    private String accessToken;
    private String refreshToken;
    private long expiresTime;

    public long getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
