/*
 * Replacement for the platform's vCard library (com.android.vcard), which no registry serves. The
 * vCard text is read and written by ez-vcard; the contacts work goes through the public
 * ContactsContract API.
 */
package com.android.vcard;

import ezvcard.VCard;

/**
 * The first pass's interpreter; the app reads no count from it, so it keeps none.
 */
public class VCardEntryCounter implements VCardInterpreter {
    @Override
    public void onVCardStarted() {
    }

    @Override
    public void onEntry(VCard vcard) {
    }

    @Override
    public void onVCardEnded() {
    }
}
