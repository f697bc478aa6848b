/*
 * Compares server and client ID-to-ETag maps and sorts the IDs into new, updated and deleted sets
 * held by one ClientServerDelta. computeClientServerDelta builds the instance through the add
 * methods, and callers read the three sets afterwards. The getters return the internal sets
 * themselves, so changes made through them alter the delta.
 */
package com.amazon.yahoo.syncadapter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Represents delta between local and server database.
 * 
 */
public class ClientServerDelta {
	/**
	 * Set of new entries  
	 */
	private Set<String> mNewEntriesSet = new HashSet<String>();
	/**
	 * Set of modified entries  
	 */
	private Set<String> mUpdateEntriesSet = new HashSet<String>();
	/**
	 * Set of deleted entries  
	 */
	private Set<String> mDeleteEntriesSet = new HashSet<String>();
	
	/**
	 * Add a new entry to new entry set.
	 * 
	 * @param entry
	 *            new entry
	 */
	public void addNewEntry(String entry) {
		mNewEntriesSet.add(entry);
	}
	
	/**
	 * Adds a set of new entries entry to the new entry list
	 * 
	 * @param newEntries
	 *            new entry list
	 */	
	public void addNewEntries(Set<String> newEntries) {
		// addAll throws NullPointerException on a null set; duplicate IDs collapse because each
		// set keeps an ID only once.
		mNewEntriesSet.addAll(newEntries);
	}

	/**
	 * Add an update entry to update entry list.
	 * 
	 * @param entry
	 *            updated entry
	 */	
	public void addUpdateEntry(String entry) {
		mUpdateEntriesSet.add(entry);
	}
	
	/**
	 * Adds a new delete entry to the delete entry list
	 * 
	 * @param deleteEntry
	 *            delete entry
	 */	
	public void addDeleteEntry(String deleteEntry) {
		mDeleteEntriesSet.add(deleteEntry);
	}
	
	/**
	 * Adds a set of delete entries to the new delete
	 * 
	 * @param deleteEntries
	 *            new entry list
	 */	
	public void addDeleteEntries(Set<String> deleteEntries) {
		mDeleteEntriesSet.addAll(deleteEntries);
	}	
	
	/**
	 * get new entries
	 * 
	 * @return new entries set
	 */	
	public Set<String> getNewEntriesSet() {
		return mNewEntriesSet;
	}	

	/**
	 * get update Entries Set
	 * 
	 * @return update entries set
	 */	
	public Set<String> getUpdateEntriesSet() {
		return mUpdateEntriesSet;
	}

	/**
	 * get delete Entries Set
	 * 
	 * @return delete entries set
	 */
	public Set<String> getDeleteEntriesSet() {
		return mDeleteEntriesSet;
	}

	/**
	 * Computes delta between server database and client database.
	 * 
	 * @param contactIdListFromServer
	 *            list of IDs and Etag available on server
	 * @param contactIdListOnClient
	 *            list of contact IDs and Etag available on client
	 * @return delta between server and client DB
	 */
	public static ClientServerDelta computeClientServerDelta(Map<String, String> contactIdListFromServer, Map<String, String> contactIdListOnClient) {
		ClientServerDelta delta = new ClientServerDelta();
		// With no server map every client ID is marked deleted, with no client map every server ID
		// is new, and two null maps give an empty delta.
		if (contactIdListFromServer == null) {
			if (contactIdListOnClient != null) {
					delta.addDeleteEntries(contactIdListOnClient.keySet());
			}
		} else if (contactIdListOnClient == null) {
			if ( contactIdListFromServer != null) {
				Iterator<String> contactIdIterator = contactIdListFromServer.keySet().iterator();
				while (contactIdIterator.hasNext()) {
					delta.addNewEntry(contactIdIterator.next());
				}
			}
		} else {
			Iterator<Map.Entry<String, String>> it = contactIdListFromServer.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> contactId = it.next();
				// An ID the client does not hold is new, e.g. server {a:1,b:2,c:3} against client
				// {a:1,b:9,d:4} marks c new, b updated and d deleted.
				String eTag = contactIdListOnClient.get(contactId.getKey());
				if (eTag == null) {
					delta.addNewEntry(contactId.getKey());
					continue;
				} 
				// ETags are compared as strings; equal ETags mean no change, and the ID goes into
				// no set.
				if (!eTag.equals(contactId.getValue())) {
					delta.addUpdateEntry(contactId.getKey());
				}
				// Matched IDs are removed from the caller's client map, so whatever remains
				// afterwards has no server counterpart; the map passed in is modified, and in the
				// example it ends as {d}.
				contactIdListOnClient.remove(contactId.getKey());
			}
			Set<String> clientKeySet = contactIdListOnClient.keySet();
			Iterator<String> iterator = clientKeySet.iterator();
			while (iterator.hasNext()) {
				delta.addDeleteEntry(iterator.next());	
			}
		}
		return delta;
	}
}
