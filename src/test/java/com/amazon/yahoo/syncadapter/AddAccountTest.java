/*
 * Adds accounts through the authenticator binder against the account server of the shared test
 * base and checks what is left behind: the account itself, its encrypted password, user data,
 * session values and per-authority sync settings. Cases cover good credentials, a password with
 * characters that need escaping, a refused login, contacts sync switched off and no credentials at
 * all; counts of server requests show whether and how often login was tried.
 */
package com.amazon.yahoo.syncadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import com.amazon.pim.util.EncryptUtil;
import com.amazon.yahoo.example.StartExample;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AddAccountTest extends SyncTestBase {

    @Test
    public void goodCredentialsAddTheAccountWithItsSessionAndSyncSettings() throws Exception {
        Bundle options = StartExample.credentials(USER, PASSWORD);
        options.putBoolean(YahooAuthenticatorService.OPTIONS_EMAIL_SYNC_ENABLED, true);
        options.putString(YahooAuthenticatorService.ACCOUNT_ID, "id-7");
        options.putString(YahooAuthenticatorService.ACCOUNT_DISPLAY_NAME, "Alice");
        // Email sync, an account id and a display name are added to the shared options to check
        // that each is carried into the account.
        Bundle answer = StartExample.addAccount(options);

        assertEquals(USER, answer.getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals(Constants.ACCOUNT_TYPE, answer.getString(AccountManager.KEY_ACCOUNT_TYPE));
        Account account = new Account(USER, Constants.ACCOUNT_TYPE);
        assertTrue(Arrays.asList(accountManager.getAccountsByType(Constants.ACCOUNT_TYPE)).contains(account));
        String stored = accountManager.getPassword(account);
        // The stored password differs from the plain one yet decrypts back to it, so the account
        // keeps it only in encrypted form.
        assertFalse(PASSWORD.equals(stored));
        assertEquals(PASSWORD, EncryptUtil.decrypt(RuntimeEnvironment.getApplication(), stored));
        assertEquals("id-7", accountManager.getUserData(account, YahooAuthenticatorService.ACCOUNT_ID));
        assertEquals("Alice", accountManager.getUserData(account, YahooAuthenticatorService.ACCOUNT_DISPLAY_NAME));
        assertNotNull(accountManager.getUserData(account, Constants.SESSION_TOKEN));
        // The session cookies must hold a T value and then a Y value, separated by a semicolon.
        assertTrue(accountManager.getUserData(account, Constants.SESSION_COOKIES).matches("T=.*;Y=.*"));
        // No error code is stored after a successful login.
        assertNull(accountManager.getUserData(account, AccountManager.KEY_ERROR_CODE));

        assertEquals(1, ContentResolver.getIsSyncable(account, YahooAuthenticatorService.EMAIL_AUTHORITY));
        assertTrue(ContentResolver.getSyncAutomatically(account, YahooAuthenticatorService.EMAIL_AUTHORITY));
        assertEquals(1, ContentResolver.getIsSyncable(account, ContactsContract.AUTHORITY));
        assertTrue(ContentResolver.getSyncAutomatically(account, ContactsContract.AUTHORITY));
        // Contacts get a periodic sync every 1800 seconds, that is 30 minutes, as the first entry.
        assertEquals(1800, ContentResolver.getPeriodicSyncs(account, ContactsContract.AUTHORITY).get(0).period);
        // Calendar sync is set to 0, not syncable, while email and contacts get 1.
        assertEquals(0, ContentResolver.getIsSyncable(account, CalendarContract.AUTHORITY));
    }

    @Test
    public void passwordWithSpaceAndAmpersandLogsIn() throws Exception {
        // The server user gets the same password, so success shows that the space and ampersand
        // reach the server intact in the login request.
        server.addUser(USER, "pa55 w&rd");
        StartExample.addAccount(StartExample.credentials(USER, "pa55 w&rd"));

        Account account = new Account(USER, Constants.ACCOUNT_TYPE);
        assertNotNull(accountManager.getUserData(account, Constants.SESSION_TOKEN));
        // One token request means the login succeeded on the first try.
        assertEquals(1, tokenRequests());
    }

    @Test
    public void refusedLoginIsTriedThreeTimesAndLeavesContactsSyncOff() throws Exception {
        Bundle options = StartExample.credentials(USER, "wrong");
        StartExample.addAccount(options);

        Account account = new Account(USER, Constants.ACCOUNT_TYPE);
        // A refused password is tried three times before giving up.
        assertEquals(3, tokenRequests());
        // The account is still added after the refusal, with error code 1 and no session token.
        assertTrue(Arrays.asList(accountManager.getAccountsByType(Constants.ACCOUNT_TYPE)).contains(account));
        assertEquals("1", accountManager.getUserData(account, AccountManager.KEY_ERROR_CODE));
        assertNull(accountManager.getUserData(account, Constants.SESSION_TOKEN));
        // <= 0 accepts both unknown (-1) and off (0), so contacts sync is not set up with the
        // refused credentials.
        assertTrue(ContentResolver.getIsSyncable(account, ContactsContract.AUTHORITY) <= 0);
        assertFalse(ContentResolver.getSyncAutomatically(account, ContactsContract.AUTHORITY));
        assertFalse(ContentResolver.getSyncAutomatically(account, YahooAuthenticatorService.EMAIL_AUTHORITY));
    }

    @Test
    public void contactsOffAddsTheAccountWithoutLogin() throws Exception {
        Bundle options = StartExample.credentials(USER, PASSWORD);
        options.putBoolean(YahooAuthenticatorService.OPTIONS_CONTACTS_SYNC_ENABLED, false);
        StartExample.addAccount(options);

        Account account = new Account(USER, Constants.ACCOUNT_TYPE);
        // No request reached the server at all: with contacts sync off no login is attempted.
        assertTrue(server.requests().isEmpty());
        assertNull(accountManager.getUserData(account, AccountManager.KEY_ERROR_CODE));
        assertTrue(ContentResolver.getIsSyncable(account, ContactsContract.AUTHORITY) <= 0);
    }

    @Test
    public void noCredentialsAnswersTheCreateAccountIntent() throws Exception {
        // Without username and password the answer carries an intent for the add-account screen
        // instead of an account, and no account is created.
        Bundle answer = StartExample.addAccount(new Bundle());

        Intent intent = answer.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(YahooAuthenticatorService.ADD_ACCOUNT_INTENT_ACTION, intent.getAction());
        assertEquals(Constants.ACCOUNT_TYPE, intent.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
        assertNotNull(intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE));
        assertEquals(0, accountManager.getAccountsByType(Constants.ACCOUNT_TYPE).length);
    }
}
