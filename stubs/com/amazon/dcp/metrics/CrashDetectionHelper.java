/*
 * Stand-in for the device's metrics service (com.amazon.dcp.metrics): crash detection. It installs
 * a default uncaught-exception handler that reports the crash to the Android log under the tag
 * "DeviceMetrics" and hands on to the handler that was there before.
 */
package com.amazon.dcp.metrics;

import android.content.Context;
import android.util.Log;

public class CrashDetectionHelper {

    public static void setUpCrashDetection(Context context, final String domain) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                Log.e(CentralDeviceMetricsCollector.TAG, "crash " + domain + " in " + thread.getName(), e);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }

    public static void incrementActivityCounter(Context context, String domain) {
        Log.i(CentralDeviceMetricsCollector.TAG, "activity " + domain);
    }
}
