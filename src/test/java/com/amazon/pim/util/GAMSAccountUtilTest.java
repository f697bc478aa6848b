/*
 * Checks that getDisplayName returns the display name given in the addAccount options when the
 * account is added through the authenticator binder with the test base's user and password, and
 * that it returns null for a null account.
 */
package com.amazon.pim.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.accounts.Account;
import android.os.Bundle;

import com.amazon.yahoo.example.StartExample;
import com.amazon.yahoo.syncadapter.Constants;
import com.amazon.yahoo.syncadapter.SyncTestBase;
import com.amazon.yahoo.syncadapter.YahooAuthenticatorService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GAMSAccountUtilTest extends SyncTestBase {

    @Test
    public void displayNameIsTheOneKeptWhenTheAccountWasAdded() throws Exception {
        Bundle options = StartExample.credentials(USER, PASSWORD);
        // The display name travels only as an add option, so the authenticator has to store it
        // with the account for the lookup below to find it.
        options.putString(YahooAuthenticatorService.ACCOUNT_DISPLAY_NAME, "Alice at home");
        StartExample.addAccount(options);

        assertEquals("Alice at home", GAMSAccountUtil.getDisplayName(RuntimeEnvironment.getApplication(),
                new Account(USER, Constants.ACCOUNT_TYPE)));
        assertNull(GAMSAccountUtil.getDisplayName(RuntimeEnvironment.getApplication(), null));
    }
}
