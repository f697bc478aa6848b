/*
 * Reports PIM app metrics to a device metrics collector under the "PIMApps" domain: plain
 * counters, counters with child counts, and elapsed-time timers. init must run first, because it
 * creates the collector and the maps; most methods check for the collector through
 * verifyInitialized and throw IllegalStateException without it. Each timer start stays in a map
 * keyed by id until a stop or cancel removes it. Collector failures are caught as RuntimeException
 * and logged, so a failed report does not reach callers.
 */
package com.amazon.pim.metrics;

import android.content.Context;
import android.util.Log;

import com.amazon.dcp.metrics.CentralDeviceMetricsCollector;
import com.amazon.dcp.metrics.CrashDetectionHelper;
import com.amazon.dcp.metrics.MetricIdentifier;
import com.amazon.dcp.metrics.MetricsCollector;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MetricsManagerImpl implements MetricsManager {

    /**
     * The domain used when reporting metrics
     */
    private static final String DOMAIN = "PIMApps";

    /**
     * The name used when recording timer events
     */
    private static final String TIMER_NAME = "timer";

    /**
     * Uses the interface's simple name, so log lines are tagged "MetricsManager".
     */
    private static final String TAG = MetricsManager.class.getSimpleName();
    private Map<String, Long> mStartTimes;
    private Context mContext;
    private MetricsCollector mCollector;
    private Map<String, Integer> mChildCounters;

    @Override
    public void init(Context context) {
        mContext = context;
        mCollector = new CentralDeviceMetricsCollector(context);
        // Wrapped so that puts and removes on the timer map from different threads are serialized.
        mStartTimes = Collections.synchronizedMap(new HashMap<String, Long>());
        // A scratch map reused by the varargs incrementCounters, which locks on it for every use.
        mChildCounters = new HashMap<String, Integer>();
    }

    @Override
    public void setupCrashDetection() {
        // Neither crash-detection method checks initialization; both rely on the context stored by
        // init.
        CrashDetectionHelper.setUpCrashDetection(mContext, DOMAIN);
    }

    @Override
    public void incrementActivityCounter() {
        CrashDetectionHelper.incrementActivityCounter(mContext, DOMAIN);
    }

    @Override
    public void incrementCounter(Level level, Component component, Event event) {
        verifyInitialized();
        try {
            mCollector.incrementMetricCounter(new MetricIdentifier(
                    level.getLevel(),
                    DOMAIN,
                    component.getString(),
                    event.getString()));
        } catch (RuntimeException e) {
            Log.w(TAG, "Exception encountered while trying to report metrics", e);
        }
    }

    @Override
    public void incrementCounters(Level level, Component component,
            Event event, MetricsManager.ChildCounter... extraCounters) {
        synchronized (mChildCounters) {
            // The map is cleared and refilled under the lock because every call shares this one
            // map. The delegate call stays inside the lock, so another thread cannot change the
            // map mid-report.
            mChildCounters.clear();
            for (ChildCounter counter : extraCounters) {
                if (counter != null) {
                    // Each counter counts 1 and null entries are skipped. A name given twice still
                    // maps to 1, so (A, null, A) yields {A=1}.
                    mChildCounters.put(counter.getString(), 1);
                }
            }
            incrementCounters(level, component, event, mChildCounters);
        }
    }

    @Override
    public void incrementCounters(Level level, Component component,
            Event event, Map<String, Integer> extraCounters) {
        verifyInitialized();
        try {
            mCollector.incrementMetricCounter(new MetricIdentifier(
                    level.getLevel(),
                    DOMAIN,
                    component.getString(),
                    event.getString()), extraCounters);
        } catch (RuntimeException e) {
            Log.w(TAG, "Exception encountered while trying to report metrics", e);
        }
    }

    @Override
    public void startTimer(String timerId) {
        verifyInitialized();
        // A second start with the same id overwrites the first, so the stop measures from the
        // latest start.
        mStartTimes.put(timerId, System.currentTimeMillis());
    }

    @Override
    public void stopTimer(Level level, String component, String event, String timerId) {
        stopTimer(level, component, event, timerId, true);
    }

    @Override
    public void stopTimerIfExists(Level level, String component, String event, String timerId) {
        stopTimer(level, component, event, timerId, false);
    }

    private void stopTimer(Level level, String component, String event, String timerId, boolean warning) {
        verifyInitialized();
        // Removing the entry rather than reading it means each start is reported at most once; a
        // repeated stop finds null.
        Long start = mStartTimes.remove(timerId);

        if (start == null) {
            if (warning) {
                Log.w(TAG, "Timer not started for " + timerId);
            }
        } else {
            // Wall-clock milliseconds: for example, a start at 1000 and a stop at 1250 give 250.
            long elapsed = System.currentTimeMillis() - start;

            try {
                mCollector.recordMetricTimerEvent(new MetricIdentifier(level.getLevel(), DOMAIN, component, event), TIMER_NAME, elapsed);
            } catch (RuntimeException e) {
                Log.w(TAG, "Exception encountered while trying to report metrics", e);
            }
        }
    }

    @Override
    public void cancelTimer(String timerId) {
        verifyInitialized();
        mStartTimes.remove(timerId);
    }

    private void verifyInitialized() {
        // Only the collector is checked, because init sets it together with the maps.
        if (mCollector == null) {
            throw new IllegalStateException("MetricsManager not initialized");
        }
    }
}
