/*
 * Supplies one shared PerfMerticsHelper tagged with the e-mail component name, along with the
 * metric labels and attribute codes its callers use. getInstance builds the helper once with
 * double-checked locking; all logging then goes through the inherited methods.
 */
package com.amazon.perfmetrics;

public class EmailPerfMetricsHelper extends PerfMerticsHelper {
    private static String COMPONENTNAME = "com.android.email";
    private static int COMPONENTID = 0x79;

    private EmailPerfMetricsHelper() {
        super();
    }

    /**
     * Lazily creates the e-mail helper's instance under a lock on PerfMerticsHelper.class.
     */
    public static PerfMerticsHelper getInstance() {
        // instance is the base class's protected static field, since this class declares none of
        // its own. The second check under the lock keeps two racing threads from both building a
        // helper.
        if (instance == null) {
            synchronized (PerfMerticsHelper.class) {
                if (instance == null) {
                    // The component fields are set before the instance is published, so no caller
                    // logs before them: ensureTLogger reads COMPONENTNAME once.
                    PerfMerticsHelper helper = new EmailPerfMetricsHelper();
                    // On the left are the new object's protected fields; on the right are this
                    // class's private statics, which shadow those fields by name inside this
                    // class.
                    helper.COMPONENTID = COMPONENTID;
                    helper.COMPONENTNAME = COMPONENTNAME;
                    instance = helper;
                }
            }
        }
        return instance;
    }

    public static String OPEN_MESSAGE_METRIC = "openMessage";
    public static int MESSAGE_TEXT_ATTR = 0;
    public static int MESSAGE_HTML_ATTR = 1;

    public static String COMPOSE_MESSAGE_METRIC = "composeMessage";
    public static int COMPOSE_DEFAULT_ATTR = 0;
    public static int COMPOSE_DRAFT_ATTR = 1;
    public static int COMPOSE_REPLY_ATTR = 2;
    public static int COMPOSE_REPLY_ALL_ATTR = 3;
    public static int COMPOSE_FORWARD_ATTR = 4;

    public static String DELETE_MESSAGE_METRIC = "deleteMessage";
    public static String EMAIL_APPLICATION_LAUNCH = "LaunchEmail";
    public static String QUICK_CONTACT_DETAIL_LAUNCH = "QuickContactDetailLaunch";
    public static String MESSAGE_LIST_LOAD_METRIC = "messageListLoad";

}
