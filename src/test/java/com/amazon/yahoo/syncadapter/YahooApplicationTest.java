/*
 * Checks what starting the application sets up under Robolectric. The application object must be a
 * YahooApplication, a metrics manager must exist, and the default uncaught exception handler must
 * come from CrashDetectionHelper. The test also pins the exact text of the message shown when a
 * contacts sync fails.
 */
package com.amazon.yahoo.syncadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.amazon.dcp.metrics.CrashDetectionHelper;
import com.amazon.pim.metrics.PimMetricsLoggingHelper;
import com.amazon.yahoo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YahooApplicationTest {

    @Test
    public void appStartSetsUpMetricsAndCrashDetection() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof YahooApplication);
        assertNotNull(PimMetricsLoggingHelper.getMetricsManager());
        // The handler's class name is matched by prefix, so a nested or anonymous class inside
        // CrashDetectionHelper also passes.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName()
                .startsWith(CrashDetectionHelper.class.getName()));
        assertEquals("Your Yahoo contacts could not be synced. Please check your account and try again later.",
                RuntimeEnvironment.getApplication().getString(R.string.try_contacts_sync_later_text_notification_screen));
    }
}
