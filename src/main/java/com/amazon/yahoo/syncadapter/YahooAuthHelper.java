/*
 * Signs in with a username and password in two HTTP GET steps and reports the outcome as a
 * YahooAuthResponse. login sends the credentials to the pwtoken_get endpoint and reads a status
 * code and a token from the CRLF-separated reply body. On success it passes the token to
 * establishSession, which calls pwtoken_login and packs the Y and T cookies with the token into a
 * SessionData. refreshSession repeats only that second step with a stored token. Both requests
 * send the device id and a fixed User-Agent, and take their server base from a system property
 * when one is set.
 */
package com.amazon.yahoo.syncadapter;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class YahooAuthHelper {
	
	private static final String TAG = YahooAuthHelper.class.getSimpleName();
	
	private static final String PARTNER_ID = "mblclt021";
	/* System property that points the login at another server; today's server by default */
	public static final String LOGIN_URL_PROPERTY = "yahoo.login.url";
	private static final String LOGIN_SERVER_URL = "https://mobile.login.yahoo.com";
	/**
	 * Format arguments in order: server base, partner id, millisecond timestamp, URI-encoded
	 * login, URI-encoded password.
	 */
	private static final String GET_TOKEN_URL = "%s/config/pwtoken_get?src=%s&ts=%s&login=%s&passwd=%s";
	/**
	 * Takes the same server base, partner id and timestamp as GET_TOKEN_URL, followed by the token
	 * from the first step.
	 */
	private static final String LOGIN_URL = "%s/config/pwtoken_login?src=%s&ts=%s&token=%s";
	
	public static final String USER_AGENT = "Android 4.0.3";
	private static final String USER_AGENT_HEADER_TAG = "User-Agent";
	private static final String X_CLIENT_ID_HEADER_TAG = "X-Client-ID";
	
	/*
	 * Logs into Yahoo using the specified credentials. Returns
	 * on success or failure of login, throws exception in case of network 
	 * related error.
	 */
	public static YahooAuthResponse login(Context context, String username, String password) throws IOException, ClientProtocolException {
		// Each request sends its own fresh millisecond timestamp, so establishSession computes a
		// new one rather than reusing this one.
		String ts = Long.toString(System.currentTimeMillis());
		// The system property is read on every call, so a changed server base applies from the
		// next login on.
		String tokenUrl = String.format(GET_TOKEN_URL, System.getProperty(LOGIN_URL_PROPERTY, LOGIN_SERVER_URL), PARTNER_ID, ts, Uri.encode(username), Uri.encode(password));
		String deviceId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(tokenUrl);
		httpget.addHeader(X_CLIENT_ID_HEADER_TAG, deviceId);
		httpget.addHeader(USER_AGENT_HEADER_TAG, USER_AGENT);
		
		// A new DefaultHttpClient is built per request; nothing is kept between login and
		// establishSession.
		HttpResponse response = httpClient.execute(httpget);
		StatusLine statusLine = response.getStatusLine();
		if(statusLine == null) {
			throw new IOException("error while executing the Get Token request - NULL status line");
		} else {
			int resultStatusCode = statusLine.getStatusCode();
			// Any 4xx or 5xx reply becomes an IOException, while lower codes fall through and
			// their body is parsed.
			if(resultStatusCode >= 400) {
				throw new IOException("status error:" + response.getStatusLine());
			}
		}
		// Null here means no entity or a read failure; login then returns null instead of
		// throwing, so callers must check for it.
		String resultString = getHttpContent(response);
		YahooAuthResponse yahooResponse = null;
		if(resultString != null) {
			// The body is read as CRLF-separated lines: the numeric auth status first, then a
			// key=value line carrying the token. For "0\r\ntoken=abc" the status is 0 and the
			// token is "abc".
			String[] responseArray = resultString.split("\r\n");
			if(responseArray.length > 0) {
				int authStatusCode = Integer.parseInt(responseArray[0]);
				if(authStatusCode == YahooAuthStatusCodes.SUCCESS) {
					// Everything after the first '=' is kept, so '=' characters inside the token
					// value survive.
					int tokenStart = responseArray[1].indexOf('=');
					String token = responseArray[1].substring(tokenStart + 1);
					// On success the final status comes from the session step, so a good token
					// followed by a failed pwtoken_login still yields a non-SUCCESS response.
					yahooResponse = establishSession(context, token);
				} else { // there is an error in authentication - no need to establish session
					// Carries only the status code; the session data stays null for any
					// non-SUCCESS result.
					yahooResponse = new YahooAuthResponse();
					yahooResponse.setAuthStatusCode(authStatusCode);
				}
			} 
		}
		return yahooResponse;
	}
	
	/*
	 * For a given token and partner, establishes a Yahoo Session. 
	 */
	private static YahooAuthResponse establishSession(Context context, String token) throws IOException, ClientProtocolException {
		String ts = Long.toString(System.currentTimeMillis());
		String url = String.format(LOGIN_URL, System.getProperty(LOGIN_URL_PROPERTY, LOGIN_SERVER_URL), PARTNER_ID, ts, token);
		String deviceId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		httpget.addHeader(X_CLIENT_ID_HEADER_TAG, deviceId);
		httpget.addHeader(USER_AGENT_HEADER_TAG, USER_AGENT);
		
		HttpResponse response = httpClient.execute(httpget);
		StatusLine statusLine = response.getStatusLine();
		if(statusLine == null) {
			throw new IOException("error while executing the Login request - NULL status line");
		} else {
			int resultStatusCode = statusLine.getStatusCode();
			if(resultStatusCode >= 400) {
				throw new IOException("status error:" + response.getStatusLine());
			}
		}
		// Same reply layout as in login, but only the first line, the status, is used here.
		String resultString = getHttpContent(response);
		YahooAuthResponse yahooResponse = null;
		if(resultString != null) {
			String[] responseArray = resultString.split("\r\n");
			if(responseArray.length > 0) {
				int authStatusCode = Integer.parseInt(responseArray[0]);
				// The response is built before the success check, so a non-SUCCESS status comes
				// back with null session data rather than as a null response.
				yahooResponse = new YahooAuthResponse();
				yahooResponse.setAuthStatusCode(authStatusCode);

				if(authStatusCode == YahooAuthStatusCodes.SUCCESS) {
					String cookies = getYTCookies(response);
					if(cookies != null) {
						yahooResponse.setSessionData(new SessionData(token, cookies));
					} else {
						// A SUCCESS status without both cookies is raised as an IOException, so a
						// successful response returned from here always carries session data.
						throw new IOException("login successful but cookies missing");
					}
				}
			}
		}
		return yahooResponse;
	}
	
	
	/**
	 * Scans the Set-Cookie headers for values starting "Y=" and "T=", cuts each at its first "; ",
	 * and joins them T first. For "Y=a; path=/" and "T=b; path=/" the result is "T=b;Y=a". Returns
	 * null when the count never reaches two.
	 */
	private static String getYTCookies(HttpResponse response) {
		String resultString = null;
		String[] cookieArray = new String[2];
		int noOfCookiesRead = 0;

		Header[] cookies = response.getAllHeaders();
		for(Header header : cookies) {
			if("Set-Cookie".equalsIgnoreCase(header.getName())) {
				// need to get 2 cookies - starting with Y= and T=
				String headerValue = header.getValue().trim();
				if(headerValue.startsWith("Y=")) {
					cookieArray[0] = headerValue.substring(0, headerValue.indexOf("; "));
					noOfCookiesRead++;
				} else if(headerValue.startsWith("T=")) {
					cookieArray[1] = headerValue.substring(0, headerValue.indexOf("; "));
					noOfCookiesRead++;
				}
				if(noOfCookiesRead == 2) {
					resultString = cookieArray[1] + ";" + cookieArray[0]; // T;Y
					break;
				}
			}
		}
		return resultString;
	}
	
	/*
	 * For a given token, refreshes the Yahoo Session. 
	 */
	public static YahooAuthResponse refreshSession(Context context, String token) throws IOException, ClientProtocolException {
		// Runs the same pwtoken_login call with a new timestamp; no password and no first step are
		// needed.
		return establishSession(context, token);
	
	}

	/**
	 * Decodes the whole stream as UTF-8 in 256-character chunks until end of stream, then closes
	 * the reader, which also closes the underlying stream.
	 */
	private static final String readStream(InputStream inputStream) throws IOException {
		final Reader reader = new InputStreamReader(inputStream, "utf-8");
		StringBuilder contentBuilder = new StringBuilder();
		try {
			char[] buffer = new char[256];
			for (;;) {
				int amountRead = reader.read(buffer);
				if (amountRead == -1) {
					break;
				}
				contentBuilder.append(buffer, 0, amountRead);
			}
		} finally {
			reader.close();
		}
		return contentBuilder.toString();
	}
	
	/*
	 * Get the content returned by this HTTP response. 
	 */
	private static final String getHttpContent(HttpResponse response) {
		String result = null;
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			InputStream inputStream = null;
			// Read errors are printed and swallowed, so the caller gets null instead of an
			// exception.
			try {
				inputStream = entity.getContent();
				result = readStream(inputStream);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
}
