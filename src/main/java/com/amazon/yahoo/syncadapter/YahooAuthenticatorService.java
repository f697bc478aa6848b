/*
 * Provides the account authenticator for this account type to the Android account system. When
 * addAccount gets a username and password in its options, it creates the account at once. If
 * contacts sync is requested, it first signs in through YahooAuthHelper up to three times. It then
 * stores the account with an encrypted password and sets up email sync, and only after a
 * successful sign-in does it save the session and schedule contacts sync. Without credentials it
 * returns an intent for the email app's account setup screen. Every other authenticator operation
 * returns null.
 */
package com.amazon.yahoo.syncadapter;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.util.Log;

import com.amazon.pim.util.EncryptUtil;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import org.apache.http.client.ClientProtocolException;

public class YahooAuthenticatorService extends Service {

	public static final String OPTIONS_USERNAME = "username";
	public static final String OPTIONS_PASSWORD = "password";
	public static final String OPTIONS_CONTACTS_SYNC_ENABLED = "contacts";
	public static final String OPTIONS_EMAIL_SYNC_ENABLED = "email";
	public static final String ACCOUNT_ID = "account_id";
	public static final String ACCOUNT_DISPLAY_NAME = "account_display_name";
	
	public static final int MAX_LOGIN_RETRIES = 3;
	/**
	 * Milliseconds; with three attempts addAccount pauses at most twice, about six seconds in
	 * addition to request time, all on the calling thread.
	 */
	public static final int DELAY_BETWEEN_RETRIES = 3000;
	
	public static final String ADD_ACCOUNT_INTENT_ACTION = "com.android.email.CREATE_ACCOUNT";
	public static final String EMAIL_AUTHORITY = "com.android.email.provider";

	@Override
	public IBinder onBind(Intent intent) {
		IBinder ret = null;
		// Only the authenticator action gets a binder, from a new YahooAuthenticator per bind; any
		// other intent gets null.
		if (AccountManager.ACTION_AUTHENTICATOR_INTENT.equals(intent.getAction()))
			ret = new YahooAuthenticator(this).getIBinder();
		return ret;
	}

	class YahooAuthenticator extends AbstractAccountAuthenticator {
		private final Context mContext;

		public YahooAuthenticator(Context context) {
			super(context);
			this.mContext = context;
		}

