package com.amazon.perfmetrics;

public class CalendarPerfMetricsHelper extends PerfMerticsHelper {
    private static String COMPONENTNAME = "com.android.calendar";
    private static int COMPONENTID = 0x79;

    private CalendarPerfMetricsHelper() {
        super();
    }

    public static PerfMerticsHelper getInstance() {
        if (instance == null) {
            synchronized (PerfMerticsHelper.class) {
                if (instance == null) {
                    instance = new CalendarPerfMetricsHelper();
                }
            }
            // Writes this class's id and name onto the instance's protected fields. ensureTLogger
            // then opens the logger under "com.android.calendar".
            instance.COMPONENTID = COMPONENTID;
            instance.COMPONENTNAME = COMPONENTNAME;
        }
        return instance;
    }
    
    public static String CALENDAR_APPLICATION_LAUNCH = "LaunchCalendar";
    public static String OPEN_CALENDAR_DEATIL = "openCalendarDetail";
}
