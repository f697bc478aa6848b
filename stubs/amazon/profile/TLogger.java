/*
 * Stand-in for the device's trace logger (amazon.profile), which is part of the device and not
 * served by any registry. It hands out a new trace id per label and writes each event to the
 * Android log under the tag "TLogger".
 */
package amazon.profile;

import android.util.Log;

public class TLogger {
    static final String TAG = "TLogger";

    private final String mComponent;
    private int mNextTraceId = 1;
    private boolean mLogEnabled;

    TLogger(String component) {
        mComponent = component;
    }

    public TLogger enableLog(boolean enable) {
        mLogEnabled = enable;
        return this;
    }

    public TLogger enableTrapz(boolean enable) {
        return this;
    }

    public synchronized int getTraceId(String label, String labelA, String labelB) {
        int id = mNextTraceId++;
        log("trace " + id + " " + label + " (" + labelA + ", " + labelB + ")");
        return id;
    }

    /** Logs a low-priority event. */
    public void l(int traceId, int a, int b) {
        log("low " + traceId + " " + a + " " + b);
    }

    /** Logs a high-priority event. */
    public void h(int traceId, int a, int b) {
        log("high " + traceId + " " + a + " " + b);
    }

    private void log(String event) {
        if (mLogEnabled) {
            Log.i(TAG, mComponent + " " + event);
        }
    }
}
