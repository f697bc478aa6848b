/*
 * Replacement for the platform's vCard library (com.android.vcard), which no registry serves. The
 * vCard text is read and written by ez-vcard; the contacts work goes through the public
 * ContactsContract API.
 */
package com.android.vcard;

import ezvcard.VCard;

/**
 * Receives what a VCardParser reads: a start, each vCard in turn, and an end.
 */
public interface VCardInterpreter {
    void onVCardStarted();

    /**
     * The listener gets a whole ez-vcard VCard, not per-property callbacks as in the platform
     * interface.
     */
    void onEntry(VCard vcard);

    void onVCardEnded();
}
