/*
 * Replacement for the platform's vCard library (com.android.vcard), which no registry serves. The
 * vCard text is read and written by ez-vcard; the contacts work goes through the public
 * ContactsContract API.
 */
package com.android.vcard;

/**
 * The vCard types that the parsers detect and the composer writes.
 */
public class VCardConfig {
    /**
     * The platform VCardConfig builds its type values from flags and has many more; only these two
     * are kept, and the detector returns only these.
     */
    public static final int VCARD_TYPE_V21_GENERIC = 0xc0000000;
    public static final int VCARD_TYPE_V30_GENERIC = 0xc0000001;
}
