package com.amazon.yahoo.syncadapter.carddav.models;

import com.google.api.client.util.Key;

public class AddressBookTag {
	/**
	 * Value of the xmlns:C attribute of the addressbook tag
	 */
	@Key(value = "@xmlns:C")
	private String mValue;
	
	/**
	 * Returns the same attribute value as toString.
	 */
	public String getType() {
		return mValue;
	}
	
	@Override
	public String toString() {
		return mValue;
	}
}
