/*
 * Works out whether messaging is blocked by parental controls from a settings broadcast,
 * consulting the global control settings provider only when the broadcast alone cannot decide.
 */
package com.amazon.pim.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.GlobalControlSettingsProvider;

public class ParentalControlHelper {

	/**
	 * Returns the new blocked status based on the intent passed
	 * @param intent
	 * 			-- The intent received from amazon
	 * @return
	 * 			-- The current parental control blocked state
	 */
	public static AppParentalControlState getBlockedStatus(Context context, Intent intent) {
		// Unrecognised actions, and settings changes about permissions other than messaging,
		// return UNKNOWN.
		AppParentalControlState state = AppParentalControlState.UNKNOWN;
		String action = intent.getAction();
		Bundle intentExtras = intent.getExtras();
		if("com.lab126.settings.PARENTAL_CONTROLS_ENABLED".equals(action)) {
			// we're interested in the state of the control if it's able to be set (overridden)
			boolean canMessageIfDisabled = intentExtras.getBoolean("com.lab126.settings.PERMISSION_VALUE");
			// When the extra is false or absent, getBoolean yields false and messaging is treated
			// as unblocked without querying the provider.
			if(canMessageIfDisabled) {
				// then we have to check whether the PIN is turned on 
				// and if it is on, whether the can override control is turned on
				GlobalControlSettingsProvider mySettingsProvider = new GlobalControlSettingsProvider(context);	
				// With the PIN on, the stored messaging permission decides the result; with it off
				// nothing restricts messaging, so the state is UNBLOCKED.
				if(mySettingsProvider.isPINOn()) {
					boolean canMessageIfPinOn = mySettingsProvider.getPermissionValue("content.messaging");
					state = canMessageIfPinOn ? AppParentalControlState.UNBLOCKED : AppParentalControlState.BLOCKED;					
				} else {
					state = AppParentalControlState.UNBLOCKED;
				}
			} else {
				state = AppParentalControlState.UNBLOCKED;
			}
		} else if ("com.lab126.settings.PARENTAL_CONTROLS_SETTINGS_CHANGED".equals(action)) {
			// try to find messaging status out of this
			String permissionName = intentExtras.getString("com.lab126.settings.PERMISSION_NAME");
			// Only a change to the messaging permission gives a definite answer; its new value
			// arrives in the same extras, e.g. PERMISSION_VALUE false gives BLOCKED.
			if("content.messaging".equals(permissionName)) {
				boolean canMessage = intentExtras.getBoolean("com.lab126.settings.PERMISSION_VALUE");
				if(canMessage) {
					state = AppParentalControlState.UNBLOCKED;
				} else {
					state = AppParentalControlState.BLOCKED;
				}
			}
		}
		return state;
		
	}
	
}
