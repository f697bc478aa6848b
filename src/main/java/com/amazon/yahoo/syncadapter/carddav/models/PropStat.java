/*
 * One D:propstat block: a status line and the properties it applies to.
 */
package com.amazon.yahoo.syncadapter.carddav.models;

import android.text.TextUtils;

import com.google.api.client.util.Key;

public class PropStat {
	@Key("D:status")
	private String status;
	@Key("D:prop")
	private Prop prop;
	
	public Prop getProp() {
		return prop;
	}
	
	public int getStatusCode() {
		int statusCode = -1;
		if (!TextUtils.isEmpty(status)) {
			// A status such as "HTTP/1.1 200 OK" splits into three parts, giving 200; "HTTP/1.1
			// 404 Not Found" splits into four, giving -1.
			String[] list = status.split(" ");
			if (list.length == 3) {
				statusCode = Integer.parseInt(list[1]);
			}
		}
		return statusCode;
	}
	
	@Override
	public String toString() {
		return "status="+status + ",prop=" + prop;
	}
}
