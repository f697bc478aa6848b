package com.amazon.yahoo.syncadapter.carddav.methods;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * As base method for every HTTP request to the Carddav server it takes care of the Content-Type Header and the URI
 */
public abstract class CarddavMethod extends HttpEntityEnclosingRequestBase {

  /**
   * Header name shared with subclasses so they can replace the Content-Type set here.
   */
  public static final String HEADER_CONTENT_TYPE = "Content-Type";
  /**
   * Content-Type header sent with the requests
   */
  private static final String CONTENT_TYPE = "text/xml; charset=utf-8";

  /**
   * Every constructor chain ends here, so each request starts with an XML Content-Type.
   */
  protected CarddavMethod() {
    super();
    super.setHeader(HEADER_CONTENT_TYPE, CONTENT_TYPE);
  }

  /**
   * URI.create throws IllegalArgumentException for a malformed string.
   */
  protected CarddavMethod(String uri) {
    this(URI.create(uri));
  }

  /**
   * Calls this() first so the Content-Type header is set before the URI.
   */
  protected CarddavMethod(URI uri) {
    this();
    super.setURI(uri);
  }

}
