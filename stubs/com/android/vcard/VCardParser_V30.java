/*
 * Replacement for the platform's vCard library (com.android.vcard), which no registry serves. The
 * vCard text is read and written by ez-vcard; the contacts work goes through the public
 * ContactsContract API.
 */
package com.android.vcard;

public class VCardParser_V30 extends VCardParser {
    public VCardParser_V30() {
    }

    /**
     * vcardType is ignored here, and any vCard version is read.
     */
    public VCardParser_V30(int vcardType) {
    }
}
