package com.valtator.ahlibrary;

/**
 * Process-wide settings and login state. The hosts are set by SdkManager.setUrlTypeAndUrls and
 * setSocketBaseUrl; the token fields by login, sdkAuth and refreshLogin.
 */
class SdkConfig {
    static String apiHost = "";
    static String testHost = "";
    static String wsHost = "";
    static String authToken;
    static String refreshToken;
    static boolean loggedIn;
    static long tokenExpireTime;
}
