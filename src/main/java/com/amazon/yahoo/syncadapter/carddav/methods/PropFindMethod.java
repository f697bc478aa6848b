package com.amazon.yahoo.syncadapter.carddav.methods;

import java.net.URI;

/**
 * The HTTP method for addressBooks. It only tells the remote server that the HTTP Method is PROPFIND.
 * It also supports various values for depth header
 */
public class PropFindMethod extends CarddavMethod {
	public static final String METHOD = "PROPFIND";
	/**
	 * Header name for the Depth value set by setDepth.
	 */
	private static final String HEADER_DEPTH = "Depth";
	
	/**
	 * Definitions for the various supported depth values of this method
	 * 0: only the current resource
	 * 1: the current resource and its children
	 * 2: infinity
	 * 3: 1 without root
	 * 4: infinity without root
	 */
	public enum Depth {
		/**
		 * Each constant's string is the exact Depth header value, e.g. OneWithNoRoot sends
		 * "1,noroot".
		 */
		Zero ("0"),
		One ("1"),
		Infinity ("infinity"),
		OneWithNoRoot ("1,noroot"),
		InfinityWithNoRoot ("infinity,noroot");
		
		private final String value;
		
		Depth(String value) {
			this.value = value;
		}
		
		/**
		 * Returns the header value rather than the constant name, which setDepth relies on.
		 */
		@Override
		public String toString() {
			return this.value;
		}
	}

	public String getMethod() {
		return METHOD;
	}

	public PropFindMethod() {
		super();
	}
	
	public PropFindMethod(String uri) {
		super(uri);
	}
	
	public PropFindMethod(URI uri) {
		super(uri);
	}
	
	/**
	 * Replaces any earlier Depth header. A null depth throws NullPointerException.
	 */
	public void setDepth(Depth depth) {
		super.setHeader(HEADER_DEPTH, depth.toString());
	}

}
