/*
 * Sends the HTTP REPORT method, inheriting the XML Content-Type header and URI setup from
 * CarddavMethod.
 */
package com.amazon.yahoo.syncadapter.carddav.methods;

import java.net.URI;

public class ReportMethod extends CarddavMethod {
	public static final String METHOD = "REPORT";

	public String getMethod() {
		return METHOD;
	}

	public ReportMethod() {
		super();
	}

	public ReportMethod(String uri) {
		super(uri);
	}

	public ReportMethod(URI uri) {
		super(uri);
	}
}
