/*
 * Stand-in for the device's metrics service (com.amazon.dcp.metrics). The device's collector sends
 * metrics to the device's metrics service; this one reports each metric to the Android log under
 * the tag "DeviceMetrics".
 */
package com.amazon.dcp.metrics;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class CentralDeviceMetricsCollector implements MetricsCollector {
    static final String TAG = "DeviceMetrics";

    public CentralDeviceMetricsCollector(Context context) {
    }

    @Override
    public void incrementMetricCounter(MetricIdentifier identifier) {
        Log.i(TAG, "counter " + identifier);
    }

    @Override
    public void incrementMetricCounter(MetricIdentifier identifier, Map<String, Integer> childCounters) {
        Log.i(TAG, "counter " + identifier + " " + new TreeMap<String, Integer>(childCounters));
    }

    @Override
    public void recordMetricTimerEvent(MetricIdentifier identifier, String timerName, long elapsedMillis) {
        Log.i(TAG, "timer " + identifier + " " + timerName + "=" + elapsedMillis + "ms");
    }
}
