package com.amazon.yahoo.syncadapter.carddav.models;

import com.google.api.client.xml.XmlNamespaceDictionary;

/**
 * Container for all the required constants to for this CarddavProvider
 */
public class CarddavConstants {
  /*
   * Expected number of contacts in an address book, used as initial capacity
   */
  public final static int AVERAGE_ADDRESS_BOOK_SIZE = 50;

  /**
   * Container for all the required namespaces
   */
  public static final class Namespace {

    /**
     * DAV String
     */
    public static final String DAV = "D";
    /**
     * DAV URI
     */
    public static final String DAV_URI = "DAV:";

    /**
     * CALENDAR SEVER String
     */
    public static final String CALENDAR_SERVER = "CS";
    /**
     * CALENDAR SEVER URI
     */
    public static final String CALENDAR_SERVER_URI = "http://calendarserver.org/ns/";

    /**
     * CARDDAV String
     */
    public static final String CARDDAV = "C";
    /**
     * CARDDAV URI
     */
    public static final String CARDDAV_URI = "urn:ietf:params:xml:ns:carddav";

    /**
     * CALDAV String
     */
    public static final String CALDAV = "E";
    /**
     * CALDAV URI
     */
    public static final String CALDAV_URI = "urn:ietf:params:xml:ns:caldav";

    /**
     * ICAL String
     */
    public static final String ICAL = "A";
    /**
     * ICAL URI
     */
    public static final String ICAL_URI = "http://apple.com/ns/ical/";

    /**
     * The Map of the namespaces to the uris
     */
    public static final XmlNamespaceDictionary MAP = new XmlNamespaceDictionary();

    static {
      MAP.set(CARDDAV, CARDDAV_URI);
      MAP.set(CALDAV, CALDAV_URI);
      MAP.set(CALENDAR_SERVER, CALENDAR_SERVER_URI);
    }

  }

  /**
   * Container for all the required tags
   */
  public static final class Tags {
    /**
     * The tags for prop
     */
    public static final String PROP = "prop";

    /**
     * The tag for propfind
     */
    public static final String PROPFIND = "propfind";

    /**
     * The tag for current-user-principal
     */
    public static final String CURRENT_USER_PRINCIPAL = "current-user-principal";

    /**
     * The tag for addressbook-home-set
     */
    public static final String ADDRESS_BOOK_HOME_SET = "addressbook-home-set";

    /**
     * The tag for href
     */
    public static final String HREF = "href";

    /**
     * The tag for resourcetype
     */
    public static final String RESOURCE_TYPE = "resourcetype";

    /**
     * The tag for getetag
     */
    public static final String GET_ETAG = "getetag";

    /**
     * The tag for getctag
     */
    public static final String GET_CTAG = "getctag";

    /**
     * The tag for addressbook-multiget
     */
    public static final String ADDRESS_BOOK_MULTIGET = "addressbook-multiget";

    /**
     * The tag for address-data
     */
    public static final String ADDRESS_DATA = "address-data";

    /**
     * The tag for If-None-Match
     */
    public static final String IF_NONE_MATCH = "IF_NONE_MATCH";

  }
}
