/*
 * A static front end over one shared MetricsManagerImpl, plus the component, event and
 * child-counter names the PIM apps report with. init creates and initializes the manager once.
 * Each increment method fetches that manager through getMetricsManager and reports at INFO level,
 * and using any of them before init throws a RuntimeException.
 */
package com.amazon.pim.metrics;

import android.content.Context;

import java.util.Map;

public class PimMetricsLoggingHelper {

    /**
     * Aliases that let callers name a level without reaching into MetricsManager.
     */
    public static class Level {
        public static final MetricsManager.Level CRITICAL = MetricsManager.Level.CRITICAL;
        public static final MetricsManager.Level ERROR = MetricsManager.Level.ERROR;
        public static final MetricsManager.Level INFO = MetricsManager.Level.INFO;
        public static final MetricsManager.Level WARN = MetricsManager.Level.WARN;
    }

    public enum Components implements MetricsManager.Component {
        PIM_USAGE("PimUsage"),
        ACCOUNT_SETUP("AccountSetup"),
        EXCEPTION_COUNTERS("Exception_Counters");

        private String mValue;

        private Components(String value) {
            mValue = value;
        }

        @Override
        public String getString() {
            return mValue;
        }
    }

    public enum ChildCounters implements MetricsManager.ChildCounter {
        EMAIL_PERIOD_USAGE("EmailPeriodUsage"),
        CALENDAR_PERIOD_USAGE("CalendarPeriodUsage");

        private String mValue;

        private ChildCounters(String value) {
            mValue = value;
        }

        @Override
        public String getString() {
            return mValue;
        }
    }

    public enum Events implements MetricsManager.Event {
        NEW_USER("NewUser"),
        PERIOD_USAGE("PeriodUsage"),
        ACCOUNT_SETUP_STARTED("AccountSetupStarted"),
        ACCOUNT_SETUP_FAILED("AccountSetupFailed"),
        ACCOUNT_SETUP_ABANDONED("AccountSetupAbandoned"),
        BINDER_EXCEPTIONS("BinderExceptions");

        private String mValue;

        private Events(String value) {
            mValue = value;
        }

        @Override
        public String getString() {
            return mValue;
        }
    }

    /**
     * Unlike the enums, this type accepts any name: valueOf wraps any string, building a new
     * object on each call, so names need not be fixed ahead of time.
     */
    public static class AccountDomains implements MetricsManager.ChildCounter {
        private String mValue;

        private AccountDomains(String value) {
            mValue = value;
        }

        @Override
        public String getString() {
            return mValue;
        }

        public static final AccountDomains valueOf(String value) {
            return new AccountDomains(value);
        }
    }

    /**
     * Guarded by the class lock. Because init and getMetricsManager are both synchronized, a
     * manager set by init is seen by later readers on any thread.
     */
    private static MetricsManager sManager = null;

    /**
     * Call this to initialize the PimMetricsManager. This must be called
     * in order to start posting metrics to the system.
     */
    public static synchronized void init(Context context) {
        // Later calls, even with a different context, leave the first manager in place.
        if (sManager == null) {
            sManager = new MetricsManagerImpl();
            sManager.init(context);
        }
    }

    public static void incrementCounter(MetricsManager.Component component, MetricsManager.Event event) {
        // Every helper method fixes the level at INFO; to report at another level, call
        // getMetricsManager directly.
        getMetricsManager().incrementCounter(Level.INFO, component, event);
    }

    public static void incrementCounters(MetricsManager.Component component, MetricsManager.Event event,
            Map<String, Integer> eventCounters) {
        getMetricsManager().incrementCounters(Level.INFO, component, event, eventCounters);
    }

    public static void incrementCounters(MetricsManager.Component component, MetricsManager.Event event,
            MetricsManager.ChildCounter... childCounters) {
        // Goes to the varargs overload, which turns each non-null counter into a count of 1.
        getMetricsManager().incrementCounters(Level.INFO, component, event, childCounters);
    }

    public static synchronized MetricsManager getMetricsManager() {
        if (sManager == null) {
            throw new RuntimeException("Metrics Manager not intialized");
        }

        return sManager;
    }

    /**
     * All members are static, so callers never need an instance.
     */
    protected PimMetricsLoggingHelper() {
    }
}
