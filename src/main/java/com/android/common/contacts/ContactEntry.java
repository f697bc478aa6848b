package com.android.common.contacts;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.Log;

import com.amazon.pim.utils.MailUtils;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * A class for pairing an e-mail address with a display name obtained by
 * querying ContactsContract.Data.
 */
public class ContactEntry {

    public static final String LOG_TAG = "ContactEntry";

    public static final int PHOTO_ID_UNKNOWN = -1;
    private static final int PHOTO_COLUMN = 0;
    private static final String[] PHOTO_PROJECTION = {
            ContactsContract.CommonDataKinds.Photo.PHOTO
    };

    // Names and addresses can be separated by a control character.

    /**
     * Separates one contact information from the next.
     */
    private static final char LIST_DELIMITER_EMAIL = '\u0001';

    /**
     * Separates the email address from the name (should there be a name).
     */
    private static final char LIST_DELIMITER_NAME = '\u0002';
    
    private static final Pattern REMOVE_OPTIONAL_BRACKET = Pattern.compile("^<?([^>]+)>?$");

    private final String mDisplayName;

    private final String mEmailAddress;

    private final long mPhotoId;

    private final Uri mLookupUri;

    private Bitmap mPhotoBitmap;

    /**
     * Do not construct objects from this class directly. Use the static factory methods instead.
     */
    private ContactEntry(String displayName, String emailAddress,
            long photoId, Uri lookupUri) {
        mDisplayName = displayName;
        mPhotoId = photoId;
        mLookupUri = lookupUri;
        mEmailAddress = emailAddress;
    }

    /**
     * Factory method for temporary entries.
     * Strips optional angle brackets around the address.
     */
    public static ContactEntry createTempEntry(String address) {
        address = REMOVE_OPTIONAL_BRACKET.matcher(address).replaceAll("$1");
        return new ContactEntry(null, address, PHOTO_ID_UNKNOWN, null);
    }

    /**
     * Factory method for temporary entries.
     */
    public static ContactEntry createTempEntry(String name, String email) {
        return new ContactEntry(name, email, PHOTO_ID_UNKNOWN, null);
    }

    /**
     * Factory method for finalized entries.
     */
    public static ContactEntry createEntry(String name, String email,
            long photoId, Uri lookupUri) {
        return new ContactEntry(name, email, photoId, lookupUri);
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }

    public Uri getUri() {
        return mLookupUri;
    }

    public boolean hasPhoto() {
        return PHOTO_ID_UNKNOWN != mPhotoId;
    }

    /**
     * @return Whether this entry is temporary and only has an email address
     *     attached to it.
     */
    public boolean isTemp() {
        return mLookupUri == null;
    }

    public boolean isValidAddress() {
        return isValidAddress(mEmailAddress);
    }
    
    public Bitmap getPhoto(Context context) {
        if (mPhotoBitmap == null && mPhotoId != PHOTO_ID_UNKNOWN) {
            Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, mPhotoId);
            byte[] photoData = MailUtils.getFirstRowBlob(context, uri, PHOTO_PROJECTION, null, null,
                    null, PHOTO_COLUMN, null);
            
            if (photoData != null) {
                try {
                    mPhotoBitmap = BitmapFactory.decodeByteArray(photoData, 0, photoData.length,
                                        null);
                } catch (java.lang.OutOfMemoryError e) {
                    Log.e(LOG_TAG, "Decoding bitmap failed with " + e.getMessage());
                    mPhotoBitmap = null;
                }
            }
        }
        
