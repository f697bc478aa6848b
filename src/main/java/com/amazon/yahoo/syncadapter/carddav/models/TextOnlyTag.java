/*
 * Holds the text content of an element such as getetag, getctag or address-data.
 */
package com.amazon.yahoo.syncadapter.carddav.models;

import com.google.api.client.util.Key;

public class TextOnlyTag {
	@Key(value = "text()")
	private String mValue;
	
	public String getValue() {
		return mValue;
	}
	
	@Override
	public String toString() {
		return mValue;
	}
}
