/*
 * Checks the metrics helper and its manager against what reaches the log under the DeviceMetrics
 * tag: counters as one line each with the path PIMApps/Component/Event plus any child counts,
 * timers only when a started timer is stopped. The helper keeps its manager in a static sManager
 * field, cleared before each test, so every test must call init again and the uninitialised path
 * can be exercised.
 */
package com.amazon.pim.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amazon.pim.metrics.PimMetricsLoggingHelper.ChildCounters;
import com.amazon.pim.metrics.PimMetricsLoggingHelper.Components;
import com.amazon.pim.metrics.PimMetricsLoggingHelper.Events;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MetricsManagerTest {

    @Before
    public void forgetTheManager() throws Exception {
        Field manager = PimMetricsLoggingHelper.class.getDeclaredField("sManager");
        manager.setAccessible(true);
        manager.set(null, null);
        ShadowLog.clear();
    }

    /** What the device's metrics collector was given. */
    private static List<String> reported() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DeviceMetrics")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void useBeforeInitThrows() {
        try {
            PimMetricsLoggingHelper.getMetricsManager();
            fail("the helper is not initialized");
        } catch (RuntimeException expected) {
        }
        try {
            new MetricsManagerImpl().startTimer("t");
            fail("the manager is not initialized");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void countersReachTheCollector() {
        PimMetricsLoggingHelper.init(RuntimeEnvironment.getApplication());

        PimMetricsLoggingHelper.incrementCounter(Components.PIM_USAGE, Events.NEW_USER);
        // The null child counter adds nothing, while the named child and the account domain each
        // count 1, giving {EmailPeriodUsage=1, yahoo.com=1}.
        PimMetricsLoggingHelper.incrementCounters(Components.PIM_USAGE, Events.PERIOD_USAGE,
                ChildCounters.EMAIL_PERIOD_USAGE, null, PimMetricsLoggingHelper.AccountDomains.valueOf("yahoo.com"));
        // A map supplies child names with their own counts, here Timeout with 3 in a single call.
        PimMetricsLoggingHelper.incrementCounters(Components.ACCOUNT_SETUP, Events.ACCOUNT_SETUP_FAILED,
                Collections.singletonMap("Timeout", 3));

        assertEquals(List.of("counter INFO PIMApps/PimUsage/NewUser",
                "counter INFO PIMApps/PimUsage/PeriodUsage {EmailPeriodUsage=1, yahoo.com=1}",
                "counter INFO PIMApps/AccountSetup/AccountSetupFailed {Timeout=3}"), reported());
    }

    @Test
    public void timersReportOnlyAStartedStop() {
        PimMetricsLoggingHelper.init(RuntimeEnvironment.getApplication());
        MetricsManager manager = PimMetricsLoggingHelper.getMetricsManager();

        manager.startTimer("sync");
        // Trace: the first stop reports the running timer and ends it, the second finds none and
        // reports nothing; stopTimerIfExists on a never-started or a cancelled timer also reports
        // nothing, so exactly one line remains.
        manager.stopTimer(MetricsManager.Level.WARN, "Sync", "Contacts", "sync");
        manager.stopTimer(MetricsManager.Level.WARN, "Sync", "Contacts", "sync");
        manager.stopTimerIfExists(MetricsManager.Level.INFO, "Sync", "Contacts", "never");
        manager.startTimer("cancelled");
        manager.cancelTimer("cancelled");
        manager.stopTimerIfExists(MetricsManager.Level.INFO, "Sync", "Contacts", "cancelled");

        assertEquals(1, reported().size());
        // The elapsed time is only checked to be a whole number of milliseconds, since it varies
        // from run to run.
        assertTrue(reported().get(0), reported().get(0).matches("timer WARN PIMApps/Sync/Contacts timer=\\d+ms"));
    }
}
