/*
 * Maps one D:response element of a multistatus reply: the resource href and its propstat blocks,
 * which CompleteHttpResponse scans for an OK status before reading properties.
 */
package com.amazon.yahoo.syncadapter.carddav.models;

import com.google.api.client.util.Key;

import java.util.List;

public class CarddavResponse {
	@Key("D:href")
	private String href;
	@Key("D:propstat")
	private List<PropStat> propStats;
	
	public String getHref() {
		return href;
	}
	
	public List<PropStat> getPropStats() {
		return propStats;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("href=" + href + "\n[");
		for( PropStat p : propStats) {
			sb.append("propStat=" + p + ",");
		}
		sb.append("]");
		return sb.toString();
	}
}
