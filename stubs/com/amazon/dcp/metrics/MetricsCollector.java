/*
 * Stand-in for the device's metrics service (com.amazon.dcp.metrics): the collector interface.
 */
package com.amazon.dcp.metrics;

import java.util.Map;

public interface MetricsCollector {
    void incrementMetricCounter(MetricIdentifier identifier);

    void incrementMetricCounter(MetricIdentifier identifier, Map<String, Integer> childCounters);

    void recordMetricTimerEvent(MetricIdentifier identifier, String timerName, long elapsedMillis);
}
