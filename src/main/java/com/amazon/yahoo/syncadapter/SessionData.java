/*
 * Holds a session token and a cookie string, both set by the constructor and only readable
 * afterwards since no setters exist.
 */
package com.amazon.yahoo.syncadapter;

public class SessionData {

    private String mToken;
    private String mCookies;

    public SessionData(String token, String cookies) {
        this.mToken = token;
        this.mCookies = cookies;
    }

    public String getToken() {
        return mToken;
    }

    public String getCookies() {
        return mCookies;
    }
}
