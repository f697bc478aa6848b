/*
 * Gives the sync framework one YahooContactsSyncAdapter shared across the process: onCreate builds
 * it once under a lock, and onBind returns its binder.
 */
package com.amazon.yahoo.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class YahooContactsSyncService extends Service {
    private static YahooContactsSyncAdapter sSyncAdapter = null;
    private static final Object sSyncAdapterLock = new Object();
    
    @Override
    public void onCreate() {
        synchronized(sSyncAdapterLock) {
            if(sSyncAdapter == null) {
                sSyncAdapter = new YahooContactsSyncAdapter(getApplicationContext());
            }
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
