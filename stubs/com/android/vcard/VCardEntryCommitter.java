/*
 * Replacement for the platform's vCard library (com.android.vcard), which no registry serves. The
 * vCard text is read and written by ez-vcard; the contacts work goes through the public
 * ContactsContract API.
 */
package com.android.vcard;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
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
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import java.util.ArrayList;

/**
 * Inserts each entry as a raw contact of the entry's account, with its data rows, in one
 * applyBatch, and records the raw contact's Uri (null when the insert failed).
 */
public class VCardEntryCommitter implements VCardEntryHandler {
    private final ContentResolver mResolver;
    private final ArrayList<Uri> mCreatedUris = new ArrayList<Uri>();

    public VCardEntryCommitter(ContentResolver resolver) {
        mResolver = resolver;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void onEntryCreated(VCardEntry entry) {
        // Each entry goes to the provider in its own applyBatch, whereas the platform committer
        // gathers several entries into one batch and sends the rest in onEnd, which does nothing
        // here.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder rawContact = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);
        if (entry.getAccount() != null) {
            rawContact.withValue(RawContacts.ACCOUNT_NAME, entry.getAccount().name)
                    .withValue(RawContacts.ACCOUNT_TYPE, entry.getAccount().type);
        }
        ops.add(rawContact.build());
        VCardEntry.NameData name = entry.getNameData();
        if (name != null) {
            addRow(ops, StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, name.getGiven(),
                    StructuredName.MIDDLE_NAME, name.getMiddle(), StructuredName.FAMILY_NAME, name.getFamily(),
                    StructuredName.DISPLAY_NAME, name.getFormatted());
        }
        if (entry.getNickNameList() != null) {
            for (VCardEntry.NicknameData nickname : entry.getNickNameList()) {
                addRow(ops, Nickname.CONTENT_ITEM_TYPE, Nickname.NAME, nickname.getNickname());
            }
        }
        if (entry.getPhoneList() != null) {
            for (VCardEntry.PhoneData phone : entry.getPhoneList()) {
                addRow(ops, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, phone.getNumber(), Phone.TYPE, phone.getType());
            }
        }
        if (entry.getEmailList() != null) {
            for (VCardEntry.EmailData email : entry.getEmailList()) {
                addRow(ops, Email.CONTENT_ITEM_TYPE, Email.DATA, email.getAddress(), Email.TYPE, email.getType());
            }
        }
        if (entry.getImList() != null) {
            for (VCardEntry.ImData im : entry.getImList()) {
                addRow(ops, Im.CONTENT_ITEM_TYPE, Im.DATA, im.getAddress(), Im.PROTOCOL, im.getProtocol(),
                        Im.CUSTOM_PROTOCOL, im.getCustomProtocol());
            }
        }
        if (entry.getOrganizationList() != null) {
            for (VCardEntry.OrganizationData organization : entry.getOrganizationList()) {
                addRow(ops, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY, organization.getOrganizationName(),
                        Organization.TITLE, organization.getTitle());
            }
        }
        if (entry.getPostalList() != null) {
            for (VCardEntry.PostalData postal : entry.getPostalList()) {
                addRow(ops, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.STREET, postal.getStreet(),
                        StructuredPostal.CITY, postal.getLocalty(), StructuredPostal.REGION, postal.getRegion(),
                        StructuredPostal.POSTCODE, postal.getPostalCode(), StructuredPostal.COUNTRY, postal.getCountry(),
                        StructuredPostal.TYPE, postal.getType());
            }
        }
        if (entry.getWebsiteList() != null) {
            for (VCardEntry.WebsiteData website : entry.getWebsiteList()) {
                addRow(ops, Website.CONTENT_ITEM_TYPE, Website.URL, website.getWebsite());
            }
        }
        if (entry.getBirthday() != null) {
            addRow(ops, Event.CONTENT_ITEM_TYPE, Event.START_DATE, entry.getBirthday(), Event.TYPE, Event.TYPE_BIRTHDAY);
        }
        if (entry.getNotes() != null) {
            for (VCardEntry.NoteData note : entry.getNotes()) {
                addRow(ops, Note.CONTENT_ITEM_TYPE, Note.NOTE, note.getNote());
            }
        }
        Uri created = null;
        try {
            ContentProviderResult[] results = mResolver.applyBatch(ContactsContract.AUTHORITY, ops);
            created = results[0].uri;
        } catch (RemoteException e) {
            Log.e("VCardEntryCommitter", "inserting the contact failed", e);
        } catch (OperationApplicationException e) {
            Log.e("VCardEntryCommitter", "inserting the contact failed", e);
        }
        mCreatedUris.add(created);
    }

    /**
     * Queues a data row of the raw contact inserted first; keysAndValues alternate column and value.
     */
    private static void addRow(ArrayList<ContentProviderOperation> ops, String mimeType, Object... keysAndValues) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0).withValue(Data.MIMETYPE, mimeType);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            builder.withValue((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        ops.add(builder.build());
    }

    public ArrayList<Uri> getCreatedUris() {
        return mCreatedUris;
    }
}