		@Override
		public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options)
				throws NetworkErrorException {
			Bundle bundle;
			// Both credential keys must be present; otherwise the else branch returns a setup
			// intent and no account is created here.
			if(options!=null && options.containsKey(OPTIONS_PASSWORD) && options.containsKey(OPTIONS_USERNAME)) {
				String username = options.getString(OPTIONS_USERNAME);
				String password = options.getString(OPTIONS_PASSWORD);
				boolean isAuthenticationError = true;
				SessionData sessionData = null;
				boolean isContactsSyncEnabled = false;
				// login is attempted only when contacts sync is enabled
				if(options.containsKey(OPTIONS_CONTACTS_SYNC_ENABLED) &&  options.getBoolean(OPTIONS_CONTACTS_SYNC_ENABLED)) {
					isContactsSyncEnabled = true;
				}
				if(isContactsSyncEnabled) {
					int attempt = 1;
					// Trace: attempt starts at 1; a failure raises it to 2 and pauses, another to
					// 3 and pauses, and a third raises it to 4, skips the pause and ends the loop
					// with isAuthenticationError still true.
					while (isAuthenticationError && attempt <= MAX_LOGIN_RETRIES) {
						try {
							YahooAuthResponse yResponse = YahooAuthHelper.login(YahooAuthenticatorService.this ,username, password);
							// A null result means the token reply body was missing or unreadable.
							if (yResponse == null) {
								Log.w(Constants.LOG_TAG, "authentication failed");
							} else if (yResponse.getAuthStatusCode() == YahooAuthStatusCodes.SUCCESS) {
								isAuthenticationError = false;
								sessionData = yResponse.getSessionData();
							} else {
								Log.w(Constants.LOG_TAG, "authentication failed with Yahoo error - " + yResponse.getAuthStatusCode());
							}
						} catch (ClientProtocolException e) {
							Log.e(Constants.LOG_TAG, "exception while authenticating", e);
						} catch (IOException e) {
							Log.e(Constants.LOG_TAG, "exception while authenticating", e);
						}
						if (isAuthenticationError) {
							attempt++;
							if (attempt <= MAX_LOGIN_RETRIES) {
								try {
									Thread.sleep(DELAY_BETWEEN_RETRIES);
								} catch (InterruptedException e) {
									// An interrupt only cuts the current pause short; the next
									// attempt still runs.
									Log.d(Constants.LOG_TAG, "exception while authentication", e);
								}
							}
						}
						
					}
				}
				// The account is created even when sign-in failed; the failure is recorded by the
				// error flag below.
				Account account = new Account(username, Constants.ACCOUNT_TYPE);
				Bundle accountData = new Bundle();
				if (options.containsKey(ACCOUNT_ID)) {
					accountData.putString(ACCOUNT_ID, options.getString(ACCOUNT_ID));
				}
				if (options.containsKey(ACCOUNT_DISPLAY_NAME)) {
					accountData.putString(ACCOUNT_DISPLAY_NAME, options.getString(ACCOUNT_DISPLAY_NAME));
				}
				/*
				 * when account password is non-null, encrypt it before storing to the
				 * account manager; a password that can't be encrypted is not stored
				 */
				String encryptedPassword = null;
				if(password != null) {
					try {
						encryptedPassword = EncryptUtil.encrypt(mContext, password);
					} catch (NoSuchAlgorithmException e) {
						Log.e(Constants.LOG_TAG, "exception while encrypting password", e);
					} catch (GeneralSecurityException e) {
						Log.e(Constants.LOG_TAG, "exception while encrypting password", e);
					}
				}
				AccountManager.get(YahooAuthenticatorService.this).addAccountExplicitly(account, encryptedPassword, accountData);
				// Set only when sign-in was actually attempted; with contacts sync off, no error
				// is recorded.
				if(isContactsSyncEnabled && isAuthenticationError) {
					AccountManagerUtils.setContactsAuthenticationErrFlag(YahooAuthenticatorService.this, account);
				}
				boolean isEmailSyncEnabled = false;
				// check whether email sync is enabled
				if(options.containsKey(OPTIONS_EMAIL_SYNC_ENABLED)) {
					isEmailSyncEnabled = options.getBoolean(OPTIONS_EMAIL_SYNC_ENABLED);
				}
				// set the email account as syncable
				ContentResolver.setIsSyncable(account, EMAIL_AUTHORITY, 1);
				// Email sync is always marked syncable; automatic sync follows the email option
				// and is off when that key is absent.
				ContentResolver.setSyncAutomatically(account, EMAIL_AUTHORITY, isEmailSyncEnabled);
				// contacts sync will be started only if login was successful.
				if(isContactsSyncEnabled && !isAuthenticationError) {
					// first persist the session data
					if (sessionData != null) {
						AccountManagerUtils.saveSessionData(YahooAuthenticatorService.this, account, sessionData);
					}
					ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1);
					ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
					// Schedules periodic contacts sync with empty extras every
					// Constants.CONTACTS_SYNC_INTERVAL seconds, the unit addPeriodicSync uses.
					ContentResolver.addPeriodicSync(account, ContactsContract.AUTHORITY, new Bundle(), Constants.CONTACTS_SYNC_INTERVAL);
				}
				// calendar sync is not enabled
				ContentResolver.setIsSyncable(account, CalendarContract.AUTHORITY, 0);
				
				bundle = new Bundle();
				// The result names the account by the same username option used to build the
				// Account above.
				bundle.putString(AccountManager.KEY_ACCOUNT_NAME, options.getString(OPTIONS_USERNAME));
				bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, Constants.ACCOUNT_TYPE);
			} else {
				bundle = new Bundle();
				// The authenticator response travels with the intent so the setup screen can
				// report its result back to the caller.
				Intent i = new Intent(ADD_ACCOUNT_INTENT_ACTION);
				i.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
				i.putExtra(AccountManager.KEY_ACCOUNT_TYPE, Constants.ACCOUNT_TYPE);
				bundle.putParcelable(AccountManager.KEY_INTENT, i);
			}
			return bundle;
		}

		@Override
		public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
			// This and the following operations are not supported and return null.
			return null;
		}

		@Override
		public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
			return null;
		}

		@Override
		public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle loginOptions) throws NetworkErrorException {
			return null;
		}

		@Override
		public String getAuthTokenLabel(String authTokenType) {
			return null;
		}

		@Override
		public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
			return null;
		}

		@Override
		public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle loginOptions) {
			return null;
		}
	}
}
