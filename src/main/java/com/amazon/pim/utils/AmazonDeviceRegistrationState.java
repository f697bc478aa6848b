/*
 * Three-way registration result returned by AmazonDeviceRegistrationHelper from broadcast actions.
 */
package com.amazon.pim.utils;

public enum AmazonDeviceRegistrationState {

	/**
	 * The state of the device is unknown
	 */
	UNKNOWN,
	
	/**
	 * Device is registered
	 */
	REGISTERED,
	
	/**
	 * Device is unregistered
	 */
	UNREGISTERED;
	
}
