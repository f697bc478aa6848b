/*
 * Drives the app as the platform would, end to end: it seeds the account server with a folder's
 * .vcf cards under one address book, registers the contacts provider, adds an account by calling
 * the authenticator's binder, runs one contacts sync through the sync adapter's binder and prints
 * what ended up on each side. The static helpers are also called by the tests and depend on order:
 * startServer before addAccount so the login and CardDAV URLs point at the server,
 * registerContactsProvider before sync so the adapter's writes have a provider, and addAccount
 * before sync so the account exists.
 */
package com.amazon.yahoo.example;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.amazon.yahoo.syncadapter.Constants;
import com.amazon.yahoo.syncadapter.YahooAuthHelper;
import com.amazon.yahoo.syncadapter.YahooAuthenticatorService;
import com.amazon.yahoo.syncadapter.YahooContactsSyncService;
import com.android.providers.contacts.ContactsProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import standin.AccountServer;

/**
 * The start: does the system's part and no more. It starts the stand-in server seeded with the .vcf
 * files of a folder, registers the stand-in contacts provider, lets Robolectric create the app from
 * the manifest, adds an account through the authenticator's binder, runs one contacts sync through
 * the sync adapter's binder, and prints the account's raw contacts and the server's cards.
 *
 * mvn -B test -Dtest=StartExample -Dexample.vcf=DIR -Dexample.user=USER -Dexample.password=PASSWORD
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * Name of the one address book the cards are put into and later read back from; run uses it
     * both for seeding and for the final listing.
     */
    public static final String BOOK = "Contacts";

    @Test
    public void run() throws Exception {
        // User and password come from system properties so the example can run with other
        // credentials; the same pair is registered on the server and sent to the authenticator, so
        // the login matches.
        String user = System.getProperty("example.user", "alice@example.com");
        String password = System.getProperty("example.password", "secret");
        AccountServer server = startServer();
        server.addUser(user, password);
        server.addAddressBook(user, BOOK);
        // Only names ending in .vcf are taken; listFiles returns null when the folder does not
        // exist, so a wrong example.vcf path ends in a NullPointerException at the sort below.
        File[] files = new File(System.getProperty("example.vcf", "example/vcf")).listFiles((d, n) -> n.endsWith(".vcf"));
        // Sorting by file name fixes the order the cards are stored in, since listFiles gives them
        // in no set order.
        Arrays.sort(files);
        for (File file : files) {
            server.putCard(user, BOOK, file.getName(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        // The provider must be registered before the sync so the adapter's batch writes to the
        // contacts authority reach it.
        registerContactsProvider();

        // The Account is built from the names in the answer bundle rather than from user, so it
        // matches whatever the authenticator created.
        Bundle answer = addAccount(credentials(user, password));
        Account account = new Account(answer.getString(AccountManager.KEY_ACCOUNT_NAME),
                answer.getString(AccountManager.KEY_ACCOUNT_TYPE));
        System.out.println("account added: " + account.name + " (" + account.type + ")");
        // sync returns once the adapter reports finished or its 60-second deadline passes, so
        // result prints as null after a timeout.
        SyncResult result = sync(account, new Bundle());
        System.out.println("sync finished: " + result);

        System.out.println("raw contacts of the account:");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Only this account's raw contacts are listed, matched by account name; SYNC1, SYNC2 and
        // DIRTY are printed as the sync left them.
        try (Cursor c = resolver.query(RawContacts.CONTENT_URI, new String[] {RawContacts._ID, RawContacts.SYNC1,
                RawContacts.SYNC2, RawContacts.DIRTY}, RawContacts.ACCOUNT_NAME + "=?", new String[] {account.name}, null)) {
            while (c.moveToNext()) {
                // Each data kind is a separate query per raw contact, so a contact with two phones
                // prints them comma-joined, for example phones=555-1,555-2.
                System.out.println("  " + field(resolver, c.getLong(0), StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME)
                        + " phones=" + field(resolver, c.getLong(0), Phone.CONTENT_ITEM_TYPE, Phone.NUMBER)
                        + " emails=" + field(resolver, c.getLong(0), Email.CONTENT_ITEM_TYPE, Email.ADDRESS)
                        + " sync1=" + c.getString(1) + " sync2=" + c.getString(2) + " dirty=" + c.getInt(3));
            }
        }
        System.out.println("cards on the server:");
        for (Map.Entry<String, String> card : server.cards(user, BOOK).entrySet()) {
            // The (?m)^ pattern matches the start of every line, so each line of a card is
            // indented four spaces under its key.
            System.out.println("  " + card.getKey() + "\n" + card.getValue().trim().replaceAll("(?m)^", "    "));
        }
        server.stop();
    }

    /**
     * Joins the given column of every data row of one raw contact and mime type with commas; no
     * matching rows gives an empty string.
     */
    private static String field(ContentResolver resolver, long rawContactId, String mimeType, String column) {
        StringBuilder values = new StringBuilder();
        try (Cursor c = resolver.query(Data.CONTENT_URI, new String[] {column}, Data.RAW_CONTACT_ID + "=? AND "
                + Data.MIMETYPE + "=?", new String[] {Long.toString(rawContactId), mimeType}, null)) {
            while (c.moveToNext()) {
                // The comma goes in front of every value but the first, so there is no trailing
                // separator.
                values.append(values.length() > 0 ? "," : "").append(c.getString(0));
            }
        }
        return values.toString();
    }

    /** Starts the stand-in server and points the app's login and CardDAV settings at it. */
    public static AccountServer startServer() throws Exception {
        AccountServer server = new AccountServer();
        // Both base URLs are set before addAccount or sync runs, so the authenticator's login and
        // the adapter's CardDAV calls go to this server.
        System.setProperty(YahooAuthHelper.LOGIN_URL_PROPERTY, server.url());
        System.setProperty(Constants.CARDDAV_URL_PROPERTY, server.url());
        return server;
    }

    public static void registerContactsProvider() {
        // Installs ContactsProvider under the contacts authority, so resolver calls on
        // ContactsContract URIs are served by it.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /**
     * Builds the addAccount options with user, password and contacts sync switched on; callers add
     * or override keys before passing the bundle on.
     */
    public static Bundle credentials(String user, String password) {
        Bundle options = new Bundle();
        options.putString(YahooAuthenticatorService.OPTIONS_USERNAME, user);
        options.putString(YahooAuthenticatorService.OPTIONS_PASSWORD, password);
        options.putBoolean(YahooAuthenticatorService.OPTIONS_CONTACTS_SYNC_ENABLED, true);
        return options;
    }

    /** Binds the authenticator as the account manager does and calls addAccount through its binder. */
    public static Bundle addAccount(Bundle options) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted to the app first, so account manager calls made while adding the account are
        // permitted.
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        Intent intent = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT);
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(YahooAuthenticatorService.class, intent).create().get().onBind(intent));
        // answer.get() is read right after addAccount returns, so only a result delivered during
        // that call is seen; otherwise null is returned.
        AtomicReference<Bundle> answer = new AtomicReference<Bundle>();
        authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                answer.set(value);
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // An error from the authenticator surfaces as an exception thrown from the
                // callback.
                throw new IllegalStateException(errorMessage);
            }
        }, Constants.ACCOUNT_TYPE, null, null, options);
        return answer.get();
    }

    /**
     * Binds the sync service as the sync manager does, starts one contacts sync through its binder
     * and waits for it to finish, running the main looper meanwhile.
     */
    public static SyncResult sync(Account account, Bundle extras) throws Exception {
        // Calls into the adapter's binder from here on carry the system uid as the caller.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        Intent intent = new Intent("android.content.SyncAdapter");
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(
                Robolectric.buildService(YahooContactsSyncService.class, intent).create().get().onBind(intent));
        AtomicReference<SyncResult> finished = new AtomicReference<SyncResult>();
        // One deadline covers all attempts: 60000 ms from the first start, after which neither
        // loop waits any longer.
        long deadline = System.currentTimeMillis() + 60000;
        do {
            // The sync before may not have let go of the account yet: the sync manager tries again.
            finished.set(null);
            // Each attempt passes a fresh callback; onFinished stores the SyncResult that ends the
            // wait below.
            adapter.startSync(new ISyncContext.Stub() {
                @Override
                public void sendHeartbeat() {
                }

                @Override
                public void onFinished(SyncResult result) {
                    finished.set(result);
                }
            }, ContactsContract.AUTHORITY, account, extras);
            while (finished.get() == null && System.currentTimeMillis() < deadline) {
                // Idling the main looper runs anything posted to the main thread meanwhile, and
                // the 10 ms sleep paces the polling.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } while (finished.get() != null && finished.get().syncAlreadyInProgress);
        return finished.get();
    }
}
