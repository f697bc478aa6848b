/*
 * Replacement for the platform's vCard library (com.android.vcard), which no registry serves. The
 * vCard text is read and written by ez-vcard; the contacts work goes through the public
 * ContactsContract API.
 */
package com.android.vcard;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContactsEntity;
import android.text.TextUtils;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.property.Address;
import ezvcard.property.Birthday;
import ezvcard.property.Impp;
import ezvcard.property.Telephone;
import ezvcard.property.Title;
import ezvcard.property.Url;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

/**
 * Writes the contacts that init selects as vCards, one per createOneEntry, from the rows of the
 * raw-contact-entity Uri given to init.
 */
public class VCardComposer {
    private final ContentResolver mResolver;
    private final VCardVersion mVersion;
    private Cursor mCursor;
    private Uri mEntityUri;

    public VCardComposer(Context context, int vcardType, boolean careHandlerErrors) {
        mResolver = context.getContentResolver();
        // Only VCARD_TYPE_V30_GENERIC gives vCard 3.0 here, and every other type, a 4.0 type
        // included, gives 2.1. The platform composer takes the version from the type's version
        // bits and can also write 4.0.
        mVersion = vcardType == VCardConfig.VCARD_TYPE_V30_GENERIC ? VCardVersion.V3_0 : VCardVersion.V2_1;
    }

    /**
     * Selects the contacts to write; false when the query fails or finds none.
     */
    public boolean init(Uri contentUri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder, Uri contentUriForRawContactsEntity) {
        mEntityUri = contentUriForRawContactsEntity;
        mCursor = mResolver.query(contentUri, projection, selection, selectionArgs, sortOrder);
        if (mCursor != null && !mCursor.moveToFirst()) {
            mCursor.close();
            mCursor = null;
        }
        return mCursor != null;
    }

    /**
     * The next selected contact as vCard text, or null when none is left.
     */
    public String createOneEntry() {
        if (mCursor == null) {
            return null;
        }
        long contactId = mCursor.getLong(mCursor.getColumnIndexOrThrow(Contacts._ID));
        if (!mCursor.moveToNext()) {
            mCursor.close();
            mCursor = null;
        }
        VCard vcard = new VCard();
        Cursor c = mResolver.query(mEntityUri, null, RawContactsEntity.CONTACT_ID + "=?",
                new String[] {Long.toString(contactId)}, null);
        if (c == null) {
            return null;
        }
        try {
            while (c.moveToNext()) {
                addProperty(vcard, c);
            }
        } finally {
            c.close();
        }
        return Ezvcard.write(vcard).version(mVersion).prodId(false).go();
    }

    /**
     * Only the kinds below are written, so Photo rows add nothing here. The platform composer
     * writes them as PHOTO.
     */
    private static void addProperty(VCard vcard, Cursor c) {
        String mimeType = get(c, Data.MIMETYPE);
        // Phonetic name columns are not read here, unlike the platform composer, which writes them
        // as X-PHONETIC name properties.
        if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
            ezvcard.property.StructuredName n = new ezvcard.property.StructuredName();
            n.setGiven(get(c, StructuredName.GIVEN_NAME));
            n.setFamily(get(c, StructuredName.FAMILY_NAME));
            if (get(c, StructuredName.MIDDLE_NAME) != null) {
                n.getAdditionalNames().add(get(c, StructuredName.MIDDLE_NAME));
            }
            vcard.setStructuredName(n);
            String formatted = get(c, StructuredName.DISPLAY_NAME);
            if (formatted == null) {
                formatted = join(n.getGiven(), get(c, StructuredName.MIDDLE_NAME), n.getFamily());
            }
            vcard.setFormattedName(formatted);
        } else if (Nickname.CONTENT_ITEM_TYPE.equals(mimeType)) {
            ezvcard.property.Nickname nickname = new ezvcard.property.Nickname();
            nickname.getValues().add(get(c, Nickname.NAME));
            vcard.addNickname(nickname);
        } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
            Telephone tel = new Telephone(get(c, Phone.NUMBER));
            VCardEntry.addTypes(tel, getInt(c, Phone.TYPE), VCardEntry.PHONE_KINDS, VCardEntry.PHONE_PARAMS);
            vcard.addProperty(tel);
        } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
            ezvcard.property.Email email = new ezvcard.property.Email(get(c, Email.DATA));
            VCardEntry.addTypes(email, getInt(c, Email.TYPE), VCardEntry.EMAIL_KINDS, VCardEntry.HOME_WORK_PARAMS);
            vcard.addProperty(email);
        } else if (Im.CONTENT_ITEM_TYPE.equals(mimeType)) {
            int protocol = getInt(c, Im.PROTOCOL);
            String scheme = protocol >= 0 && protocol < VCardEntry.IM_SCHEMES.length ? VCardEntry.IM_SCHEMES[protocol]
                    : get(c, Im.CUSTOM_PROTOCOL);
            vcard.addProperty(new Impp(scheme, get(c, Im.DATA)));
        } else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
            if (get(c, Organization.COMPANY) != null) {
                vcard.setOrganization(get(c, Organization.COMPANY));
            }
            if (get(c, Organization.TITLE) != null) {
                vcard.addProperty(new Title(get(c, Organization.TITLE)));
            }
        } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
            Address address = new Address();
            address.setStreetAddress(get(c, StructuredPostal.STREET));
            address.setLocality(get(c, StructuredPostal.CITY));
            address.setRegion(get(c, StructuredPostal.REGION));
            address.setPostalCode(get(c, StructuredPostal.POSTCODE));
            address.setCountry(get(c, StructuredPostal.COUNTRY));
            VCardEntry.addTypes(address, getInt(c, StructuredPostal.TYPE), VCardEntry.POSTAL_KINDS,
                    VCardEntry.HOME_WORK_PARAMS);
            vcard.addProperty(address);
        } else if (Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
            vcard.addProperty(new Url(get(c, Website.URL)));
        } else if (Event.CONTENT_ITEM_TYPE.equals(mimeType) && getInt(c, Event.TYPE) == Event.TYPE_BIRTHDAY) {
            String date = get(c, Event.START_DATE);
            try {
                vcard.setBirthday(new Birthday(LocalDate.parse(date)));
            } catch (DateTimeParseException e) {
                vcard.setBirthday(new Birthday(date));
            }
        } else if (Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
            vcard.addNote(get(c, Note.NOTE));
        }
    }

    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                sb.append(sb.length() > 0 ? " " : "").append(part);
            }
        }
        return sb.toString();
    }

    private static String get(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    private static int getInt(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }
}
