/*
 * Reads an account's display name from the user data AccountManager keeps for it under
 * ACCOUNT_DISPLAY_NAME.
 */
package com.amazon.pim.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class GAMSAccountUtil {
	public static final String ACCOUNT_DISPLAY_NAME = "account_display_name";
	
	
	/**
	 * Gets the display name for a given account. Null if none specified.
	 * 
	 * @param context The app context, used to access the Account Manager
	 * @param account The account to get the display name for
	 * @return the display name for the given account
	 */
	public static final String getDisplayName( final Context context, final Account account ) {
		// A null account short-circuits to null; an account with no stored display name also
		// yields null from getUserData.
		return ( account != null ) ? AccountManager.get(context).getUserData(account, ACCOUNT_DISPLAY_NAME) : null;
	}
}
