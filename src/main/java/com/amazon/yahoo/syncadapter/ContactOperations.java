/*
 * Queues ContentProviderOperation entries for a single raw contact into a shared BatchOperation,
 * one method call per contact field. The create path appends a RawContacts insert in its
 * constructor and remembers the batch size just before it, so each later data-row insert takes its
 * RAW_CONTACT_ID from that insert through a back reference. The update path instead writes the
 * known raw contact id. Every add and update method clears the shared mValues scratch, fills only
 * non-empty or changed columns, and appends one operation only when something was filled. When the
 * sync flag is set, every URI carries the CALLER_IS_SYNCADAPTER parameter.
 */
package com.amazon.yahoo.syncadapter;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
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
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

public class ContactOperations {
    /**
     * Scratch values reused by every add and update method: each clears it before filling, and the
     * built operation is added to the batch before the next call, so columns never carry over from
     * one field to the next.
     */
    private final ContentValues mValues;
    /**
     * Row id of an existing raw contact, read only when mIsNewContact is false.
     */
    private long mRawContactId;
    /**
     * Batch size captured just before the RawContacts insert is added, used as the back-reference
     * index that supplies RAW_CONTACT_ID for each data insert of a new contact.
     */
    private int mBackReference;
    private boolean mIsNewContact;
    private boolean mIsSyncOperation;
    /**
     * Starts true and is cleared by the first insert, update or delete queued through the helper
     * methods, so only that first operation allows yield; the RawContacts insert made by the
     * create constructor passes true on its own and leaves this flag set.
     */
    private boolean mIsYieldAllowed = true;
    private final BatchOperation mBatchOperation;

    /**
     * The returned instance has already queued the RawContacts insert, so field methods chained on
     * it must add to the same batch for the back reference to point at that insert.
     */
    public static ContactOperations createNewContact(Context context, String
            sourceId, String accountName, String accountType, boolean
                                                             isSyncOperation, BatchOperation
                                                             batchOperation) {
        return new ContactOperations(context, sourceId, accountName, accountType, isSyncOperation,
                batchOperation);
    }

    /**
     * Nothing is queued until a field method is called, and every data insert from this instance
     * carries rawContactId directly instead of a back reference.
     */
    public static ContactOperations updateExistingContact(Context context, long
            rawContactId, boolean isSyncOperation, BatchOperation batchOperation) {
        return new ContactOperations(context, rawContactId, isSyncOperation, batchOperation);
    }

    /**
     * Shared setup used by both other constructors: it stores the sync flag and batch and starts
     * an empty mValues.
     */
    public ContactOperations(Context context, boolean isSyncOperation, BatchOperation batchOperation) {
        mValues = new ContentValues();
        mIsSyncOperation = isSyncOperation;
        mBatchOperation = batchOperation;
    }

    public ContactOperations(Context context, String sourceId, String accountName, String accountType, boolean isSyncOperation,
            BatchOperation batchOperation) {
        this(context, isSyncOperation, batchOperation);
        // Read before the add below, so if the batch appends in order this equals the position the
        // RawContacts insert takes, e.g. 4 when four operations are already queued.
        mBackReference = mBatchOperation.size();
        mIsNewContact = true;
        mValues.put(ContactsContract.RawContacts.SOURCE_ID, sourceId);
        // ContactManager looks raw contacts up by the server id in SYNC1.
        mValues.put(ContactsContract.RawContacts.SYNC1, sourceId);
        mValues.put(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType);
        mValues.put(ContactsContract.RawContacts.ACCOUNT_NAME, accountName);

        // Yield is passed as true directly rather than read from mIsYieldAllowed, so the first
        // data operation queued afterwards is also allowed to yield.
        ContentProviderOperation.Builder builder =
            newInsertCpo(ContactsContract.RawContacts.CONTENT_URI, mIsSyncOperation, true).withValues(mValues);
        mBatchOperation.add(builder.build());
    }

    public ContactOperations(Context context, long rawContactId, boolean isSyncOperation, BatchOperation batchOperation) {
        this(context, isSyncOperation, batchOperation);
        mIsNewContact = false;
        mRawContactId = rawContactId;
    }

