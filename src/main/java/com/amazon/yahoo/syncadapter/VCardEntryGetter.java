package com.amazon.yahoo.syncadapter;

import com.android.vcard.VCardEntry;
import com.android.vcard.VCardEntryHandler;

/**
 * Implementation of VCardEntryHandler. Keeps the VCardEntry passed to
 * onEntryCreated so that it can be fetched with getVCardEntry.
 */
public class VCardEntryGetter implements VCardEntryHandler {
    private VCardEntry mVCardEntry = null;

    @Override
    public void onStart() {
    }

    @Override
    public void onEntryCreated(VCardEntry vcardEntry) {
        // A later entry replaces an earlier one, so only the last entry is kept.
        this.mVCardEntry = vcardEntry;
    }

    @Override
    public void onEnd() {
    }

    /**
     * Null until onEntryCreated has been called.
     */
    public VCardEntry getVCardEntry() {
        return mVCardEntry;
    }
}
