/*
 * Writes start and end trace events to a TLogger, turning each label into an integer trace id that
 * is fetched once and cached. Every log method first calls ensureTLogger, which creates the logger
 * and the id map on first use. It then appends "-start" or "-end" to the label, so the two ends of
 * an event get separate ids. Subclasses set COMPONENTNAME before the first log call, because that
 * name picks the logger.
 */
package com.amazon.perfmetrics;

import amazon.profile.TLogger;
import amazon.profile.TLoggerFactory;

import java.util.HashMap;

public class PerfMerticsHelper {
    /**
     * Passed for both attributes by the one-argument log methods.
     */
    public static final int NULL_ATTR = -1;

    private static String DEFAULT_LABELA = "labelA";
    private static String DEFAULT_LABELB = "labelB";
    protected TLogger logger = null;
    HashMap<String, Integer> traceIds = null;
    protected String COMPONENTNAME = "DEFAULT_COMPONENTNAME";
    protected int COMPONENTID = 1;

    protected static volatile PerfMerticsHelper instance;

    // Constants
    private static final String ON_START_SUFFIX = "-start";
    private static final String ON_END_SUFFIX = "-end";

    protected PerfMerticsHelper() {
    }

    public void logStartEventLow(String label) {
        logStartEventLow(label, NULL_ATTR, NULL_ATTR);
    }

    public void logStartEventLow(String label, int labelA, int labelB) {
        ensureTLogger();
        if (logger != null) {
            // For example, "openMessage" becomes the key "openMessage-start", which is distinct
            // from "openMessage-end".
            label += ON_START_SUFFIX;
            int traceId = getTraceId(label);
            logger.l(traceId, labelA, labelB);
        }
    }

    public void logStartEventHigh(String label) {
        logStartEventHigh(label, NULL_ATTR, NULL_ATTR);
    }

    public void logStartEventHigh(String label, int labelA, int labelB) {
        ensureTLogger();
        if (logger != null) {
            label += ON_START_SUFFIX;
            int traceId = getTraceId(label);
            // The same as the low variant, except that it calls h rather than l on the logger.
            logger.h(traceId, labelA, labelB);
        }
    }

    public void logEndEventLow(String label) {
        logEndEventLow(label, NULL_ATTR, NULL_ATTR);
    }

    public void logEndEventLow(String label, int labelA, int labelB) {
        ensureTLogger();
        if (logger != null) {
            label += ON_END_SUFFIX;
            int traceId = getTraceId(label);
            logger.l(traceId, labelA, labelB);
        }
    }

    public void logEndEventHigh(String label) {
        logEndEventHigh(label, NULL_ATTR, NULL_ATTR);
    }

    public void logEndEventHigh(String label, int labelA, int labelB) {
        ensureTLogger();
        if (logger != null) {
            label += ON_END_SUFFIX;
            int traceId = getTraceId(label);
            logger.h(traceId, labelA, labelB);
        }
    }

    /**
     * If there is already a trace-id associated with the label, return that trace-id. Else creates
     * a new trace-id, adds it to the trace-id map, and returns the newly created trace-id.
     * @param label used as the map key and as the trace name for the TLogger call
     * @return trace-id for the label
     */
    public int getTraceId(String label) {
        // Precondition: logger and traceIds must be non-null, as they are once ensureTLogger has
        // run.
        int traceId;
        if (traceIds.containsKey(label)) {
            traceId = traceIds.get(label);
        } else {
            // The logger is asked only the first time a label is seen, together with the two
            // default label strings; later calls reuse the cached id.
            traceId = logger.getTraceId(label, DEFAULT_LABELA, DEFAULT_LABELB);
            traceIds.put(label, traceId);
        }

        return traceId;
    }

    protected void ensureTLogger() {
        if (logger == null) {
            // Built once. COMPONENTNAME is read only here, so changing it after the first log call
            // does not change this helper's logger.
            logger = TLoggerFactory.getLogger(COMPONENTNAME).enableLog(true).enableTrapz(true);
        }
        if (traceIds == null) {
            traceIds = new HashMap<String, Integer>();
        }
    }
}
