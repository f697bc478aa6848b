package com.amazon.kindle.search;

/**
 * Key names and flag values for unified search results. The three FLAG_LOCATION values are
 * distinct single bits (0x1, 0x2, 0x4), so each can be tested with a bitwise AND. A result flagged
 * on-device carries a DATA_ID ("did"). The other two carry none and point the client to a download
 * or to INTENT_URI. SEARCH_INTENT_URI is a full Android intent URI for the GLOBAL_SEARCH action,
 * not a key. The other strings are short keys, e.g. TITLE is "text".
 */
public class USearchManager {
    /**
     * Manager name of USSM(Unified Search Service Manager) for client.
     */
    public static final String SEARCH_APP_NAME = "UnifiedSearch";

    /**
     * results contains a valid data_id. Client should handle open the result
     * for viewing it.
     */
    public static final int FLAG_LOCATION_ON_DEVICE = 0x1;
    /**
     * results does not contain a data_id. Client should request a download/buy
     * if it supports it.
     */
    public static final int FLAG_LOCATION_QUEUED = 0x2;
    /**
     * results does not contain a data_id. Client should open the page at
     * intent_uri to get more details on this result.
     */
    public static final int FLAG_LOCATION_ERROR = 0x4;
    /**
     * SEARCH suggestion tag.
     */
    public static final String SEARCH_SUGGESTION = "term";
    /**
     * SEARCH query tag.
     */
    public static final String SEARCH_QUERY = "query";
    /**
     * SEARCH prefix tag.
     */
    public static final String SEARCH_PREFIX = "prefix";
    /**
     * search alias tag.
     */
    public static final String SEARCH_ALIAS = "alias";
    /**
     * search uiName tag.
     */
    public static final String SEARCH_ALIAS_NAME = "uiName";
    /**
     * icon tag.
     */
    public static final String ICON = "icon";
    /**
     * store tag.
     */
    public static final String STORE = "store";
    /**
     * library tag.
     */
    public static final String LIBRARY = "library";
    /**
     * web tag.
     */
    public static final String WEB = "web";
    /**
     * domain tag.
     */
    public static final String DOMAIN = "domain";
    /**
     * state tag.
     */
    public static final String STATE = "state";
    /**
     * cms_location tag.
     */
    public static final String CMS_LOCATION = "cmsloc";
    /**
     * metric prefix tag.
     */
    public static final String METRICS_PREFIX = "mprefix";
    /**
     * location tag.
     */
    public static final String LOCATION = "loc";
    /**
     * intent uri tag.
     */
    public static final String INTENT_URI = "intentUri";
    /**
     * data id tag.
     */
    public static final String DATA_ID = "did";
    /**
     * search intent uri tag.
     */
    public static final String SEARCH_INTENT_URI = "intent:#Intent;action=android.search.action.GLOBAL_SEARCH;end";
    /**
     * search limit tag.
     */
    public static final String LIMIT = "limit";
    /**
     * title tag.
     */
    public static final String TITLE = "text";
    /**
     * subtitle1 tag.
     */
    public static final String SUBTITLE1 = "stext";
    /**
     * subtitle2 tag.
     */
    public static final String SUBTITLE2 = "sstext";
    /**
     * verb tag.
     */
    public static final String VERB = "verb";
    /**
     * unit tag.
     */
    public static final String UNIT = "unit";
    /**
     * result type tag.
     */
    public static final String RESULT_TYPE = "rtype";
    /**
     * category tag.
     */
    public static final String CATEGORY = "category";
}
