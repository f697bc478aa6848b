/*
 * Base for the sync tests. Before each test it clears the sync service's cached adapter, starts
 * the server with one user and address book, registers the contacts provider, and takes the
 * resolver and the AccountManager. Subclasses call addAccount to log in with the fixed credentials
 * and then read rows back by href through the query helpers. SYNC1 is the column that holds a
 * card's href. The server is stopped after every test.
 */
package com.amazon.yahoo.syncadapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.amazon.yahoo.example.StartExample;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AccountServer;

/**
 * A fresh app process: the stand-in server with one user and address book, the stand-in contacts
 * provider, and no sync adapter left from an earlier test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SyncTestBase {
    protected static final String USER = "alice@example.com";
    protected static final String PASSWORD = "secret";
    protected static final String BOOK = StartExample.BOOK;
    /**
     * Path of the test book on the server; every card href and SYNC1 value in these tests starts
     * with it.
     */
    protected static final String BOOK_HREF = "/addressbooks/" + USER + "/" + BOOK + "/";

    protected AccountServer server;
    protected ContentResolver resolver;
    protected AccountManager accountManager;

    @Before
    public void startHost() throws Exception {
        // The field is private and static, so it is cleared through reflection, and passing null
        // as the instance is enough for a static field.
        Field adapter = YahooContactsSyncService.class.getDeclaredField("sSyncAdapter");
        adapter.setAccessible(true);
        adapter.set(null, null);
        // The user and book exist before any account is added, so each test starts with an empty
        // book unless it adds cards.
        server = StartExample.startServer();
        server.addUser(USER, PASSWORD);
        server.addAddressBook(USER, BOOK);
        StartExample.registerContactsProvider();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        accountManager = AccountManager.get(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected Account addAccount() throws Exception {
        // Adding the account makes the first password login, which tokenRequests counts. The
        // returned Account refers to it by name and type.
        StartExample.addAccount(StartExample.credentials(USER, PASSWORD));
        return new Account(USER, Constants.ACCOUNT_TYPE);
    }

    /** How many logins with a password reached the server. */
    protected long tokenRequests() {
        // Counts logged requests to the token path, one for each login made with the password.
        return server.requests().stream().filter(r -> r.startsWith("GET /config/pwtoken_get")).count();
    }

    /** The value of a column of the account's raw contact with this href, or null. */
    protected String rawContactValue(String href, String column) {
        // Matches SYNC1 across all accounts and reads the first row only.
        try (Cursor c = resolver.query(RawContacts.CONTENT_URI, new String[] {column}, RawContacts.SYNC1 + "=?",
                new String[] {href}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The non-null values of one data column of a kind for the raw contact with this href, comma-joined. */
    protected String dataValues(String href, String mimeType, String column) {
        StringBuilder values = new StringBuilder();
        // Ordering by _id makes the joined values follow insertion order; the subquery names the
        // raw_contacts table and sync1 column directly. For example, phone rows inserted as
        // 555-0100 and then 555-0101 give "555-0100,555-0101", and a kind with no non-null values
        // gives "".
        try (Cursor c = resolver.query(Data.CONTENT_URI, new String[] {column}, Data.MIMETYPE + "=? AND "
                + Data.RAW_CONTACT_ID + "=(SELECT _id FROM raw_contacts WHERE sync1=?)", new String[] {mimeType, href},
                "_id")) {
            while (c.moveToNext()) {
                if (c.getString(0) != null) {
                    values.append(values.length() > 0 ? "," : "").append(c.getString(0));
                }
            }
        }
        return values.toString();
    }

    protected int rawContactCount(Account account) {
        try (Cursor c = resolver.query(RawContacts.CONTENT_URI, null, RawContacts.ACCOUNT_NAME + "=? AND "
                + RawContacts.ACCOUNT_TYPE + "=?", new String[] {account.name, account.type}, null)) {
            // Counts every raw contact row with the account's name and type.
            return c.getCount();
        }
    }

    /** Adds a contact as the user would, without the sync-adapter flag, and returns its raw contact Uri. */
    protected Uri addLocalContact(Account account, String given, String family, String phone) {
        ContentValues values = new ContentValues();
        values.put(RawContacts.ACCOUNT_NAME, account.name);
        values.put(RawContacts.ACCOUNT_TYPE, account.type);
        // The raw contact is inserted with only the account name and type and without the
        // sync-adapter flag, so it counts as a local change.
        Uri rawContact = resolver.insert(RawContacts.CONTENT_URI, values);
        BatchOperation batch = new BatchOperation(resolver);
        // Passing false makes the name and phone rows an ordinary edit; phone type 2 is
        // Phone.TYPE_MOBILE.
        ContactOperations.updateExistingContact(RuntimeEnvironment.getApplication(), ContentUris.parseId(rawContact),
                false, batch).addName(null, given, null, family).addPhone(phone, 2);
        batch.execute();
        return rawContact;
    }

    protected static String card(String given, String family, String... lines) {
        // Builds a vCard 3.0 with CRLF line ends. Given A and family B, this gives N:B;A;;; and
        // FN:A B, and each extra line is copied as is before END:VCARD.
        StringBuilder card = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\nN:" + family + ";" + given + ";;;\r\nFN:"
                + given + " " + family + "\r\n");
        for (String line : lines) {
            card.append(line).append("\r\n");
        }
        return card.append("END:VCARD\r\n").toString();
    }
}
