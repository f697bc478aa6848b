/*
 * Integer sign-in status values; INVALID is the unset default used by YahooAuthResponse.
 */
package com.amazon.yahoo.syncadapter;

public class YahooAuthStatusCodes {

	public static final int INVALID = -1;
	public static final int SUCCESS = 0;
	public static final int HARD_ERROR = 100;
	public static final int TRANSIENT_ERROR = 200;
}
