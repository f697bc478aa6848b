/*
 * Wraps a property whose only content is a D:href element, such as current-user-principal.
 */
package com.amazon.yahoo.syncadapter.carddav.models;

import com.google.api.client.util.Key;

public class SingleEntityTag {
	@Key("D:href")
	private String href;
	
	public String getHref() {
		return href;
	}
	
	@Override
	public String toString() {
		return href;
	}
}
