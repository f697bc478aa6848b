package com.amazon.perfmetrics;

public class CalendarPerfMetricsHelper extends PerfMerticsHelper {
    private static String COMPONENTNAME = "com.android.calendar";
    private static int COMPONENTID = 0x79;
    /** The calendar's own instance, apart from the e-mail helper's. */
    private static volatile PerfMerticsHelper instance;

    private CalendarPerfMetricsHelper() {
        super();
    }

    public static PerfMerticsHelper getInstance() {
        if (instance == null) {
            synchronized (PerfMerticsHelper.class) {
                if (instance == null) {
                    // Writes this class's id and name onto the instance's protected fields before it
                    // is published. ensureTLogger then opens the logger under "com.android.calendar".
                    PerfMerticsHelper helper = new CalendarPerfMetricsHelper();
                    helper.COMPONENTID = COMPONENTID;
                    helper.COMPONENTNAME = COMPONENTNAME;
                    instance = helper;
                }
            }
        }
        return instance;
    }
    
    public static String CALENDAR_APPLICATION_LAUNCH = "LaunchCalendar";
    public static String OPEN_CALENDAR_DEATIL = "openCalendarDetail";
}
