/*
 * Maps an account broadcast's action string to a registration state.
 */
package com.amazon.pim.utils;

import android.content.Context;
import android.content.Intent;

public class AmazonDeviceRegistrationHelper {

	/**
	 * Returns the new registration status based on the intent passed
	 * @param intent
	 * 			-- The intent received from amazon
	 * @return
	 * 			-- The current registration state
	 */
	public static AmazonDeviceRegistrationState getRegistrationStatus(Context context, Intent intent) {
		// Any action other than the two account added and removed actions, including a null
		// action, leaves the result at UNKNOWN, so UNKNOWN marks an intent this helper does not
		// recognise.
		AmazonDeviceRegistrationState state = AmazonDeviceRegistrationState.UNKNOWN;
		String action = intent.getAction();
		if ("com.amazon.dcp.sso.action.account.added".equals(action)) {
			state = AmazonDeviceRegistrationState.REGISTERED;
		} else if ("com.amazon.dcp.sso.action.account.removed".equals(action)) {
			state = AmazonDeviceRegistrationState.UNREGISTERED;
		}
		return state;
	}
	
}
