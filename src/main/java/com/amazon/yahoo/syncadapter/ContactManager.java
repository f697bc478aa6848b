/*
 * Reads and changes the device contacts provider on behalf of a sync account, matching local raw
 * contacts to server contacts through the SYNC1 column (server contact ID) and SYNC2 column
 * (ETag). Each public method runs one provider query described by a nested query holder class,
 * which supplies a projection, matching column indices, a selection with ? placeholders and a
 * content URI. The account type and name always fill the first placeholders, so every query is
 * scoped to the one account. getRawContact walks all data rows of one raw contact and folds them
 * into a RawContact, while the other methods return IDs, ETags or dirty-state summaries for the
 * caller to act on. No state is shared between calls.
 */
package com.amazon.yahoo.syncadapter;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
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

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Class for managing contacts sync related operations
 */
public class ContactManager {
    /**
     * Average length of possible address book,
     * optimization for adding new elements without
     * new collection allocation
     */
    private static final int AVERAGE_ADDRESS_BOOK_LEN = 150;

    /**
     * Sets whether ungrouped contacts of the given account are visible.
     *
     * @param context Context used to obtain the ContentResolver.
     * @param account Account whose contacts visibility is changed.
     * @param visible Whether ungrouped contacts should be visible.
     */
    public static void setAccountContactsVisibility(Context context, Account account, boolean visible) {
        // Keys the settings row by account name and type, so the provider applies
        // UNGROUPED_VISIBLE to that account's contacts that belong to no group.
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Settings.ACCOUNT_NAME, account.name);
        values.put(ContactsContract.Settings.ACCOUNT_TYPE, account.type);
        // The column holds an integer, so the boolean is stored as 1 for visible and 0 for hidden.
        values.put(ContactsContract.Settings.UNGROUPED_VISIBLE, visible ? 1 : 0);
        context.getContentResolver().insert(ContactsContract.Settings.CONTENT_URI, values);
    }

    /**
     * Query holder for finding one raw contact by account and server contact ID; the column index
     * below must match the position of _ID in PROJECTION.
     */
    private static final class UserIdQuery {
        public static final String[] PROJECTION = new String[]
                {
                        ContactsContract.RawContacts._ID
                };

        /**
         * Index 0 refers to the first and only projected column, RawContacts._ID.
         */
        public static final int COLUMN_RAW_CONTACT_ID = 0;

        /**
         * Three placeholders, filled in order with account type, account name and the server
         * contact ID kept in SYNC1.
         */
        public static final String SELECTION = ContactsContract.RawContacts.ACCOUNT_TYPE + "=?"
                + " AND " + ContactsContract.RawContacts.ACCOUNT_NAME + "=?"
                + " AND " + ContactsContract.RawContacts.SYNC1 + "=?";

        public static final Uri CONTENT_URI = ContactsContract.RawContacts.CONTENT_URI;
    }

    /**
     * Returns the local raw contact ID for the raw contact belonging to the specified server
     * contact ID.
     *
     * @param resolver Instance of the ContentResolver.
     * @param account  Account owning the raw contact.
     * @param sourceId Server contact ID of the raw contact.
     * @return The local raw contact ID associated with the specified server contact ID or 0 if none.
     */
    public static long lookupRawContact(ContentResolver resolver, Account account, String sourceId) {
        // Stays 0 when the cursor is null or holds no row, which is how callers learn that no
        // local raw contact exists.
        long rawContactId = 0;
        // The selection arguments must follow the order of the placeholders in
        // UserIdQuery.SELECTION: type, name, then source ID.
        Cursor entitiesCursor = resolver.query(
                UserIdQuery.CONTENT_URI,
                UserIdQuery.PROJECTION,
                UserIdQuery.SELECTION,
                new String[]
                        {
                                account.type,
                                account.name,
                                String.valueOf(sourceId)
                        },
                null
        );
        try {
            // Only the first matching row is read; if several raw contacts carried the same SYNC1
            // value, the rest would be ignored.
            if ((entitiesCursor != null) &&
                    entitiesCursor.moveToFirst()) {
                rawContactId = entitiesCursor.getLong(UserIdQuery.COLUMN_RAW_CONTACT_ID);
            }
        } finally {
            // Closing in finally releases the cursor even when reading the column throws.
            if (entitiesCursor != null) {
                entitiesCursor.close();
            }
        }
        return rawContactId;
    }

    /**
     * Deletes a contact from the platform contacts provider.
     *
     * @param resolver       Instance of the ContentResolver.
     * @param account        Account owning the raw contact.
     * @param sourceId       Server contact ID of the raw contact.
     * @param batchOperation Batch for transaction.
     */
    public static void deleteContact(ContentResolver resolver, Account account, String sourceId,
            BatchOperation batchOperation) {

        // Look up the raw contact ID
        long rawContactId = lookupRawContact(resolver, account, sourceId);

        // Mark the raw contact to be removed
        batchOperation.add(
                ContactOperations.newDeleteCpo(ContentUris
                        .withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawContactId), true, true)
                        .build()
        );

    }

    /**
     * Returns the contact IDs stored on the device for the given account.
     *
     * @param resolver Instance of the ContentResolver.
     * @param account  Account owning the contacts.
     * @return Contact IDs mapped to their etags, or null if there are none.
     */
    public static Map<String, String> getContactIdListOnClient(ContentResolver resolver, Account account) {

        // Get the server contact IDs and etags for the account
        Cursor c1 = resolver.query(
                GetAllContactIDsQuery.CONTENT_URI,
                GetAllContactIDsQuery.PROJECTION,
                GetAllContactIDsQuery.SELECTION,
                new String[]
                        {
                                account.type,
                                account.name
                        },
                null
        );

        // Stays null when the query returns no cursor or no rows, so callers must treat null as an
        // empty account rather than expect an empty map.
        Map<String, String> contactIdsList = null;
        try {
            // moveToFirst both checks for at least one row and positions on it, which is why the
            // first row is read before the loop and the loop then uses moveToNext.
            if ((c1 != null) &&
                    c1.moveToFirst()) {
                //Existing Contacts can be updated
                String sourceId = c1.getString(GetAllContactIDsQuery.COLUMN_RAW_CONTACT_SYNC1_SOURCE_ID);
                String eTag = c1.getString(GetAllContactIDsQuery.COLUMN_RAW_CONTACT_SYNC2_ETAG);
                // Initial capacity of AVERAGE_ADDRESS_BOOK_LEN (150) spares rehashing for address
                // books of roughly that size; larger ones still grow normally.
                contactIdsList = new HashMap<>(AVERAGE_ADDRESS_BOOK_LEN);
                // Keys are the SYNC1 server IDs; if two rows share the same ID, the later row's
                // ETag replaces the earlier one.
                contactIdsList.put(sourceId, eTag);

                while (c1.moveToNext()) {
                    sourceId = c1.getString(GetAllContactIDsQuery.COLUMN_RAW_CONTACT_SYNC1_SOURCE_ID);
                    eTag = c1.getString(GetAllContactIDsQuery.COLUMN_RAW_CONTACT_SYNC2_ETAG);
                    contactIdsList.put(sourceId, eTag);
                }
            }
        } finally {
            if (c1 != null) {
                c1.close();
            }
        }
        return contactIdsList;
    }


    /**
     * Projection and column indices for reading every data row of one raw contact. The generic
     * DATA1 to DATA10 columns sit at cursor indices 3 to 12, so the index for DATAn is n + 2, and
     * the kind-specific constants below are aliases for those same indices. For example, middle
     * name is StructuredName DATA5, giving index 7, and postal country is DATA10, giving index 12.
     */
    public static class DataQuery {
        public static final String[] PROJECTION = new String[]
                {
                        ContactsContract.Data._ID,
                        ContactsContract.RawContacts.SOURCE_ID,
                        ContactsContract.Data.MIMETYPE,

                        ContactsContract.Data.DATA1,
                        ContactsContract.Data.DATA2,
                        ContactsContract.Data.DATA3,
                        ContactsContract.Data.DATA4,
                        ContactsContract.Data.DATA5,
                        ContactsContract.Data.DATA6,
                        ContactsContract.Data.DATA7,
                        ContactsContract.Data.DATA8,
                        ContactsContract.Data.DATA9,
                        ContactsContract.Data.DATA10
                };

        public static final int COLUMN_ID = 0;

        /**
         * Index 1 is RawContacts.SOURCE_ID, which the Data view exposes alongside each data row;
         * getRawContact reads the server ID from here.
         */
        public static final int COLUMN_SERVER_ID = 1;

        public static final int COLUMN_MIMETYPE = 2;

        // Generic data columns
        public static final int COLUMN_DATA1 = 3;

        public static final int COLUMN_DATA2 = 4;

        public static final int COLUMN_DATA3 = 5;

        public static final int COLUMN_DATA4 = 6;

        public static final int COLUMN_DATA5 = 7;

        public static final int COLUMN_DATA6 = 8;

        public static final int COLUMN_DATA7 = 9;

        public static final int COLUMN_DATA8 = 10;

        public static final int COLUMN_DATA9 = 11;

        public static final int COLUMN_DATA10 = 12;

        // Struct name
        public static final int COLUMN_FULL_NAME = 3;

        public static final int COLUMN_FIRST_NAME = 4;

        public static final int COLUMN_LAST_NAME = 5;


        /**
         * DATA5 holds the middle name, so index 7; index 6 (DATA4, the name prefix) is not read.
         */
        public static final int COLUMN_MIDDLE_NAME = 7;

        // Nick name
        public static final int COLUMN_NICKNAME = 3;

        // Phone
        public static final int COLUMN_PHONE_NUMBER = 3;

        public static final int COLUMN_PHONE_TYPE = 4;

        // Email
        public static final int COLUMN_EMAIL_ADDRESS = 3;

        public static final int COLUMN_EMAIL_TYPE = 4;

        // Organization
        public static final int COLUMN_EMPLOYER = 3;

        /**
         * Organization title is DATA4, giving index 6, while the company sits in DATA1 at index 3.
         */
        public static final int COLUMN_JOB = 6;

        // Structured Postal
        public static final int COLUMN_ADDRESS_TYPE = 4;

        /**
         * Postal type is DATA2 and street is DATA4; city, region, postcode and country follow as
         * DATA7 to DATA10 at indices 9 to 12.
         */
        public static final int COLUMN_ADDRESS_STREET = 6;

        public static final int COLUMN_ADDRESS_CITY = 9;

        public static final int COLUMN_ADDRESS_STATE = 10;

        public static final int COLUMN_ADDRESS_POSTCODE = 11;

        public static final int COLUMN_ADDRESS_COUNTRY = 12;

        // Im
        public static final int COLUMN_IM_USERNAME = 3;

        /**
         * IM protocol is DATA5 (index 7) and the custom protocol label is DATA6 (index 8); the
         * handle itself is DATA1.
         */
        public static final int COLUMN_IM_PROTOCOL = 7;

        public static final int COLUMN_IM_CUSTOM_PROTOCOL_LABEL = 8;

        //website
        public static final int COLUMN_WEBSITE = 3;

        // Event
        public static final int COLUMN_EVENT_TYPE = 4;
        public static final int COLUMN_EVENT_DATE = 3;

        // Notes
        public static final int COLUMN_NOTES = 3;

        /**
         * One placeholder, filled with the local raw contact ID as a string.
         */
        public static final String SELECTION = ContactsContract.Data.RAW_CONTACT_ID + "=?";

        public static final Uri CONTENT_URI = ContactsContract.Data.CONTENT_URI;

        /**
         * Private constructor keeps this holder of constants from being instantiated.
         */
        private DataQuery() {
        }
    }

    /**
     * Returns the raw contact object for the raw contact that matches the specified raw contact ID.
     * This method will query the platform contacts provider to obtain all the details for the
     * contact.
     *
     * @param resolver     Instance of the ContentResolver.
     * @param rawContactId Local raw contact ID.
     * @return Raw contact object associated with the specified raw contact ID.
     */
    public static RawContact getRawContact(ContentResolver resolver, long rawContactId) {
        // Prepare the instances here
        String fullName = null;
        String firstName = null;
        String middleName = null;
        String lastName = null;
        // Each *Id variable keeps the data-row URI of a single-valued field, so the RawContact can
        // later update or delete that exact row.
        Uri structNameId = null;
        String nickName = null;
        Uri nickNameId = null;
        // Lists start as null and are created only when the first row of their kind appears, so a
        // contact with no emails, IMs, phones or addresses passes null, not an empty list.
        List<RawContact.EmailInfo> emailList = null;
        List<RawContact.ImInfo> imList = null;
        List<RawContact.PhoneInfo> phoneList = null;
        String job = null;
        String employer = null;
        Uri organizationId = null;
        List<RawContact.AddressInfo> addressInfoList = null;
        String websiteUrl = null;
        Uri websiteId = null;
        String birthday = null;
        Uri birthdayId = null;
        String anniversary = null;
        Uri anniversaryId = null;
        String notes = null;
        Uri notesId = null;
        // Overwritten on every row; all rows belong to the same raw contact, so the last value
        // read is the one kept, and it stays null if there are no rows.
        String serverId = null;

        Cursor c1 = resolver.query(
                DataQuery.CONTENT_URI,
                DataQuery.PROJECTION,
                DataQuery.SELECTION,
                new String[]
                        {
                                String.valueOf(rawContactId)
                        },
                null
        );
        try {
            if (c1 != null) {
                // Each row is one data item; its MIME type decides which columns are meaningful,
                // because the same index means different fields for different kinds.
                while (c1.moveToNext()) {
                    final long dataId = c1.getLong(DataQuery.COLUMN_ID);
                    final String mimeType = c1.getString(DataQuery.COLUMN_MIMETYPE);

                    serverId = c1.getString(DataQuery.COLUMN_SERVER_ID);

                    // Builds the data row's own URI, for example ID 42 gives Data.CONTENT_URI with
                    // /42 appended, which is what the RawContact keeps for later edits.
                    Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId);
                    // For single-valued kinds such as name, nickname, website and notes, a later
                    // row of the same kind replaces the earlier values and URI.
                    if (mimeType.equals(StructuredName.CONTENT_ITEM_TYPE)) {
                        // Struct name
                        firstName = c1.getString(DataQuery.COLUMN_FIRST_NAME);
                        middleName = c1.getString(DataQuery.COLUMN_MIDDLE_NAME);
                        lastName = c1.getString(DataQuery.COLUMN_LAST_NAME);
                        fullName = c1.getString(DataQuery.COLUMN_FULL_NAME);
                        structNameId = uri;
                    } else if (mimeType.equals(Nickname.CONTENT_ITEM_TYPE)) {
                        // Nick name
                        nickName = c1.getString(DataQuery.COLUMN_NICKNAME);
                        nickNameId = uri;
                    } else if (mimeType.equals(Email.CONTENT_ITEM_TYPE)) {
                        // Email
                        if (emailList == null) {
                            emailList = new LinkedList<RawContact.EmailInfo>();
                        }
                        // Multi-valued kinds keep every row in cursor order, each paired with its
                        // own URI and type code.
                        final RawContact.EmailInfo emailInfo = new RawContact.EmailInfo(uri, c1.getString(DataQuery.COLUMN_EMAIL_ADDRESS), c1.getInt(DataQuery.COLUMN_EMAIL_TYPE));
                        emailList.add(emailInfo);
                    } else if (mimeType.equals(Im.CONTENT_ITEM_TYPE)) {
                        // Im
                        if (imList == null) {
                            imList = new LinkedList<RawContact.ImInfo>();
                        }
                        final RawContact.ImInfo imInfo = new RawContact.ImInfo(uri,
                                c1.getString(DataQuery.COLUMN_IM_USERNAME),
                                c1.getInt(DataQuery.COLUMN_IM_PROTOCOL),
                                c1.getString(DataQuery.COLUMN_IM_CUSTOM_PROTOCOL_LABEL));
                        imList.add(imInfo);
                    } else if (mimeType.equals(Phone.CONTENT_ITEM_TYPE)) {
                        // Phone
                        if (phoneList == null) {
                            phoneList = new LinkedList<RawContact.PhoneInfo>();
                        }
                        final RawContact.PhoneInfo phoneInfo = new RawContact.PhoneInfo(uri, c1.getString(DataQuery.COLUMN_PHONE_NUMBER), c1.getInt(DataQuery.COLUMN_PHONE_TYPE));
                        phoneList.add(phoneInfo);

                    } else if (mimeType.equals(Organization.CONTENT_ITEM_TYPE)) {
                        // Organization
                        final String org = c1.getString(DataQuery.COLUMN_EMPLOYER);
                        final String title = c1.getString(DataQuery.COLUMN_JOB);
                        // The URI follows the last organization row, while employer and job below
                        // keep the first non-null values, so with two organization rows the values
                        // and URI can come from different rows.
                        organizationId = uri;
                        if ((org != null) && (employer == null)) {
                            employer = org;
                        }
                        if ((title != null) && (job == null)) {
                            job = title;
                        }
                    } else if (mimeType.equals(StructuredPostal.CONTENT_ITEM_TYPE)) {
                        // Address
                        final String country = c1.getString(DataQuery.COLUMN_ADDRESS_COUNTRY);
                        final String street = c1.getString(DataQuery.COLUMN_ADDRESS_STREET);
                        final String city = c1.getString(DataQuery.COLUMN_ADDRESS_CITY);
                        final String state = c1.getString(DataQuery.COLUMN_ADDRESS_STATE);
                        final String zip = c1.getString(DataQuery.COLUMN_ADDRESS_POSTCODE);
                        final RawContact.Address address = new RawContact.Address(country, street, city, state, zip);
                        // The type is read as an int straight from DATA2, alongside the address
                        // fields gathered into RawContact.Address.
                        final RawContact.AddressInfo addressInfo = new RawContact.AddressInfo(uri, address, c1.getInt(DataQuery.COLUMN_ADDRESS_TYPE));

                        if (addressInfoList == null) {
                            addressInfoList = new LinkedList<RawContact.AddressInfo>();
                        }
                        addressInfoList.add(addressInfo);
                    } else if (mimeType.equals(Website.CONTENT_ITEM_TYPE)) {
                        // Website
                        websiteUrl = c1.getString(DataQuery.COLUMN_WEBSITE);
                        websiteId = uri;
                    } else if (mimeType.equals(Event.CONTENT_ITEM_TYPE)) {
                        // Event
                        final int eventType = c1.getInt(DataQuery.COLUMN_EVENT_TYPE);
                        if (eventType == Event.TYPE_BIRTHDAY) {
                            birthday = c1.getString(DataQuery.COLUMN_EVENT_DATE);
                            birthdayId = uri;
                        } else if (eventType == Event.TYPE_ANNIVERSARY) {
                            anniversary = c1.getString(DataQuery.COLUMN_EVENT_DATE);
                            anniversaryId = uri;
                        }
                    } else if (mimeType.equals(Note.CONTENT_ITEM_TYPE)) {
                        // notes
                        notes = c1.getString(DataQuery.COLUMN_NOTES);
                        notesId = uri;
                    }
                }
            }
        } finally {
            // The cursor is closed before building the result, so all values must already be
            // copied into locals.
            if (c1 != null) {
                c1.close();
            }
        }

        // Create the Contact object

        final RawContact rawContact = RawContact.create(
                fullName,
                firstName,
                middleName,
                lastName,
                nickName,
                emailList,
                imList,
                phoneList,
                job,
                employer,
                addressInfoList,
                websiteUrl,
                birthday,
                anniversary,
                notes,
                serverId,
                rawContactId
        );
        // Set the Ids
        rawContact.setNameUri(structNameId);
        rawContact.setNicknameUri(nickNameId);
        rawContact.setOrganizationUri(organizationId);
        rawContact.setWebsiteUri(websiteId);
        rawContact.setBirthdayUri(birthdayId);
        rawContact.setAnniversaryUri(anniversaryId);
        rawContact.setNotesUri(notesId);
        return rawContact;
    }

    /**
     * Gets the list of contacts that have been changed locally.
     *
     * @param resolver Instance of the ContentResolver.
     * @param account        Account owning the contacts.
     * @return List of contacts that have been changed.
     */
    public static Map<Integer, DirtyContactsInfo> getDirtyContactsList(ContentResolver resolver, Account account) {
        // Get all dirty contacts for the specified account
        Map<Integer, DirtyContactsInfo> dirtyContacts = null;
        // With a null resolver or account the method returns null without querying; otherwise it
        // returns a map, empty when no row is dirty.
        if (resolver != null && account != null) {
            dirtyContacts = new HashMap<Integer, DirtyContactsInfo>();
            // DirtyQuery.SELECTION fixes DIRTY=1, so only rows flagged as changed locally come
            // back, including rows flagged DELETED that still await removal.
            Cursor c1 = resolver.query(
                    DirtyQuery.CONTENT_URI,
                    DirtyQuery.PROJECTION,
                    DirtyQuery.SELECTION,
                    new String[]
                            {
                                    account.type,
                                    account.name
                            },
                    null
            );
            try {
                if (c1 != null) {
                    while (c1.moveToNext()) {
                        // The raw contact _ID is read as an int and used as the map key, so each
                        // dirty raw contact appears once.
                        final int rawContactsId = c1.getInt(DirtyQuery.COLUMN_RAW_CONTACT_ID);
                        final int rawContacts_ContactId = c1.getInt(DirtyQuery.COLUMN_RAW_CONTACTS_CONTACT_ID);
                        final String serverContactId = c1.getString(DirtyQuery.COLUMN_SERVER_CONTACT_ID);
                        final String eTag = c1.getString(DirtyQuery.COLUMN_CONTACT_ETAG);
                        // DELETED is stored as an integer; only the value 1 counts as deleted.
                        final boolean isDeleted = c1.getInt(DirtyQuery.COLUMN_DELETED) == 1;
                        DirtyContactsInfo dirtyContactsInfo = new DirtyContactsInfo(
                                rawContacts_ContactId,
                                serverContactId,
                                eTag,
                                isDeleted
                        );
                        dirtyContacts.put(rawContactsId, dirtyContactsInfo);
                    }
                }
            } finally {
                if (c1 != null) {
                    c1.close();
                }
            }
        }
        return dirtyContacts;
    }


    /**
     * Immutable summary of one dirty raw contact, holding its aggregate contact ID, server ID from
     * SYNC1, ETag from SYNC2 and deleted flag, as read by getDirtyContactsList.
     */
    public static class DirtyContactsInfo {
        /**
         * This is RawContacts.CONTACT_ID, the aggregate contact the raw contact belongs to, not
         * the raw contact's own _ID, which is the map key instead.
         */
        private final int mRawContacts_ContactId;
        private final String mSourceId;
        private final String mETag;
        private final boolean mIsDeleted;

        /**
         * Package-private, so outside code obtains instances only through getDirtyContactsList.
         */
        DirtyContactsInfo(int rawContacts_ContactId, String sourceId, String eTag, boolean isDeleted) {
            mRawContacts_ContactId = rawContacts_ContactId;
            mSourceId = sourceId;
            mETag = eTag;
            mIsDeleted = isDeleted;
        }

        public int getRawContacts_ContactId() {
            return mRawContacts_ContactId;
        }

        public String getSourceId() {
            return mSourceId;
        }

        public String getETag() {
            return mETag;
        }

        public boolean isDeleted() {
            return mIsDeleted;
        }
    }

    /**
     * Query holder listing the server ID and ETag of every raw contact in an account; the two
     * indices must match the projection order.
     */
    private static final class GetAllContactIDsQuery {
        public static final String[] PROJECTION =
                new String[]{ContactsContract.RawContacts.SYNC1, // Contact ID
                        ContactsContract.RawContacts.SYNC2}; // ETag

        public static final int COLUMN_RAW_CONTACT_SYNC1_SOURCE_ID = 0;

        public static final int COLUMN_RAW_CONTACT_SYNC2_ETAG = 1;

        /**
         * Two placeholders, filled with account type then account name; no DIRTY or DELETED filter
         * applies, so every raw contact of the account matches.
         */
        public static final String SELECTION = ContactsContract.RawContacts.ACCOUNT_TYPE + "=?"
                + " AND " + ContactsContract.RawContacts.ACCOUNT_NAME + "=?";

        public static final Uri CONTENT_URI = ContactsContract.RawContacts.CONTENT_URI;
    }

    /**
     * Query holder for locally changed raw contacts of one account; the five indices below follow
     * the projection order from 0 to 4.
     */
    private static final class DirtyQuery {
        public static final String[] PROJECTION =
                new String[]{ContactsContract.RawContacts._ID,
                        ContactsContract.RawContacts.CONTACT_ID,
                        ContactsContract.RawContacts.SYNC1,
                        ContactsContract.RawContacts.SYNC2,
                        ContactsContract.RawContacts.DELETED
                };

        public static final int COLUMN_RAW_CONTACT_ID = 0;
        public static final int COLUMN_RAW_CONTACTS_CONTACT_ID = 1;
        public static final int COLUMN_SERVER_CONTACT_ID = 2;
        public static final int COLUMN_CONTACT_ETAG = 3;
        public static final int COLUMN_DELETED = 4;

        /**
         * DIRTY=1 is written into the selection itself, while account type and name are bound
         * through the two placeholders in that order.
         */
        public static final String SELECTION = ContactsContract.RawContacts.DIRTY + "=1"
                + " AND " + ContactsContract.RawContacts.ACCOUNT_TYPE + "=?"
                + " AND " + ContactsContract.RawContacts.ACCOUNT_NAME + "=?";

        public static final Uri CONTENT_URI = ContactsContract.RawContacts.CONTENT_URI;
    }
}
