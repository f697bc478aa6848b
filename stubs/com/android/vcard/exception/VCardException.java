/*
 * Replacement for the platform's vCard library (com.android.vcard), which no registry serves. The
 * vCard text is read and written by ez-vcard; the contacts work goes through the public
 * ContactsContract API.
 */
package com.android.vcard.exception;

/**
 * Thrown when the input holds no vCard that can be read.
 */
@SuppressWarnings("serial")
public class VCardException extends Exception {
    public VCardException(String message) {
        super(message);
    }
}
