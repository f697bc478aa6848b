package com.amazon.yahoo.syncadapter;

import com.amazon.yahoo.BuildConfig;

/**
 * Sync adapter related constants. 
 */
public class Constants {	
    
	/**
	 * Account type matching the type id specified in the authenticator.xml.
	 */
	public static final String ACCOUNT_TYPE = "com.amazon.pim.yahoo";

	/**
	 * Tag for logging
	 */
	public static final String LOG_TAG = "YahooSync";
	
	/**
	 * Flag to drive debug logging
	 */
	public static final boolean DEBUG = BuildConfig.DEBUG;	
	
	 /**
	  * Root collection URL property name  
	  */
    public static final String ROOT_COLLECTION_URL = "root_collection_url";
    
    /**
     * User description property name.
     */
    public static final String PRINCIPAL_URL = "principal_url";

    /**
     * Session token property name
     */
    public static final String SESSION_TOKEN = "token";
    
    /**
     * Session cookies property name
     */
    public static final String SESSION_COOKIES = "cookies";
    
    /**
     *  Key prefix to store sync revision for each collection
     */
    public static final String SYNC_REV_KEY = "sync_rev";
    
    /** 
     * Interval at which contacts are sync'd with server.
     */
    public static final int CONTACTS_SYNC_INTERVAL = (30 * Constants.SECONDS_PER_MINUTE);
    
    /**
     * Number of seconds in a minute, used for calculating CONTACTS_SYNC_INTERVAL.
     */
    private static final int SECONDS_PER_MINUTE = 60;
    
    /* Yahoo DNS aliases for Carddav service */
    public static final String YAHOO_CARDDAV_URL = "https://carddav.address.yahoo.com";

    /* System property that points the CardDAV sync at another server instead of YAHOO_CARDDAV_URL */
    public static final String CARDDAV_URL_PROPERTY = "yahoo.carddav.url";
    
    /**
     *  Default CardDav User Agent
     */
    public static final String USER_AGENT = "Android 4.0.3";
}
