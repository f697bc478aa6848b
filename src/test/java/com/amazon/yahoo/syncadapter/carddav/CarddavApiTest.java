/*
 * Runs CarddavApi against the SyncTestBase server, after a YahooAuthHelper login before each test.
 * The first test walks discovery from the principal, to the address-book home, to the books and
 * their ctags. The second lists, fetches, adds, updates and deletes cards, checking etags and the
 * server's stored text. The last swaps in an unknown session and expects a 401 CarddavException.
 */
package com.amazon.yahoo.syncadapter.carddav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amazon.yahoo.syncadapter.Constants;
import com.amazon.yahoo.syncadapter.SessionData;
import com.amazon.yahoo.syncadapter.SyncTestBase;
import com.amazon.yahoo.syncadapter.YahooAuthHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CarddavApiTest extends SyncTestBase {
    private CarddavApi api;

    /**
     * Runs before every test, so each test gets a new api with a live session. The CardDAV URL
     * comes from the system property named by Constants.CARDDAV_URL_PROPERTY, or the Yahoo default
     * when that property is unset.
     */
    @Before
    public void login() throws Exception {
        SessionData session = YahooAuthHelper.login(RuntimeEnvironment.getApplication(), USER, PASSWORD).getSessionData();
        api = new CarddavApi(RuntimeEnvironment.getApplication(), System.getProperty(Constants.CARDDAV_URL_PROPERTY,
                Constants.YAHOO_CARDDAV_URL), session, Constants.USER_AGENT);
    }

    @Test
    public void discoveryFindsPrincipalHomeAndAddressBooks() throws Exception {
        server.addAddressBook(USER, "Family");

        String principal = api.getPrincipalUrl();
        String home = api.getRootCollection(principal);
        Map<String, String> books = api.getSubCollection(home);

        assertEquals("/principals/users/" + USER + "/", principal);
        assertEquals("/addressbooks/" + USER + "/", home);
        // Two books: BOOK, which the test base provides, and the Family book added above. The map
        // is keyed by href and holds each book's ctag.
        assertEquals(2, books.size());
        assertEquals(server.ctag(USER, BOOK), books.get(BOOK_HREF));
        assertEquals(server.ctag(USER, "Family"), books.get(home + "Family/"));
    }

    @Test
    public void cardsAreListedFetchedAddedUpdatedAndDeleted() throws Exception {
        String ann = server.putCard(USER, BOOK, "ann.vcf", card("Ann", "Archer"));
        String bob = server.putCard(USER, BOOK, "bob.vcf", card("Bob", "Baker"));

        Map<String, String> listed = api.getContactIdList(BOOK_HREF);
        // Three entries: ann, bob and the book's own href, which the listing includes. Each key
        // maps to an etag.
        assertEquals(3, listed.size());
        assertTrue(listed.containsKey(BOOK_HREF));
        List<CarddavApi.ContactData> fetched = api.getContactData(BOOK_HREF, new HashSet<String>(Arrays.asList(ann, bob)));
        assertEquals(2, fetched.size());
        for (CarddavApi.ContactData data : fetched) {
            // The etag from getContactData must equal the one that getContactIdList reported for
            // the same href.
            assertEquals(listed.get(data.getHref()), data.getEtag());
            assertTrue(data.getVCard().contains(data.getHref().equals(ann) ? "FN:Ann Archer" : "FN:Bob Baker"));
        }

        String carol = BOOK_HREF + "carol.vcf";
        // addContact returns the new card's etag, which a fresh listing must show for carol's
        // href.
        String added = api.addContact(carol, card("Carol", "Cole"));
        assertEquals(added, api.getContactIdList(BOOK_HREF).get(carol));
        String updated = api.updateContact(carol, card("Carol", "Cole-Smith"));
        // An update must give a new etag, so a caller holding the old one can tell the card
        // changed.
        assertFalse(updated.equals(added));
        assertTrue(server.cards(USER, BOOK).get(carol).contains("Cole-Smith"));
        assertTrue(api.deleteContact(ann));
        assertFalse(server.cards(USER, BOOK).containsKey(ann));
        try {
            // bob.vcf already exists, so creating it again must fail with 412 Precondition Failed
            // and not overwrite the card.
            api.addContact(bob, card("Carol", "Other"));
            fail("an existing card is not created again");
        } catch (CarddavException e) {
            assertEquals(412, e.getStatusLine().getStatusCode());
        }
    }

    @Test
    public void badSessionThrowsWithStatus401() throws Exception {
        // The token and cookies are unknown to the server, so the first request must fail with
        // 401.
        api.updateSessionData(new SessionData("token", "T=z=unknown;Y=v=1"));
        try {
            api.getPrincipalUrl();
            fail("a bad session is refused");
        } catch (CarddavException e) {
            assertEquals(401, e.getStatusLine().getStatusCode());
        }
    }
}
