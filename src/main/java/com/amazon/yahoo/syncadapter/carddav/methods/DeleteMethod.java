package com.amazon.yahoo.syncadapter.carddav.methods;

import java.net.URI;

/**
 * The HTTP method for addressBooks. It only tells the remote server that the HTTP Method is DELETE.
 */
public class DeleteMethod extends CarddavMethod {
	private static final String METHOD = "DELETE";

	/**
	 * Method name sent on the request line.
	 */
	public String getMethod() {
		return METHOD;
	}

	/**
	 * Only the method name differs from the base; the XML Content-Type is inherited.
	 */
	public DeleteMethod() {
		super();
	}
	
	public DeleteMethod(String uri) {
		super(uri);
	}
	
	public DeleteMethod(URI uri) {
		super(uri);
	}

}
