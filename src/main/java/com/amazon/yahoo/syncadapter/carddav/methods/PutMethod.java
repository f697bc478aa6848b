package com.amazon.yahoo.syncadapter.carddav.methods;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * The HTTP method for addressBooks. It only tells the remote server that the HTTP Method is PUT.
 */
public class PutMethod extends CarddavMethod {
	private static final String METHOD = "PUT";
	private static final String HEADER_IF_NONE_MATCH = "If-None-Match";
	/**
	 * Both conditional headers get the same comma-joined value from getTags.
	 */
	private static final String HEADER_IF_MATCH = "If-Match";
	/**
	 * The Content-Type needed for vcard requests
	 */
	private static final String CONTENT_TYPE = "text/vcard";
	/**
	 * A list of ETag tags. An If-None-Match condition can be conditional to a certain ETag
	 */
	private List<String> mTags;
	/**
	 * Wildcard tag matching any entity tag
	 */
	public static final String ALL_TAGS = "*";
	/**
	 * Remember which conditions were requested so later tag changes can rewrite those headers.
	 */
	private boolean mIfNoneMatch;
	private boolean mIfMatch;

	public String getMethod() {
		return METHOD;
	}

	public PutMethod() {
		super();
		init();
	}

	public PutMethod(String uri) {
		super(uri);
		init();
	}

	public PutMethod(URI uri) {
		super(uri);
		init();
	}

	/**
	 * Runs after the base constructor, so setHeader replaces text/xml with text/vcard; running it
	 * earlier would leave text/xml.
	 */
	private void init() {
		super.setHeader(HEADER_CONTENT_TYPE, CONTENT_TYPE);
	}

	/**
	 * false neither clears the flag nor removes a header already set. Called before any tag is
	 * added, the header value is empty until a tag arrives.
	 */
	public void setIfNoneMatch(boolean set) {
		if (set) {
			mIfNoneMatch = true;
			// add the header
			super.setHeader(HEADER_IF_NONE_MATCH, getTags());
		}
	}

	public void setIfMatch(boolean set) {
		if (set) {
			mIfMatch = true;
			// add the header
			super.setHeader(HEADER_IF_MATCH, getTags());
		}
	}

	/**
	 * Joins tags as given, without adding quotes, e.g. ["a", "b"] gives "a, b". Returns "" when no
	 * tags were ever added.
	 */
	private String getTags() {
		String result = "";
		if (mTags == null) {
			// no tags set
			result = "";
		} else {
			// there are some etags add them to the value
			StringBuilder output = new StringBuilder();
			boolean first = true;
			for (String tag : mTags) {
				// if not the first entry add the comma seperator
				if (!first) {
					output.append(", ");
				}
				output.append(tag);
				first = false;
			}
			result = output.toString();
		}
		return result;
	}

	/**
	 * Appends to the existing tags rather than replacing them; null is ignored.
	 */
	public void setTags(List<String> tags) {
		// set if not null
		if (tags != null) {
			// init if required
			if (mTags == null) {
				mTags = new ArrayList<String>();
			}
			// add
			mTags.addAll(tags);
			// add required headers if if-none-match was called before
			updateHeaderForTags();
		}
	}

	/**
	 * Rebuilds each requested header from the full tag list, so the newest value replaces the
	 * older one.
	 */
	private void updateHeaderForTags() {
		if (mIfNoneMatch) {
			// add the header
			super.setHeader(HEADER_IF_NONE_MATCH, getTags());
		}
		if (mIfMatch) {
			// add the header
			super.setHeader(HEADER_IF_MATCH, getTags());
		}
	}

	public void addTag(String tag) {
		// add if not null
		if (tag != null) {
			// init if required
			if (mTags == null) {
				mTags = new ArrayList<String>();
			}
			// add
			mTags.add(tag);
			// add required headers if if-none-match was called before
			updateHeaderForTags();
		}
	}
}
