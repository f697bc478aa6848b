/*
 * Holds the outcome of one sign-in attempt: a status code that stays INVALID until set, and
 * session data filled in only on success.
 */
package com.amazon.yahoo.syncadapter;

public class YahooAuthResponse {

	private int mAuthStatusCode = YahooAuthStatusCodes.INVALID;
	private SessionData mSessionData;
	
	public void setSessionData(SessionData sessionData) {
		mSessionData = sessionData;
	}
	
	public SessionData getSessionData() {
		return mSessionData;
	}
	
	public void setAuthStatusCode(int statusCode) {
		mAuthStatusCode = statusCode;
	}
	
	public int getAuthStatusCode() {
		return mAuthStatusCode;
	}
}
