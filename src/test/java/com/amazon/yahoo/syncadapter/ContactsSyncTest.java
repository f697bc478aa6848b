/*
 * Runs whole syncs end to end through StartExample.sync, against the server and contacts provider
 * that SyncTestBase sets up, then checks both sides. Each test adds the account, seeds server
 * cards or local contacts, and syncs. It then inspects raw contact and data rows, the account's
 * user data and the server's log of requests. The request log is an ordered list of strings of the
 * form "METHOD path", so taking its size just before a sync isolates what that one sync sent.
 * Besides pulling and pushing cards, the tests cover session recovery, refused logins, separate
 * address books and an account removed mid-sync.
 */
package com.amazon.yahoo.syncadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.amazon.yahoo.example.StartExample;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ContactsSyncTest extends SyncTestBase {

    /**
     * Returns the requests logged from index from onward, as a view of the server's list; callers
     * pass the list's size taken just before a sync.
     */
    private List<String> requestsSince(int from) {
        List<String> all = server.requests();
        return all.subList(from, all.size());
    }

    @Test
    public void serverCardsArePulledChangedAndRemovedLocally() throws Exception {
        // putCard returns the card's href, which the sync stores as the raw contact's SYNC1 and
        // which the helpers use to find it.
        String ann = server.putCard(USER, BOOK, "ann.vcf", card("Ann", "Archer", "TEL;TYPE=CELL:555-0100",
                "TEL;TYPE=WORK:555-0101", "EMAIL;TYPE=HOME:ann@example.com", "ORG:Acme", "TITLE:Engineer"));
        // ADR parts follow vCard order: post office box, extended address, street, locality,
        // region, postal code and country, so the fourth part becomes the city.
        String bob = server.putCard(USER, BOOK, "bob.vcf", card("Bob", "Baker", "TEL;TYPE=HOME:555-0200",
                "ADR;TYPE=WORK:;;1 Main St;Springfield;IL;62701;USA"));
        Account account = addAccount();

        StartExample.sync(account, new Bundle());

        assertEquals(2, rawContactCount(account));
        assertEquals("Ann", dataValues(ann, StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME));
        assertEquals("Archer", dataValues(ann, StructuredName.CONTENT_ITEM_TYPE, StructuredName.FAMILY_NAME));
        // Both phones come back in card order, and the vCard CELL and WORK types become
        // TYPE_MOBILE and TYPE_WORK.
        assertEquals("555-0100,555-0101", dataValues(ann, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
        assertEquals(Phone.TYPE_MOBILE + "," + Phone.TYPE_WORK, dataValues(ann, Phone.CONTENT_ITEM_TYPE, Phone.TYPE));
        assertEquals("ann@example.com", dataValues(ann, Email.CONTENT_ITEM_TYPE, Email.ADDRESS));
        assertEquals("Acme", dataValues(ann, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY));
        assertEquals("Engineer", dataValues(ann, Organization.CONTENT_ITEM_TYPE, Organization.TITLE));
        assertEquals("Springfield", dataValues(bob, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.CITY));
        assertEquals(server.cards(USER, BOOK).size(), 2);
        // Rows written by the sync are not dirty, and each pulled contact keeps a SYNC2 value.
        assertEquals("0", rawContactValue(ann, RawContacts.DIRTY));
        assertNotNull(rawContactValue(bob, RawContacts.SYNC2));
        // After a full pull, the stored sync revision for the book equals the server's ctag; with
        // that ctag unchanged, the next sync sends only PROPFIND requests.
        assertEquals(server.ctag(USER, BOOK), AccountManagerUtils.getSyncRevision(RuntimeEnvironment.getApplication(),
                account, BOOK_HREF));
        // Discovery saves the principal URL and the address book root URL in the account's user
        // data.
        assertEquals("/principals/users/" + USER + "/", accountManager.getUserData(account, Constants.PRINCIPAL_URL));
        assertEquals("/addressbooks/" + USER + "/", accountManager.getUserData(account, Constants.ROOT_COLLECTION_URL));

        int before = server.requests().size();
        StartExample.sync(account, new Bundle());
        // With nothing changed on either side, every request of the second sync must be a PROPFIND
        // on the book or on the root collection.
        for (String request : requestsSince(before)) {
            assertTrue(request, request.startsWith("PROPFIND " + BOOK_HREF) || request.startsWith("PROPFIND /addressbooks/" + USER + "/"));
        }

        // The replaced card has a new family name, one phone instead of two, a second email and no
        // TITLE, and the other card is removed from the server.
        server.putCard(USER, BOOK, "ann.vcf", card("Ann", "Archer-Smith", "TEL;TYPE=CELL:555-0199",
                "EMAIL;TYPE=HOME:ann@example.com", "EMAIL;TYPE=WORK:ann@acme.example", "ORG:Acme"));
        server.removeCard(USER, BOOK, "bob.vcf");
        StartExample.sync(account, new Bundle());

        assertEquals(1, rawContactCount(account));
        // The removed card's raw contact is gone entirely.
        assertNull(rawContactValue(bob, RawContacts._ID));
        assertEquals("Archer-Smith", dataValues(ann, StructuredName.CONTENT_ITEM_TYPE, StructuredName.FAMILY_NAME));
        assertEquals("555-0199", dataValues(ann, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
        assertEquals("ann@example.com,ann@acme.example", dataValues(ann, Email.CONTENT_ITEM_TYPE, Email.ADDRESS));
        // With TITLE absent from the new card, no non-null title is left, so dataValues returns
        // the empty string.
        assertEquals("", dataValues(ann, Organization.CONTENT_ITEM_TYPE, Organization.TITLE));
        assertEquals("0", rawContactValue(ann, RawContacts.DIRTY));
    }

    @Test
    public void eachAddressBookKeepsItsOwnContacts() throws Exception {
        // A second address book under the same user, whose contacts land under the same account.
        server.addAddressBook(USER, "Work");
        String ann = server.putCard(USER, BOOK, "ann.vcf", card("Ann", "Archer"));
        String bob = server.putCard(USER, "Work", "bob.vcf", card("Bob", "Baker"));
        Account account = addAccount();

        StartExample.sync(account, new Bundle());
        int before = server.requests().size();
        StartExample.sync(account, new Bundle());

        assertEquals(2, rawContactCount(account));
        assertNotNull(rawContactValue(ann, RawContacts._ID));
        assertNotNull(rawContactValue(bob, RawContacts._ID));
        // Once both books have been pulled, the next sync sends no REPORT for either of them.
        assertFalse(requestsSince(before).toString().contains("REPORT"));
    }

    @Test
    public void aSyncThatFailsLetsGoOfTheAccountListener() throws Exception {
        // The book's href holds a space, so no request for it can be built and the sync fails
        server.addAddressBook(USER, "Old Friends");
        Account account = addAccount();

        StartExample.sync(account, new Bundle());

        // Even though the sync fails, no listener is left registered on the AccountManager.
        assertTrue(shadowOf(accountManager).getListeners().isEmpty());
    }

    @Test
    public void localAddEditAndDeleteArePushed() throws Exception {
        String bob = server.putCard(USER, BOOK, "bob.vcf", card("Bob", "Baker", "TEL;TYPE=HOME:555-0200"));
        Account account = addAccount();
        StartExample.sync(account, new Bundle());

        // Two new contacts are added without the sync flag, and the pulled contact's phone is
        // edited the same way, so all three are dirty for the next sync.
        Uri carol = addLocalContact(account, "Carol", "Cole", "555-0300");
        Uri dave = addLocalContact(account, "Dave", "Dunn", "555-0400");
        ContentValues phone = new ContentValues();
        phone.put(Phone.NUMBER, "555-0299");
        resolver.update(Data.CONTENT_URI, phone, Data.MIMETYPE + "=? AND " + Data.RAW_CONTACT_ID + "=?",
                new String[] {Phone.CONTENT_ITEM_TYPE, rawContactValue(bob, RawContacts._ID)});
        int before = server.requests().size();
        StartExample.sync(account, new Bundle());

        List<String> requests = requestsSince(before);
        // The sync gives each new contact an href inside the book ending in .vcf, stored in SYNC1.
        String carolHref = uriValue(carol, RawContacts.SYNC1);
        assertTrue(carolHref.startsWith(BOOK_HREF) && carolHref.endsWith(".vcf"));
        // New cards are sent with If-None-Match=*, so the PUT only creates a card; the edited card
        // is PUT without that condition.
        assertTrue(requests.toString(), requests.contains("PUT " + carolHref + " If-None-Match=*"));
        assertTrue(requests.contains("PUT " + bob));
        String daveHref = uriValue(dave, RawContacts.SYNC1);
        assertTrue(requests.contains("PUT " + daveHref + " If-None-Match=*"));
        assertTrue(server.cards(USER, BOOK).get(daveHref).contains("FN:Dave Dunn"));
        Map<String, String> cards = server.cards(USER, BOOK);
        // The uploaded card holds N as family;given, together with the phone number written
        // locally.
        assertTrue(cards.get(carolHref).contains("Cole;Carol"));
        assertTrue(cards.get(carolHref).contains("555-0300"));
        assertTrue(cards.get(bob).contains("555-0299"));
        // After the push the contacts are clean and carry a SYNC2 value.
        assertEquals("0", uriValue(carol, RawContacts.DIRTY));
        assertEquals("0", rawContactValue(bob, RawContacts.DIRTY));
        assertNotNull(uriValue(carol, RawContacts.SYNC2));

        // The delete goes through the resolver without the sync flag, which leaves a deleted,
        // dirty row for the next sync to act on.
        resolver.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, Long.parseLong(rawContactValue(bob,
                RawContacts._ID))), null, null);
        StartExample.sync(account, new Bundle());

        assertFalse(server.cards(USER, BOOK).containsKey(bob));
        // The sync sends DELETE for the card and then drops the local row, leaving the two
        // contacts created locally.
        assertTrue(server.requests().contains("DELETE " + bob));
        assertNull(rawContactValue(bob, RawContacts._ID));
        assertEquals(2, rawContactCount(account));
    }

    /**
     * Reads one column of the raw contact at this Uri, or null when the row no longer exists.
     * Unlike rawContactValue, it works before SYNC1 has been set.
     */
    private String uriValue(Uri rawContact, String column) {
        try (android.database.Cursor c = resolver.query(rawContact, new String[] {column}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void uploadOnlyPushesAndUploadFalseDoesNothing() throws Exception {
        Account account = addAccount();
        server.putCard(USER, BOOK, "bob.vcf", card("Bob", "Baker"));
        addLocalContact(account, "Carol", "Cole", "555-0300");

        int before = server.requests().size();
        Bundle extras = new Bundle();
        // With UPLOAD false the sync sends no request at all, even though a local contact is
        // dirty.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, false);
        StartExample.sync(account, extras);
        assertTrue(requestsSince(before).isEmpty());

        // With UPLOAD true only local changes go up: the server gains the local card, the server's
        // card is not pulled, and no REPORT is sent.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, true);
        StartExample.sync(account, extras);
        assertEquals(2, server.cards(USER, BOOK).size());
        assertEquals(1, rawContactCount(account));
        assertFalse(requestsSince(before).toString().contains("REPORT"));
    }

    @Test
    public void missingSessionLogsInAgainWithTheStoredPassword() throws Exception {
        Account account = addAccount();
        server.putCard(USER, BOOK, "bob.vcf", card("Bob", "Baker"));
        // Clearing the session token makes the sync log in again with the password kept for the
        // account.
        accountManager.setUserData(account, Constants.SESSION_TOKEN, null);

        StartExample.sync(account, new Bundle());

        assertNotNull(accountManager.getUserData(account, Constants.SESSION_TOKEN));
        // That makes two password logins, one when the account was added and one during this sync.
        assertEquals(2, tokenRequests());
        assertEquals(1, rawContactCount(account));
    }

    @Test
    public void expiredSessionIsRefreshedWithTheToken() throws Exception {
        Account account = addAccount();
        StartExample.sync(account, new Bundle());
        String token = accountManager.getUserData(account, Constants.SESSION_TOKEN);
        String cookies = accountManager.getUserData(account, Constants.SESSION_COOKIES);
        // Sessions are expired while the token stays valid, so the next sync must keep the same
        // token and get new session cookies.
        server.expireSessions(USER);
        server.putCard(USER, BOOK, "bob.vcf", card("Bob", "Baker"));

        StartExample.sync(account, new Bundle());
        assertEquals(token, accountManager.getUserData(account, Constants.SESSION_TOKEN));
        assertFalse(cookies.equals(accountManager.getUserData(account, Constants.SESSION_COOKIES)));
        // A further sync runs on the renewed session, and the one server card ends up local.
        StartExample.sync(account, new Bundle());

        assertEquals(1, rawContactCount(account));
    }

    @Test
    public void revokedTokenLeadsToAFreshLogin() throws Exception {
        Account account = addAccount();
        StartExample.sync(account, new Bundle());
        String token = accountManager.getUserData(account, Constants.SESSION_TOKEN);
        server.expireSessions(USER);
        // With the token revoked as well, a new password login obtains a different token, for two
        // logins in all.
        server.revokeTokens(USER);

        StartExample.sync(account, new Bundle());

        assertFalse(token.equals(accountManager.getUserData(account, Constants.SESSION_TOKEN)));
        assertEquals(2, tokenRequests());
    }

    @Test
    public void refusedLoginWithTheAuthErrorFlagTurnsSyncOffAndNotifies() throws Exception {
        Account account = addAccount();
        // Three conditions together: no session token, the authentication error flag already set,
        // and a server password that no longer matches the stored one.
        accountManager.setUserData(account, Constants.SESSION_TOKEN, null);
        AccountManagerUtils.setContactsAuthenticationErrFlag(RuntimeEnvironment.getApplication(), account);
        server.addUser(USER, "changed");

        StartExample.sync(account, new Bundle());

        // The refused login turns off automatic sync for the contacts authority. It also posts the
        // notification with this tag and id, whose content intent opens
        // NotificationMessageActivity.
        assertFalse(ContentResolver.getSyncAutomatically(account, ContactsContract.AUTHORITY));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification("YahooSync", 1);
        assertNotNull(notification);
        assertEquals(NotificationMessageActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void accountRemovedDuringTheSyncDeletesItsLocalContacts() throws Exception {
        server.putCard(USER, BOOK, "ann.vcf", card("Ann", "Archer"));
        Account account = addAccount();
        StartExample.sync(account, new Bundle());
        assertEquals(1, rawContactCount(account));
        server.putCard(USER, BOOK, "bob.vcf", card("Bob", "Baker"));
        int before = server.requests().size();
        // The listener removes the account as soon as the book's PROPFIND arrives, that is,
        // partway through the sync.
        server.setRequestListener(request -> {
            if (request.startsWith("PROPFIND " + BOOK_HREF)) {
                accountManager.removeAccountExplicitly(account);
            }
        });

        StartExample.sync(account, new Bundle());

        // The sync then leaves no local contacts for the account, including the one pulled
        // earlier, and sends no REPORT for the new card.
        assertEquals(0, rawContactCount(account));
        assertFalse(requestsSince(before).toString().contains("REPORT"));
    }
}
