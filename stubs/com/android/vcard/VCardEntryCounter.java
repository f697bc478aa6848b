/*
 * Replacement for the platform's vCard library (com.android.vcard), which no registry serves. The
 * vCard text is read and written by ez-vcard; the contacts work goes through the public
 * ContactsContract API.
 */
package com.android.vcard;

import ezvcard.VCard;

/**
 * Counts the vCards read.
 */
public class VCardEntryCounter implements VCardInterpreter {
    private int mCount;

    @Override
    public void onVCardStarted() {
    }

    @Override
    public void onEntry(VCard vcard) {
        mCount++;
    }

    @Override
    public void onVCardEnded() {
    }

    public int getCount() {
        return mCount;
    }
}