        return mPhotoBitmap;
    }
    
    /**
     * Parses the String given in text and creates a ContactEntry from it.
     * The syntax of the list has to be a comma separated list of internet
     * e-mail addresses defined in RFC822.
     */
    public static ContactEntry[] parse(String text) {
        final ContactEntry[] addresses;

        if (text == null || text.length() == 0) {
            addresses = new ContactEntry[0];
        } else {
            Rfc822Token[] tokenized = Rfc822Tokenizer.tokenize(text);
            ArrayList<ContactEntry> validAddresses = new ArrayList<ContactEntry>();

            for (Rfc822Token token : tokenized) {
                String address = token.getAddress();
                if (!TextUtils.isEmpty(address) && isValidAddress(address)) {
                    String name = token.getName();

                    if (TextUtils.isEmpty(name)) {
                        name = null;
                    }
                    validAddresses.add(ContactEntry.createTempEntry(name,
                            address));
                }
            }
            addresses = validAddresses.toArray(new ContactEntry[] {});
        }
        return addresses;
    }

    /**
     * This method tries to do a quick check on whether the parameter value is
     * correct.
     * 
     * This check is not exact and thus might (but hopefully won't) accept
     * invalid e-mail addresses.
     * 
     * In contrast to other address checks, this method explicitly checks 
     * a domain-name with characters before the dot, and at least one 
     * character after the last dot.
     */
    public static boolean isValidAddress(String address) {
        final int len;
        final int firstAt, lastAt, firstDot, lastDot;
        final boolean result;

        if (TextUtils.isEmpty(address)) {
            result = false;
        } else {

            len = address.length();

            firstAt = address.indexOf('@');
            lastAt = address.lastIndexOf('@');

            firstDot = address.indexOf('.', lastAt + 1);
            lastDot = address.lastIndexOf('.');

            result = firstAt > 0 && firstAt == lastAt && lastAt + 1 < firstDot && firstDot <= lastDot
                    && lastDot < len - 1;
        }
        return result;
    }

    /**
     * Returns the e-mail address as String for the formatted text of the ContactEntry.
     * The format is a mixture of the personal String and the e-mail address.
     */
    @Override
	public String toString() {
        final String result;

        if (mDisplayName == null || mDisplayName.equals(mEmailAddress)) {
            result = mEmailAddress;
        } else {
        	if (mDisplayName.matches(".*[\\(\\)<>@,;:\\\\\".\\[\\]].*")) {
        		// Quote, if the contact's display name contains any reserved symbols.
        		result = MailUtils.quoteString(mDisplayName) + " <" + mEmailAddress + ">";
        	} else {
        		result = mDisplayName + " <" + mEmailAddress + ">";
        	}
        }
        return result;
    }
    
    /**
     * Two ContactEntries are equal if they represent the same e-mail address.
     */
    @Override
	public boolean equals(Object other) {
        if (other instanceof ContactEntry) {
            return this.getEmailAddress().equals(((ContactEntry)other).getEmailAddress());
        }
        return super.equals(other);
    }

    /**
     * Similar to {@link #toString()} but here for an array of ContactEntry's.
     * The addresses are separated by ", ".
     */
    public static String toString(ContactEntry[] addresses) {
        return toString(addresses, ", ");
    }
    
    /**
     * This method is like {@link #toString(ContactEntry[])} but allows the specification of a
     * separator string.
     * 
     * @param addresses The addresses to be converted.
     * @param separator The string that is used to separate the addresses in the result.
     */
    public static String toString(ContactEntry[] addresses, String separator) {
        final String result;

        if (addresses == null) {
            result = null;
        } else {
            int nAddr = addresses.length;
            if (nAddr == 0) {
                result = "";
            } else if (nAddr == 1) {
                result = addresses[0].toString();
            } else {
                StringBuffer buf = new StringBuffer(addresses[0].toString());
                for (int i = 1; i < nAddr; i++) {
                    buf.append(separator);
                    buf.append(addresses[i].toString().trim());
                }
                result = buf.toString();
            }
        }
        return result;
    }
    
    /**
     * This method creates a String where the custom format is used.
     * No references to {@link #parse(String)} are made in this method.
     * 
     * @param addresses An array of addresses that should be converted.
     */
    public static String pack(ContactEntry[] addresses) {
        final String result;

        if (addresses == null) {
            result = null;
        } else {
            int nAddr = addresses.length;
            if (nAddr == 0) {
                result = "";
            } else if (nAddr == 1 && addresses[0].getDisplayName() == null) {
                result = addresses[0].getEmailAddress();
            } else {
                StringBuffer buf = new StringBuffer();
                // The buffer contains email[LIST_DELIMITER_NAME display_name][LIST_DELIMITER_EMAIL email[...]]

                for (int i = 0; i < nAddr; i++) {
                    if (i != 0) {
                        buf.append(LIST_DELIMITER_EMAIL);
                    }
                    ContactEntry addr = addresses[i];
                    buf.append(addr.getEmailAddress());
                    String displayName = addr.getDisplayName();
                    if (displayName != null) {
                        buf.append(LIST_DELIMITER_NAME);
                        buf.append(displayName);
                    }
                }
                result = buf.toString();
            }
        }
        return result;
    }
    
    /**
     * Reverse method to {@link #pack(ContactEntry[])}.
     */
    public static ContactEntry[] unpack(String packed) {
        final ContactEntry result[];

        if (packed == null || packed.length() == 0) {
            result = new ContactEntry[0];
        } else {
            ArrayList<ContactEntry> buf = new ArrayList<ContactEntry>();
            int len = packed.length();
            int nameSep = packed.indexOf(LIST_DELIMITER_NAME);
            int retPos = 0;
            int endEmail;
            while (retPos < len) {
                endEmail = packed.indexOf(LIST_DELIMITER_EMAIL, retPos);
                if (endEmail == -1) {
                    // final email in the list.
                    endEmail = len;
                }
                ContactEntry nextAddress;
                if (nameSep == -1 || endEmail <= nameSep) {
                    // there is no name.
                    nextAddress = createTempEntry(packed.substring(retPos, endEmail));
                } else {
                    // there is a name.
                    nextAddress = createTempEntry(packed.substring(nameSep + 1, endEmail), packed
                            .substring(retPos, nameSep));
                    nameSep = packed.indexOf(LIST_DELIMITER_NAME, endEmail + 1);
                }
                buf.add(nextAddress);
                retPos = endEmail + 1;
            }
            result = buf.toArray(new ContactEntry[] {});
        }
        return result;
    }
    
    /**
     * Convert this email to internal, packed String representation. Similar to
     * {@link #pack(ContactEntry[])} but one ContactEntry instead of an array.
     */
    public String pack() {
        String result = getEmailAddress();
        String displayName = getDisplayName();
        if (displayName != null) {
            result += LIST_DELIMITER_NAME + displayName;
        }
        return result;
    }
    
    /**
     * This method takes a string and parses it immediately (for detecting bad strings as soon as
     * possible while the user is still editing).
     */
    public static String parseAndPack(String addressText) {
        return pack(parse(addressText));
    }

}
