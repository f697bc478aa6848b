/*
 * Application subclass whose startup initializes the metrics logging helper with the application
 * context, then asks its metrics manager to set up crash detection; init must come first.
 */
package com.amazon.yahoo.syncadapter;

import android.app.Application;

import com.amazon.pim.metrics.PimMetricsLoggingHelper;

public class YahooApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PimMetricsLoggingHelper.init(getApplicationContext());
        PimMetricsLoggingHelper.getMetricsManager().setupCrashDetection();
    }
}
