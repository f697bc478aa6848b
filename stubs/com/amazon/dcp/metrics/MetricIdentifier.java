/*
 * Stand-in for the device's metrics service (com.amazon.dcp.metrics), which is part of the device
 * and not served by any registry. It only carries what the callers pass in.
 */
package com.amazon.dcp.metrics;

/**
 * Names one metric: its level, domain, component and event.
 */
public class MetricIdentifier {
    public enum Level { CRITICAL, ERROR, INFO, WARN }

    private final Level mLevel;
    private final String mDomain;
    private final String mComponent;
    private final String mEvent;

    public MetricIdentifier(Level level, String domain, String component, String event) {
        mLevel = level;
        mDomain = domain;
        mComponent = component;
        mEvent = event;
    }

    @Override
    public String toString() {
        return mLevel + " " + mDomain + "/" + mComponent + "/" + mEvent;
    }
}
