/*
 * Replacement for the platform's vCard library (com.android.vcard), which no registry serves. The
 * vCard text is read and written by ez-vcard; the contacts work goes through the public
 * ContactsContract API.
 */
package com.android.vcard;

import ezvcard.VCard;
import ezvcard.VCardVersion;

/**
 * Estimates the vCard type from the version of the vCards read.
 */
public class VCardSourceDetector implements VCardInterpreter {
    private int mType = VCardConfig.VCARD_TYPE_V21_GENERIC;

    @Override
    public void onVCardStarted() {
    }

    @Override
    public void onEntry(VCard vcard) {
        // Only the version decides, and the last vCard wins; the platform class also checks
        // property names.
        mType = vcard.getVersion() == VCardVersion.V2_1 ? VCardConfig.VCARD_TYPE_V21_GENERIC
                : VCardConfig.VCARD_TYPE_V30_GENERIC;
    }

    @Override
    public void onVCardEnded() {
    }

    public int getEstimatedType() {
        return mType;
    }
}
