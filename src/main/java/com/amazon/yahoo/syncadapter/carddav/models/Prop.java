/*
 * Holds the properties parsed from one D:prop element, each field bound by its @Key to a
 * namespace-prefixed child element. Fields whose element is absent from the reply stay null, so
 * CompleteHttpResponse checks each getter before use.
 */
package com.amazon.yahoo.syncadapter.carddav.models;

import com.google.api.client.util.Key;

public class Prop {
	@Key("D:current-user-principal")
	private SingleEntityTag mCurrentUserPrincipal;
	
	@Key("C:addressbook-home-set")
	private SingleEntityTag mAddressBookHomeSet;
	
	@Key("D:resourcetype")
	private ResourceTypeTag mResourceTypeTag;
	
	/**
	 * The collection tag from the calendarserver namespace, paired with each address book href by
	 * getSubCollection.
	 */
	@Key("CS:getctag")
	private TextOnlyTag mCtag;
	
	@Key("D:getetag")
	private TextOnlyTag mEtag;
	
	/**
	 * address-data holds the vCard text returned for an addressbook-multiget request.
	 */
	@Key("C:address-data")
	private TextOnlyTag mVcard;
				 
		
	public SingleEntityTag getCurrentUserPrincipalTag() {
		return mCurrentUserPrincipal;
	}
	
	public SingleEntityTag getAddressBookHomeSetTag() {
		return mAddressBookHomeSet;
	}
	
	public ResourceTypeTag getResourceTypeTag() {
		return mResourceTypeTag;
	}
	
	public TextOnlyTag getCtag() {
		return mCtag;
	}
	
	public TextOnlyTag getEtag() {
		return mEtag;
	}
	
	public TextOnlyTag getVCard() {
		return mVcard;
	}
	
	@Override
	public String toString() {
		// Joins the non-null tags with no separator, so the result is empty when no property was
		// parsed.
		String value = "";
		if (mCurrentUserPrincipal != null) {
			value += mCurrentUserPrincipal.toString();
		}
		if (mAddressBookHomeSet != null) {
			value += mAddressBookHomeSet.toString();
		}
		if (mResourceTypeTag != null) {
			value += mResourceTypeTag.toString();
		}
		if (mCtag != null) {
			value += mCtag.toString();
		}
		if (mEtag != null) {
			value += mEtag.toString();

		}
		if (mVcard != null) {
			value += mVcard.toString();

		}
		return value;
	}
}
