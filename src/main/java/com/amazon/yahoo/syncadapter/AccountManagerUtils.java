/*
 * Stores and reads sync state in the per-account user data of AccountManager: the session token
 * and cookies, an authentication error flag, and a sync revision per collection. Each value lives
 * under its own key, so the save and load methods must use the same Constants key for a value to
 * round-trip.
 */
package com.amazon.yahoo.syncadapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class AccountManagerUtils {

	/**
	 * Loads session data from user data in AccountManager.
	 */
	public static final SessionData loadSessionData(Context context, Account account) {
		AccountManager aman = AccountManager.get(context);
		String token = aman.getUserData(account, Constants.SESSION_TOKEN);
		// The token alone decides whether a session exists; cookies may still come back null
		// inside a returned SessionData.
		if(token == null) {
			return null;
		}
		String cookies = aman.getUserData(account, Constants.SESSION_COOKIES);
		return new SessionData(token, cookies);
	}
	
	/**
	 * Save session data to user data in AccountManager.
	 */
	public static final void saveSessionData(Context context, Account account, SessionData sessionData) {
		// A null session is ignored rather than clearing stored values, so the previous token and
		// cookies remain.
		if(sessionData == null) {
			return;
		}
		AccountManager aman = AccountManager.get(context);
		aman.setUserData(account, Constants.SESSION_TOKEN, sessionData.getToken());	
		aman.setUserData(account, Constants.SESSION_COOKIES, sessionData.getCookies());
	}
	
	public static final void setContactsAuthenticationErrFlag(Context context, Account account){
		if(context == null || account == null){
			return;
		}
		AccountManager am = AccountManager.get(context);
		// Any non-null value counts as a failure in contactsAuthenticationFailed; setting null in
		// clearContactsAuthenticationErrFlag removes it.
		am.setUserData(account, AccountManager.KEY_ERROR_CODE, "1");
	}
	
	public static final void clearContactsAuthenticationErrFlag(Context context, Account account){
		if(context == null || account == null){
			return;
		}
		AccountManager am = AccountManager.get(context);
		am.setUserData(account, AccountManager.KEY_ERROR_CODE, null);
	}
	
	public static final boolean contactsAuthenticationFailed(Context context, Account account) {
		if(context == null || account == null){
			return false;
		}
		AccountManager aman = AccountManager.get(context);
		String errorCode = aman.getUserData(account, AccountManager.KEY_ERROR_CODE);
		if(errorCode != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Gets syncrevision for a given collection.
	 * 
	 * @param context
	 *            application context.
	 * @param account
	 *            account whose sync rev is to be retrieved.
	 * @param collectionId
	 *            collection ID whose sync rev is to be retrieved.
	 * @return sync rev
	 */
	public static final String getSyncRevision(Context context, Account account, String collectionId) {
		AccountManager aman = AccountManager.get(context);
		// The key is the prefix joined directly to the collection ID, e.g. collection "abc" is
		// stored under "sync_revabc".
		String result = aman.getUserData(account, Constants.SYNC_REV_KEY + collectionId);
		if(result == null) {
			// A collection never saved reports the default revision "0".
			result = "0";
		}
		return result;
	}
	
	/**
	 * Saves a new sync rev for given account and collection.
	 *  
	 * @param context
	 *            application context.
	 * @param account
	 *            account whose sync rev is to be saved.
	 * @param collectionId
	 *            collection ID whose sync rev is to be saved.
	 * @param syncRevision 	    
	 *            sync rev to be saved 
	 */
	public static final void saveSyncRevision(Context context, Account account, String collectionId, String syncRevision) {
	    AccountManager am = AccountManager.get(context);
	    // Saving overwrites the value getSyncRevision reads for the same collection; a null
	    // syncRevision removes it, so the next read returns "0".
	    am.setUserData(account, Constants.SYNC_REV_KEY + collectionId, syncRevision);
	}	
	
}
