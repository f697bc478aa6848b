/*
 * Checks that the performance-metrics helpers write their events to the log under the TLogger tag:
 * one trace line the first time a label is seen, then low and high lines that reuse its trace id.
 * Both helper classes keep a static instance field, which the @Before step clears by reflection so
 * no test sees a singleton left by another.
 */
package com.amazon.perfmetrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PerfMetricsHelperTest {

    @Before
    public void forgetTheInstance() throws Exception {
        for (Class<?> helper : new Class<?>[] {PerfMerticsHelper.class, CalendarPerfMetricsHelper.class}) {
            Field instance = helper.getDeclaredField("instance");
            instance.setAccessible(true);
            // Setting the static field to null makes the next getInstance build a new helper.
            instance.set(null, null);
        }
        // Clearing the log keeps lines from earlier tests from shifting the list indexes asserted
        // below.
        ShadowLog.clear();
    }

    private static List<String> logged() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TLogger")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void emailEventsReachTheLoggerWithOneTraceIdPerLabel() {
        PerfMerticsHelper helper = EmailPerfMetricsHelper.getInstance();
        assertTrue(helper instanceof EmailPerfMetricsHelper);

        helper.logStartEventLow(EmailPerfMetricsHelper.OPEN_MESSAGE_METRIC);
        helper.logStartEventHigh(EmailPerfMetricsHelper.OPEN_MESSAGE_METRIC, 1, 2);
        helper.logEndEventLow(EmailPerfMetricsHelper.OPEN_MESSAGE_METRIC);
        // Four calls give six lines: the first event for openMessage-start and for openMessage-end
        // each adds a trace line, and every event adds its own low or high line.
        helper.logEndEventHigh(EmailPerfMetricsHelper.OPEN_MESSAGE_METRIC, EmailPerfMetricsHelper.MESSAGE_HTML_ATTR, 0);

        List<String> log = logged();
        assertEquals(6, log.size());
        int start = helper.getTraceId("openMessage-start");
        int end = helper.getTraceId("openMessage-end");
        // The start and end labels get distinct trace ids, so the two halves can be told apart in
        // the log.
        assertTrue(start != end);
        assertTrue(log.get(0).matches("com.android.email trace " + start + " openMessage-start .*"));
        // Low events log -1 for both numbers; high events log the two ints passed, so
        // MESSAGE_HTML_ATTR with 0 appears below as 1 0.
        assertEquals("com.android.email low " + start + " -1 -1", log.get(1));
        assertEquals("com.android.email high " + start + " 1 2", log.get(2));
        assertTrue(log.get(3).matches("com.android.email trace " + end + " openMessage-end .*"));
        assertEquals("com.android.email low " + end + " -1 -1", log.get(4));
        assertEquals("com.android.email high " + end + " 1 0", log.get(5));
    }

    @Test
    public void calendarEventsLogUnderTheCalendarComponentAfterTheEmailHelper() {
        // The email helper is created first; the calendar getInstance must still return its own
        // class and log under the calendar component.
        EmailPerfMetricsHelper.getInstance();
        PerfMerticsHelper helper = CalendarPerfMetricsHelper.getInstance();

        helper.logStartEventHigh(CalendarPerfMetricsHelper.CALENDAR_APPLICATION_LAUNCH);

        assertTrue(helper instanceof CalendarPerfMetricsHelper);
        // Index 1 because entry 0 is the trace line logged for LaunchCalendar-start.
        assertEquals("com.android.calendar high " + helper.getTraceId("LaunchCalendar-start") + " -1 -1",
                logged().get(1));
    }
}
