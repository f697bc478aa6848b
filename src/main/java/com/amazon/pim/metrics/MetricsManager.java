package com.amazon.pim.metrics;

import android.content.Context;

import com.amazon.dcp.metrics.MetricIdentifier;

import java.util.Map;

/**
 * This class defines the standard set of interface methods that a class that
 * implements metrics reporting should support for PIM Apps
 */
public interface MetricsManager {

    /**
     * Metrics levels that can be used
     */
    public static enum Level {
        /**
         * Each constant wraps the collector level of the same name, and getLevel is what gets
         * reported.
         */
        CRITICAL(MetricIdentifier.Level.CRITICAL),
        ERROR(MetricIdentifier.Level.ERROR),
        INFO(MetricIdentifier.Level.INFO),
        WARN(MetricIdentifier.Level.WARN);

        private MetricIdentifier.Level level;

        Level(MetricIdentifier.Level level) {
            this.level = level;
        }

        public MetricIdentifier.Level getLevel() {
            return this.level;
        }

        /**
         * Reverse lookup from a collector level to the wrapping constant. This overloads the
         * enum's built-in valueOf(String). Returns null when no constant matches, including for a
         * null argument.
         */
        public static Level valueOf(MetricIdentifier.Level level) {
            Level ret = null;
            for (Level l : Level.values()) {
                if (l.getLevel().equals(level)) {
                    ret = l;
                    break;
                }
            }
            return ret;
        }
    }

    /**
     * Initialize the metrics manager
     *
     * @param context Android context
     */
    void init(Context context);

    /**
     * Do whatever is needed to enable crash detection for the application
     */
    void setupCrashDetection();

    /**
     * Increment an activity counter for crash detection.
     */
    void incrementActivityCounter();

    /**
     * Increment a metrics counter
     *
     * @param level     the reporting level
     * @param component metric component
     * @param event     metric event or action
     */
    void incrementCounter(Level level, Component component, Event event);

    /**
     * Increment an event counter with subcounters
     *
     * @param level         the reporting level
     * @param component     metric component
     * @param event         metric event or action
     * @param extraCounters counters associated with event
     */
    void incrementCounters(Level level, Component component, Event event, ChildCounter... extraCounters);

    /**
     * Increment an event counter with subcounters
     *
     * @param level         the reporting level
     * @param component     metric component
     * @param event         metric event or action
     * @param extraCounters counters associated with event
     */
    void incrementCounters(Level level, Component component, Event event, Map<String, Integer> extraCounters);

    /**
     * Mark the time an event started
     *
     * @param timerId unique identifier for this timer
     */
    void startTimer(String timerId);

    /**
     * Report the time between this call and the most recent startTimer with the
     * same ID. If startTimer was not called for this ID, a warning is logged
     * and nothing is reported.
     *
     * @param level     the reporting level
     * @param component metric component
     * @param event     metric event or action
     * @param timerId   unique identifier for this timer
     */
    void stopTimer(Level level, String component, String event, String timerId);

    /**
     * Same as stopTimer except it doesn't emit a warning if no start time is
     * found. This is useful when the timer event might end on several different
     * paths.
     */
    void stopTimerIfExists(Level level, String component, String event, String timerId);

    /**
     * Delete the timer identified by timerId, if it exists.
     *
     * @param timerId unique identifier for this timer
     */
    void cancelTimer(String timerId);

    /**
     * Component Interface, developer of a new component needs to implement this
     * class in order to support the event with this metrics Manager interface.
     */
    interface Component {
        /**
         * The returned string is sent as the component name of the metric identifier, so it should
         * stay stable across releases for reports to line up.
         */
        public String getString();
    }

    /**
     * Event Interface, developer of a new event needs to implement this class
     * in order to support the event with metrics manager.
     */
    interface Event {
        /**
         * The returned string is sent as the event name of the metric identifier.
         */
        public String getString();
    }

    /**
     * ChildCounter Interface, developer of a new childCounter needs to implement
     * this interface in order to count smaller pieces of the main counter.
     */
    interface ChildCounter {
        /**
         * The returned string becomes a key in the child-counter map, counted once per call. Two
         * counters returning the same string merge into one key.
         */
        public String getString();
    }
}
