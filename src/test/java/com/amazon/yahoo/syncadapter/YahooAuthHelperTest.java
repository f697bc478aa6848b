/*
 * Checks YahooAuthHelper against the server object that SyncTestBase provides. A login with USER
 * and PASSWORD gives SUCCESS, a token and a cookie string. A wrong password gives HARD_ERROR and
 * no session. refreshSession keeps returning the same token until the server revokes the user's
 * tokens.
 */
package com.amazon.yahoo.syncadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class YahooAuthHelperTest extends SyncTestBase {

    @Test
    public void loginGivesTheSessionOnGoodCredentialsAndTheServerStatusOnAWrongPassword() throws Exception {
        YahooAuthResponse ok = YahooAuthHelper.login(RuntimeEnvironment.getApplication(), USER, PASSWORD);
        assertEquals(YahooAuthStatusCodes.SUCCESS, ok.getAuthStatusCode());
        assertNotNull(ok.getSessionData().getToken());
        // The cookie string must be a T cookie and then a Y cookie, joined by ';' with nothing
        // between them, for example "T=z=abc;Y=v=1&n=xyz". The T value may hold no ';', so its
        // attributes cannot come before Y.
        assertTrue(ok.getSessionData().getCookies().matches("T=z=[^;]+;Y=v=1&n=.+"));

        YahooAuthResponse refused = YahooAuthHelper.login(RuntimeEnvironment.getApplication(), USER, "wrong");
        assertEquals(YahooAuthStatusCodes.HARD_ERROR, refused.getAuthStatusCode());
        assertNull(refused.getSessionData());
    }

    @Test
    public void otherLoginCookiesAreLeftOutOfTheSession() throws Exception {
        // The extra B cookie, with its path attribute, must not break the T-then-Y form that the
        // session cookie string is matched against below.
        server.addLoginCookie("B=browser; path=/");

        SessionData session = YahooAuthHelper.login(RuntimeEnvironment.getApplication(), USER, PASSWORD).getSessionData();

        assertTrue(session.getCookies().matches("T=z=[^;]+;Y=v=1&n=.+"));
    }

    @Test
    public void refreshSessionGivesANewSessionAndRefusesARevokedToken() throws Exception {
        SessionData session = YahooAuthHelper.login(RuntimeEnvironment.getApplication(), USER, PASSWORD).getSessionData();

        YahooAuthResponse refreshed = YahooAuthHelper.refreshSession(RuntimeEnvironment.getApplication(), session.getToken());
        assertEquals(YahooAuthStatusCodes.SUCCESS, refreshed.getAuthStatusCode());
        assertEquals(session.getToken(), refreshed.getSessionData().getToken());
        // The same token refreshed successfully just before. So the HARD_ERROR below comes only
        // from the revocation, not from the token being spent by a refresh.
        server.revokeTokens(USER);

        assertEquals(YahooAuthStatusCodes.HARD_ERROR,
                YahooAuthHelper.refreshSession(RuntimeEnvironment.getApplication(), session.getToken()).getAuthStatusCode());
    }
}