    /**
     * A non-empty full name is written alone as DISPLAY_NAME and the split parts are ignored;
     * otherwise each non-empty part is written. Example: ("", "first", null, "last") writes
     * GIVEN_NAME and FAMILY_NAME with no middle name, and all four empty queues nothing.
     */
    public ContactOperations addName(String fullName, String firstName, String middleName, String lastName) {
        mValues.clear();
        if (!TextUtils.isEmpty(fullName)) {
            mValues.put(StructuredName.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            mValues.put(StructuredName.DISPLAY_NAME, fullName);
        } else {
            // MIMETYPE is put again in each branch; ContentValues keys overwrite, so it is stored
            // once whichever parts are present and is absent when all are empty, which keeps the
            // size check below exact.
            if (!TextUtils.isEmpty(firstName)) {
                mValues.put(StructuredName.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
                mValues.put(StructuredName.GIVEN_NAME, firstName);
            }
            if (!TextUtils.isEmpty(middleName)) {
                mValues.put(StructuredName.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
                mValues.put(StructuredName.MIDDLE_NAME, middleName);
            }
            if (!TextUtils.isEmpty(lastName)) {
                mValues.put(StructuredName.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
                mValues.put(StructuredName.FAMILY_NAME, lastName);
            }
        }
        if (mValues.size() > 0) {
            addInsertOp();
        }
        return this;
    }

    public ContactOperations addNickname(String nickname) {
        mValues.clear();
        if (!TextUtils.isEmpty(nickname)) {
            mValues.put(Nickname.MIMETYPE, Nickname.CONTENT_ITEM_TYPE);
            mValues.put(Nickname.NAME, nickname);
            addInsertOp();
        }
        return this;
    }

    public ContactOperations addEmail(String emailAddress, int emailType) {
        mValues.clear();
        if (!TextUtils.isEmpty(emailAddress)) {
            mValues.put(Email.MIMETYPE, Email.CONTENT_ITEM_TYPE);
            mValues.put(Email.DATA, emailAddress);
            mValues.put(Email.TYPE, emailType);
            addInsertOp();
        }
        return this;
    }

    /**
     * CUSTOM_PROTOCOL is written only for Im.PROTOCOL_CUSTOM, so a label passed with any other
     * protocol is dropped.
     */
    public ContactOperations addIm(String userName, int protocol, String customProtocolLabel) {
        mValues.clear();
        if (!TextUtils.isEmpty(userName)) {
            mValues.put(Im.MIMETYPE, Im.CONTENT_ITEM_TYPE);
            mValues.put(Im.DATA, userName);
            mValues.put(Im.PROTOCOL, protocol);
            if (protocol == Im.PROTOCOL_CUSTOM) {
                mValues.put(Im.CUSTOM_PROTOCOL, customProtocolLabel);
            }
            addInsertOp();
        }
        return this;
    }

    public ContactOperations addPhone(String phoneNumber, int phoneType) {
        mValues.clear();
        if (!TextUtils.isEmpty(phoneNumber)) {
            mValues.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            mValues.put(Phone.TYPE, phoneType);
            mValues.put(Phone.NUMBER, phoneNumber);
            addInsertOp();
        }
        return this;
    }

    /**
     * Job title and company share one Organization row; either one alone is enough to queue it,
     * and the flag records whether anything was set.
     */
    public ContactOperations addOrganization(String jobTitle, String company) {
        mValues.clear();
        boolean valuesAdded = false;
        if (!TextUtils.isEmpty(jobTitle)) {
            mValues.put(Organization.MIMETYPE,
                    Organization.CONTENT_ITEM_TYPE);
            mValues.put(Organization.TITLE,
                    jobTitle);
            valuesAdded = true;
        }
        if (!TextUtils.isEmpty(company)) {
            mValues.put(Organization.MIMETYPE,
                    Organization.CONTENT_ITEM_TYPE);
            mValues.put(Organization.COMPANY,
                    company);
            valuesAdded = true;
        }
        if (valuesAdded) {
            addInsertOp();
        }
        return this;
    }

    /**
     * MIMETYPE and TYPE are added only after the size check, so mValues.size() counts just the
     * address parts; an address with all five parts empty queues nothing even though addressType
     * is given.
     */
    public ContactOperations addAddress(int addressType, String country, String street, String city, String state, String postalCode) {
        mValues.clear();
        if (!TextUtils.isEmpty(country)) {
            mValues.put(StructuredPostal.COUNTRY,
                    country);
        }
        if (!TextUtils.isEmpty(street)) {
            mValues.put(StructuredPostal.STREET,
                    street);
        }
        if (!TextUtils.isEmpty(city)) {
            mValues.put(StructuredPostal.CITY,
                    city);
        }
        if (!TextUtils.isEmpty(state)) {
            mValues.put(StructuredPostal.REGION,
                    state);
        }
        if (!TextUtils.isEmpty(postalCode)) {
            mValues.put(StructuredPostal.POSTCODE,
                    postalCode);
        }
        if (mValues.size() > 0) {
            mValues.put(StructuredPostal.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
            mValues.put(StructuredPostal.TYPE, addressType);
            addInsertOp();
        }
        return this;
    }

    public ContactOperations addWebsite(String website) {
        mValues.clear();
        if (!TextUtils.isEmpty(website)) {
            mValues.put(Website.MIMETYPE,
                    Website.CONTENT_ITEM_TYPE);
            mValues.put(Website.URL,
                    website);
            addInsertOp();
        }
        return this;
    }

    /**
     * The date string goes into START_DATE exactly as given, with no parsing or format check.
     */
    public ContactOperations addEvent(String date, int eventType) {
        mValues.clear();
        if (!TextUtils.isEmpty(date)) {
            mValues.put(Event.MIMETYPE, Event.CONTENT_ITEM_TYPE);
            mValues.put(Event.TYPE, eventType);
            mValues.put(Event.START_DATE, date);
            addInsertOp();
        }
        return this;
    }

    public ContactOperations addNotes(String notes) {
        mValues.clear();
        if (!TextUtils.isEmpty(notes)) {
            mValues.put(Note.MIMETYPE,
                    Note.CONTENT_ITEM_TYPE);
            mValues.put(Note.NOTE, notes);
            addInsertOp();
        }
        return this;
    }

    /**
     * The branch depends on updatedFirstName alone: when it is non-empty, first, middle and last
     * are each compared with their previous values and written if different; when it is empty,
     * only the full name is compared and written as DISPLAY_NAME. Example: first unchanged and
     * last changed writes FAMILY_NAME only.
     */
    public ContactOperations updateName(Uri existingUri, String updatedFirstName, String updatedMiddleName, String updatedLastName,
            String updatedFullName, String previousFirstName, String previousMiddleName, String previousLastName, String previousFullName) {
        mValues.clear();
        if (!TextUtils.isEmpty(updatedFirstName)) {
            if (!TextUtils.equals(previousFirstName, updatedFirstName)) {
                // Update the name
                mValues.put(StructuredName.GIVEN_NAME, updatedFirstName);
            }
            if (!TextUtils.equals(previousMiddleName, updatedMiddleName)) {
                // Update the name
                mValues.put(StructuredName.MIDDLE_NAME, updatedMiddleName);
            }
            if (!TextUtils.equals(previousLastName, updatedLastName)) {
                // Update the name
                mValues.put(StructuredName.FAMILY_NAME, updatedLastName);
            }
        } else {
            if (!TextUtils.equals(previousFullName, updatedFullName)) {
                // Update the name
                mValues.put(StructuredName.DISPLAY_NAME, updatedFullName);
            }
        }
        if (mValues.size() > 0) {
            addUpdateOp(existingUri);
        }
        return this;
    }

    /**
     * mValues is cleared only inside the check, which is enough because it is filled and used only
     * there; equal values, including two nulls, queue nothing.
     */
    public ContactOperations updateNickname(Uri existingUri, String updatedNickname, String previousNickname) {
        if (!TextUtils.equals(previousNickname, updatedNickname)) {
            mValues.clear();
            mValues.put(Nickname.NAME, updatedNickname);
            addUpdateOp(existingUri);
        }
        return this;
    }

    /**
     * Each column is written only if it changed.
     */
    public ContactOperations updateEmail(Uri existingUri, String newEmail, int newType, String previousEmail, int previousType) {
        mValues.clear();
        if (!TextUtils.equals(previousEmail, newEmail)) {
            mValues.put(Email.DATA, newEmail);
        }
        if (newType != previousType) {
            mValues.put(Email.TYPE, newType);
        }
        if (mValues.size() > 0) {
            addUpdateOp(existingUri);
        }
        return this;
    }

    /**
     * Unlike the other update methods, any difference in user name, protocol or custom label
     * rewrites DATA and PROTOCOL together, plus CUSTOM_PROTOCOL when the new protocol is custom.
     */
    public ContactOperations updateIm(Uri existingUri, String newUserName, int newProtocol, String newProtocolString, String previousUserName,
            int previousProtocol, String previousProtocolString) {
        if (!TextUtils.equals(previousUserName, newUserName) || (previousProtocol != newProtocol) || !TextUtils
                .equals(previousProtocolString, newProtocolString)) {
            mValues.clear();
            mValues.put(Im.DATA, newUserName);
            mValues.put(Im.PROTOCOL, newProtocol);
            if (newProtocol == Im.PROTOCOL_CUSTOM) {
                mValues.put(Im.CUSTOM_PROTOCOL, newProtocolString);
            }
            addUpdateOp(existingUri);
        }
        return this;
    }

    /**
     * Number and type are compared separately, so a change of type alone writes only TYPE and
     * leaves NUMBER untouched.
     */
    public ContactOperations updatePhone(Uri existingUri, String newPhone, int newType, String previousPhone, int previousType) {
        mValues.clear();
        if (!TextUtils.equals(previousPhone, newPhone)) {
            mValues.put(Phone.NUMBER, newPhone);
        }
        if (newType != previousType) {
            mValues.put(Phone.TYPE, newType);
        }
        if (mValues.size() > 0) {
            addUpdateOp(existingUri);
        }
        return this;
    }

    public ContactOperations updateOrganization(Uri existingUri, String newJobTitle, String previousJobTitle, String newCompany,
            String previousCompany) {
        mValues.clear();
        if (!TextUtils.equals(previousJobTitle, newJobTitle)) {
            // Update the organization
            mValues.put(ContactsContract.CommonDataKinds.Organization.TITLE, newJobTitle);
        }
        if (!TextUtils.equals(previousCompany, newCompany)) {
            // Update the organization
            mValues.put(ContactsContract.CommonDataKinds.Organization.COMPANY, newCompany);
        }
        if (mValues.size() > 0) {
            addUpdateOp(existingUri);
        }
        return this;
    }

    /**
     * Each of the six columns is compared on its own and only changed ones are written to the row
     * at existingUri; e.g. a new city and postcode with the rest unchanged writes two columns, and
     * no change queues nothing.
     */
    public ContactOperations updateAddress(Uri existingUri, String newCountry, String newStreet, String newCity, String newState, String
            newPostalCode, int newType, String previousCountry, String previousStreet, String previousCity, String previousState, String
                                                   previousPostalCode, int previousType) {
        mValues.clear();
        if (!TextUtils.equals(previousCountry, newCountry)) {
            // Update the postal address COUNTRY
            mValues.put(StructuredPostal.COUNTRY, newCountry);
        }
        if (!TextUtils.equals(previousStreet, newStreet)) {
            // Update the postal address STREET
            mValues.put(StructuredPostal.STREET, newStreet);
        }
        if (!TextUtils.equals(previousCity, newCity)) {
            // Update the postal address CITY
            mValues.put(StructuredPostal.CITY, newCity);
        }
        if (!TextUtils.equals(previousState, newState)) {
            // Update the postal address REGION
            mValues.put(StructuredPostal.REGION, newState);
        }
        if (!TextUtils.equals(previousPostalCode, newPostalCode)) {
            // Update the postal address POSTCODE
            mValues.put(StructuredPostal.POSTCODE, newPostalCode);
        }
        if (previousType != newType) {
            // Update the postal address TYPE
            mValues.put(StructuredPostal.TYPE, newType);
        }
        if (mValues.size() > 0) {
            addUpdateOp(existingUri);
        }
        return this;
    }

    /**
     * Like updateEvent and updateNotes below, this single-column row is rewritten only when the
     * string differs, and TextUtils.equals treats two nulls as equal.
     */
    public ContactOperations updateWebsite(Uri existingUri, String newWebSite, String previousWebSite) {
        if (!TextUtils.equals(previousWebSite, newWebSite)) {
            mValues.clear();
            // Update the Website address
            mValues.put(Website.URL, newWebSite);
            addUpdateOp(existingUri);
        }
        return this;
    }

    public ContactOperations updateEvent(Uri existingUri, String newDate, String previousDate) {
        if (!TextUtils.equals(previousDate, newDate)) {
            mValues.clear();
            // Update the date
            mValues.put(Event.START_DATE, newDate);
            addUpdateOp(existingUri);
        }
        return this;
    }

    public ContactOperations updateNotes(Uri existingUri, String newNote, String previousNote) {
        if (!TextUtils.equals(previousNote, newNote)) {
            mValues.clear();
            mValues.put(Note.NOTE, newNote);
            addUpdateOp(existingUri);
        }
        return this;
    }

    /**
     * Always queues an update whether or not the flag actually changed, storing DIRTY as 1 or 0.
     */
    public ContactOperations updateDirtyFlag(Uri existingUri, boolean dirtyFlag) {
        int newDirtyValue = dirtyFlag ? 1 : 0;
        mValues.clear();
        mValues.put(RawContacts.DIRTY, newDirtyValue);
        addUpdateOp(existingUri);
        return this;
    }

    /**
     * For an existing contact the row id is put into mValues; for a new one the builder instead
     * takes RAW_CONTACT_ID from the result of the RawContacts insert at mBackReference, which is
     * resolved when the batch is applied.
     */
    private void addInsertOp() {
        if (!mIsNewContact) {
            mValues.put(ContactsContract.Data.RAW_CONTACT_ID, mRawContactId);
        }
        ContentProviderOperation.Builder builder = newInsertCpo(ContactsContract.Data.CONTENT_URI, mIsSyncOperation, mIsYieldAllowed);
        builder.withValues(mValues);
        if (mIsNewContact) {
            builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, mBackReference);
        }
        // Cleared after the builder has read it, so later inserts and updates from this instance
        // do not yield.
        mIsYieldAllowed = false;
        mBatchOperation.add(builder.build());

    }

    /**
     * Updates the row at uri with whatever columns the caller left in mValues; every caller puts
     * at least one column before calling.
     */
    private void addUpdateOp(Uri uri) {
        ContentProviderOperation.Builder builder = newUpdateCpo(uri, mIsSyncOperation, mIsYieldAllowed).withValues(mValues);
        mIsYieldAllowed = false;
        mBatchOperation.add(builder.build());
    }

    /**
     * Sync and yield flags come from the arguments rather than the instance, yet the instance
     * yield flag is still cleared so later operations from this instance do not yield.
     */
    public void addDeleteOp(Uri uri, boolean isSyncOperation, boolean isYieldAllowed) {
        ContentProviderOperation.Builder builder = newDeleteCpo(uri, isSyncOperation, isYieldAllowed);
        mIsYieldAllowed = false;
        mBatchOperation.add(builder.build());
    }

    /**
     * These three static helpers differ only in operation kind: each rewrites the URI for sync
     * callers and sets the yield flag, leaving values and build() to the caller.
     */
    public static ContentProviderOperation.Builder newInsertCpo(Uri uri, boolean isSyncOperation, boolean isYieldAllowed) {
        return ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(uri, isSyncOperation)).withYieldAllowed(isYieldAllowed);
    }

    public static ContentProviderOperation.Builder newUpdateCpo(Uri uri, boolean isSyncOperation, boolean isYieldAllowed) {
        return ContentProviderOperation.newUpdate(addCallerIsSyncAdapterParameter(uri, isSyncOperation)).withYieldAllowed(isYieldAllowed);
    }

    public static ContentProviderOperation.Builder newDeleteCpo(Uri uri, boolean isSyncOperation, boolean isYieldAllowed) {
        return ContentProviderOperation.newDelete(addCallerIsSyncAdapterParameter(uri, isSyncOperation)).withYieldAllowed(isYieldAllowed);
    }

    /**
     * Non-sync callers get the URI back unchanged; sync callers get the CALLER_IS_SYNCADAPTER
     * query parameter set to "true", which tells the contacts provider the change comes from a
     * sync adapter so, for example, it does not mark the row dirty.
     */
    private static Uri addCallerIsSyncAdapterParameter(Uri uri, boolean isSyncOperation) {
        return isSyncOperation ? uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build() : uri;
    }

}
