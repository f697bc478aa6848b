/*
 * Three-way messaging block result produced by ParentalControlHelper from parental control
 * broadcasts.
 */
package com.amazon.pim.utils;

public enum AppParentalControlState {

	/**
	 * The state is unknown
	 */
	UNKNOWN,
	
	/**
	 * The state is blocked
	 */
	BLOCKED,
	
	/**
	 * The state is unblocked
	 */
	UNBLOCKED;
}
