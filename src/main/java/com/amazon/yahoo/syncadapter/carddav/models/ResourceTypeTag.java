/*
 * Maps a D:resourcetype element; a non-null addressbook child marks the resource as a CardDAV
 * address book.
 */
package com.amazon.yahoo.syncadapter.carddav.models;

import com.google.api.client.util.Key;

public class ResourceTypeTag {
	@Key(value = CarddavConstants.Namespace.CARDDAV + ":addressbook")
	private AddressBookTag mAddressBook;
	
	public AddressBookTag getAddressBookTag() {
		return mAddressBook;
	}
	
	@Override
	public String toString() {
		// Stays null when there is no addressbook child.
		String ret = null;
		if (mAddressBook != null) {
			ret = mAddressBook.getType();
		}
		return ret;
	}
}
