/*
 * Exercises ContactManager and ContactOperations directly against the contacts provider that
 * StartExample registers under Robolectric, with no server involved. Contacts are queued into a
 * BatchOperation through the ContactOperations builder and written by execute. They are then read
 * back through ContactManager's lookup, listing and dirty-tracking queries. The tests depend on
 * the provider telling apart writes made as the sync adapter from ordinary writes, since that
 * decides which rows come back as dirty. registerProvider runs before every test, so each test
 * starts by registering the provider and taking a resolver from the application context.
 */
package com.amazon.yahoo.syncadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.RawContacts;

import com.amazon.yahoo.example.StartExample;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactManagerTest {
    /**
     * All rows are written under this one account. The dirty-list test contrasts it with a second
     * account of the same type, showing that the queries filter on account name as well as type.
     */
    private final Account account = new Account("alice@example.com", Constants.ACCOUNT_TYPE);
    private Context context;
    private ContentResolver resolver;

    @Before
    public void registerProvider() {
        StartExample.registerContactsProvider();
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
    }

    /**
     * Creates a contact with a name and one mobile phone under the given href, and returns the raw
     * contact id that lookupRawContact finds for it. The isSyncOperation flag decides whether the
     * write counts as the sync adapter's, which the dirty-list test depends on.
     */
    private long newContact(String href, boolean isSyncOperation) {
        BatchOperation batch = new BatchOperation(resolver);
        ContactOperations.createNewContact(context, href, account.name, account.type, isSyncOperation, batch)
                .addName(null, "Ann", "Marie", "Archer").addPhone("555-0100", Phone.TYPE_MOBILE);
        // Three operations sit in the batch before execute and none after it, so execute drains
        // the queue.
        assertEquals(3, batch.size());
        batch.execute();
        assertEquals(0, batch.size());
        return ContactManager.lookupRawContact(resolver, account, href);
    }

    @Test
    public void queuedContactReadsBackWithEveryField() {
        BatchOperation batch = new BatchOperation(resolver);
        // Every kind of field the builder supports is added, with email and event added twice
        // under different types, so the read-back below can check order and type mapping.
        ContactOperations.createNewContact(context, "/ab/ann.vcf", account.name, account.type, true, batch)
                .addName(null, "Ann", "Marie", "Archer").addNickname("Annie")
                .addEmail("ann@example.com", Email.TYPE_HOME).addEmail("ann@acme.example", Email.TYPE_WORK)
                .addIm("ann.im", Im.PROTOCOL_CUSTOM, "Chat").addPhone("555-0100", Phone.TYPE_MOBILE)
                .addOrganization("Engineer", "Acme")
                .addAddress(StructuredPostal.TYPE_HOME, "USA", "1 Main St", "Springfield", "IL", "62701")
                .addWebsite("http://ann.example.com").addEvent("1980-05-17", Event.TYPE_BIRTHDAY)
                .addEvent("2005-06-01", Event.TYPE_ANNIVERSARY).addNotes("Met at the fair");
        batch.execute();

        long id = ContactManager.lookupRawContact(resolver, account, "/ab/ann.vcf");
        assertTrue(id > 0);
        // A known href yields a positive id, while an unknown href yields 0.
        assertEquals(0, ContactManager.lookupRawContact(resolver, account, "/ab/none.vcf"));
        // The client list is keyed by href, and with one contact stored it has exactly one entry.
        Map<String, String> onClient = ContactManager.getContactIdListOnClient(resolver, account);
        assertTrue(onClient.containsKey("/ab/ann.vcf"));
        assertEquals(1, onClient.size());

        // List entries come back in the order they were added, so index 1 of the email list is the
        // work address.
        RawContact contact = ContactManager.getRawContact(resolver, id);
        assertEquals("/ab/ann.vcf", contact.getSourceId());
        assertEquals("Ann", contact.getFirstName());
        assertEquals("Marie", contact.getMiddleName());
        assertEquals("Archer", contact.getLastName());
        assertEquals("Annie", contact.getNickname());
        assertEquals(2, contact.getEmailList().size());
        assertEquals("ann@acme.example", contact.getEmailList().get(1).getAddress());
        assertEquals(Email.TYPE_WORK, contact.getEmailList().get(1).getType());
        assertEquals("ann.im", contact.getImList().get(0).getUserName());
        assertEquals(Im.PROTOCOL_CUSTOM, contact.getImList().get(0).getProtocol());
        assertEquals("Chat", contact.getImList().get(0).getCustomProtocolLabel());
        assertEquals("555-0100", contact.getPhoneList().get(0).getNumber());
        assertEquals(Phone.TYPE_MOBILE, contact.getPhoneList().get(0).getType());
        assertEquals("Engineer", contact.getJob());
        assertEquals("Acme", contact.getEmployer());
        RawContact.AddressInfo address = contact.getAddressList().get(0);
        assertEquals(StructuredPostal.TYPE_HOME, address.getType());
        assertEquals("USA", address.getAddress().getCountry());
        assertEquals("1 Main St", address.getAddress().getStreet());
        assertEquals("Springfield", address.getAddress().getCity());
        assertEquals("IL", address.getAddress().getState());
        assertEquals("62701", address.getAddress().getPostalCode());
        assertEquals("http://ann.example.com", contact.getWebsite());
        // Birthday and anniversary are both event rows but are returned through separate getters,
        // chosen by event type.
        assertEquals("1980-05-17", contact.getBirthday());
        assertEquals("2005-06-01", contact.getAnniversary());
        assertEquals("Met at the fair", contact.getNotes());
        // The contact also carries the Uris of the rows it was built from, at least for the name,
        // notes and birthday.
        assertTrue(contact.getNameUri() != null && contact.getNotesUri() != null && contact.getBirthdayUri() != null);
    }

    @Test
    public void changesWithoutTheSyncAdapterFlagMarkTheContactDirty() {
        // Four contacts cover the cases: one later touched only in a sync column, one written
        // without the sync flag, one whose phone row is edited afterwards, and one deleted
        // afterwards.
        long synced = newContact("/ab/synced.vcf", true);
        long local = newContact("/ab/local.vcf", false);
        long edited = newContact("/ab/edited.vcf", true);
        long deleted = newContact("/ab/deleted.vcf", true);
        ContentValues phone = new ContentValues();
        phone.put(Phone.NUMBER, "555-0199");
        // This update and the delete below go through the resolver without the sync-adapter flag,
        // as an ordinary edit by another app would.
        resolver.update(ContactsContract.Data.CONTENT_URI, phone, ContactsContract.Data.RAW_CONTACT_ID + "=?",
                new String[] {Long.toString(edited)});
        ContentValues syncColumns = new ContentValues();
        // Changing only SYNC2 must not make the contact dirty, so the contact written with the
        // sync flag is expected to stay out of the list.
        syncColumns.put(RawContacts.SYNC2, "\"9\"");
        resolver.update(ContentUris.withAppendedId(RawContacts.CONTENT_URI, synced), syncColumns, null, null);
        resolver.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, deleted), null, null);

        // The result is keyed by raw contact id narrowed to int, hence the casts in the lookups
        // below.
        Map<Integer, ContactManager.DirtyContactsInfo> dirty = ContactManager.getDirtyContactsList(resolver, account);

        assertEquals(3, dirty.size());
        assertFalse(dirty.containsKey((int) synced));
        assertFalse(dirty.get((int) local).isDeleted());
        assertFalse(dirty.get((int) edited).isDeleted());
        // A deleted contact still appears, flagged as deleted and still carrying its href and id,
        // so a sync can tell which card it belonged to.
        assertTrue(dirty.get((int) deleted).isDeleted());
        assertEquals("/ab/deleted.vcf", dirty.get((int) deleted).getSourceId());
        assertEquals(deleted, dirty.get((int) deleted).getRawContacts_ContactId());
        // An account with no contacts gets an empty map, unlike getContactIdListOnClient, which
        // gives null when nothing is stored.
        assertTrue(ContactManager.getDirtyContactsList(resolver, new Account("bob", Constants.ACCOUNT_TYPE)).isEmpty());
    }

    @Test
    public void deleteContactRemovesTheRawContactAndItsData() {
        long id = newContact("/ab/ann.vcf", true);
        BatchOperation batch = new BatchOperation(resolver);

        // deleteContact takes the account and href rather than an id, and the checks below follow
        // executing the batch it was given.
        ContactManager.deleteContact(resolver, account, "/ab/ann.vcf", batch);
        batch.execute();

        assertEquals(0, ContactManager.lookupRawContact(resolver, account, "/ab/ann.vcf"));
        // With the only contact gone the client list is null rather than empty. Its data rows are
        // gone too, so reading the old id gives a null phone list.
        assertNull(ContactManager.getContactIdListOnClient(resolver, account));
        assertNull(ContactManager.getRawContact(resolver, id).getPhoneList());
    }

    @Test
    public void accountContactsVisibilityIsWritten() {
        // Visibility is stored per account in the Settings table as UNGROUPED_VISIBLE for the
        // account's name and type, and true reads back as 1.
        ContactManager.setAccountContactsVisibility(context, account, true);

        Uri settings = ContactsContract.Settings.CONTENT_URI;
        try (Cursor c = resolver.query(settings, new String[] {ContactsContract.Settings.UNGROUPED_VISIBLE},
                ContactsContract.Settings.ACCOUNT_NAME + "=? AND " + ContactsContract.Settings.ACCOUNT_TYPE + "=?",
                new String[] {account.name, account.type}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
        }
    }
}
