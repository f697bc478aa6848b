/*
 * Stand-in for the account's login server and CardDAV server, which can't be reached from here. One
 * small HTTP server on 127.0.0.1 that keeps users, tokens, sessions, address books, cards, ETags and
 * ctags in memory, written from what YahooAuthHelper and CarddavApi send and read:
 *   GET  /config/pwtoken_get?login=&passwd=   status line, then name=TOKEN (status 100 on a wrong password)
 *   GET  /config/pwtoken_login?token=         status line, any other login cookies, then the Y and T session
 *                                              cookies (100 on a bad token)
 *   PROPFIND /                  the user's principal        PROPFIND principal   the address-book home
 *   PROPFIND home (depth 1)     the address books, ctags    PROPFIND book (depth 1)  the book and its cards' ETags
 *   REPORT book                 addressbook-multiget        PUT / DELETE card    write a card (If-None-Match: *)
 * CardDAV requests need a live session in the Cookie header, else 401. The start example and the
 * tests seed and read it through the public methods below; the app is pointed at it by the system
 * properties yahoo.login.url and yahoo.carddav.url.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountServer {
    private static final Pattern HREF = Pattern.compile("<[^>]*:?href>([^<]*)</[^>]*:?href>");

    private final HttpServer mServer;
    private final Map<String, String> mPasswords = new HashMap<String, String>();
    private final Map<String, String> mTokens = new HashMap<String, String>();
    private final Map<String, String> mSessions = new HashMap<String, String>();
    private final Map<String, Map<String, Book>> mBooks = new HashMap<String, Map<String, Book>>();
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> mLoginCookies = new ArrayList<String>();
    private final AtomicInteger mVersion = new AtomicInteger();
    private volatile Consumer<String> mRequestListener;

    private static class Book {
        final Map<String, String[]> cards = new TreeMap<String, String[]>(); // name -> {vCard, ETag}
        String ctag;
    }

    public AccountServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** The base URL, e.g. http://127.0.0.1:PORT, for both the login and the CardDAV side. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Adds a user, or changes the password of one already there. */
    public synchronized void addUser(String login, String password) {
        mPasswords.put(login, password);
        mBooks.putIfAbsent(login, new TreeMap<String, Book>());
    }

    public synchronized void addAddressBook(String login, String book) {
        Book b = new Book();
        b.ctag = newTag();
        mBooks.get(login).put(book, b);
    }

    /** Stores a card and returns its href. */
    public synchronized String putCard(String login, String book, String name, String vcard) {
        write(login, book, name, vcard);
        return bookHref(login, book) + name;
    }

    public synchronized void removeCard(String login, String book, String name) {
        Book b = mBooks.get(login).get(book);
        b.cards.remove(name);
        b.ctag = newTag();
    }

    /** The cards of a book: href to vCard text. */
    public synchronized Map<String, String> cards(String login, String book) {
        Map<String, String> result = new TreeMap<String, String>();
        for (Map.Entry<String, String[]> card : mBooks.get(login).get(book).cards.entrySet()) {
            result.put(bookHref(login, book) + card.getKey(), card.getValue()[0]);
        }
        return result;
    }

    public synchronized String ctag(String login, String book) {
        return mBooks.get(login).get(book).ctag;
    }

    /** Adds a cookie that the login reply sets before the session's Y and T cookies. */
    public synchronized void addLoginCookie(String cookie) {
        mLoginCookies.add(cookie);
    }

    public synchronized void revokeTokens(String login) {
        mTokens.values().removeIf(login::equals);
    }

    public synchronized void expireSessions(String login) {
        mSessions.values().removeIf(login::equals);
    }

    /** Each request as "METHOD path", plus " If-None-Match=VALUE" when the header is sent. */
    public List<String> requests() {
        synchronized (mRequests) {
            return new ArrayList<String>(mRequests);
        }
    }

    /** Called with each request line before it is answered. */
    public void setRequestListener(Consumer<String> listener) {
        mRequestListener = listener;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String ifNoneMatch = exchange.getRequestHeaders().getFirst("If-None-Match");
        String line = method + " " + path + (ifNoneMatch == null ? "" : " If-None-Match=" + ifNoneMatch);
        mRequests.add(line);
        Consumer<String> listener = mRequestListener;
        if (listener != null) {
            listener.accept(line);
        }
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        synchronized (this) {
            if (path.equals("/config/pwtoken_get")) {
                Map<String, String> q = query(exchange);
                String login = q.get("login");
                if (login != null && q.get("passwd") != null && q.get("passwd").equals(mPasswords.get(login))) {
                    String token = UUID.randomUUID().toString();
                    mTokens.put(token, login);
                    reply(exchange, 200, "0\r\ntoken=" + token + "\r\n", "text/plain");
                } else {
                    reply(exchange, 200, "100\r\n", "text/plain");
                }
            } else if (path.equals("/config/pwtoken_login")) {
                String login = mTokens.get(query(exchange).get("token"));
                if (login == null) {
                    reply(exchange, 200, "100\r\n", "text/plain");
                } else {
                    String session = UUID.randomUUID().toString();
                    mSessions.put(session, login);
                    for (String cookie : mLoginCookies) {
                        exchange.getResponseHeaders().add("Set-Cookie", cookie);
                    }
                    exchange.getResponseHeaders().add("Set-Cookie", "Y=v=1&n=" + login + "; path=/; domain=127.0.0.1");
                    exchange.getResponseHeaders().add("Set-Cookie", "T=z=" + session + "; path=/; domain=127.0.0.1");
                    reply(exchange, 200, "0\r\n", "text/plain");
                }
            } else {
                String login = sessionUser(exchange.getRequestHeaders().getFirst("Cookie"));
                if (login == null) {
                    reply(exchange, 401, "", "text/plain");
                } else {
                    carddav(exchange, method, path, body, login);
                }
            }
        }
    }

    private void carddav(HttpExchange exchange, String method, String path, String body, String login)
            throws IOException {
        String principal = "/principals/users/" + login + "/";
        String home = "/addressbooks/" + login + "/";
        StringBuilder xml = new StringBuilder();
        // The Depth header and the requested properties are never read; each PROPFIND answers with
        // fixed properties, where a WebDAV server would honour both.
        if (method.equals("PROPFIND") && (path.isEmpty() || path.equals("/"))) {
            response(xml, "/", "<D:current-user-principal><D:href>" + principal + "</D:href></D:current-user-principal>");
        } else if (method.equals("PROPFIND") && path.equals(principal)) {
            response(xml, principal, "<C:addressbook-home-set><D:href>" + home + "</D:href></C:addressbook-home-set>");
        } else if (method.equals("PROPFIND") && path.equals(home)) {
            response(xml, home, "<D:resourcetype><D:collection/></D:resourcetype>");
            for (Map.Entry<String, Book> book : mBooks.get(login).entrySet()) {
                response(xml, home + book.getKey() + "/", "<D:resourcetype><D:collection/><C:addressbook/></D:resourcetype>"
                        + "<CS:getctag>" + book.getValue().ctag + "</CS:getctag>");
            }
        } else if (!path.startsWith(home)) {
            reply(exchange, 403, "", "text/plain");
            return;
        } else {
            String[] parts = path.substring(home.length()).split("/", 2);
            Book book = mBooks.get(login).get(parts[0]);
            String card = parts.length > 1 ? parts[1] : "";
            if (book == null) {
                reply(exchange, 404, "", "text/plain");
                return;
            }
            String bookHref = home + parts[0] + "/";
            if (method.equals("PROPFIND") && card.isEmpty()) {
                response(xml, bookHref, "<D:getetag>" + book.ctag + "</D:getetag>");
                for (Map.Entry<String, String[]> c : book.cards.entrySet()) {
                    response(xml, bookHref + c.getKey(), "<D:getetag>" + c.getValue()[1] + "</D:getetag>");
                }
            } else if (method.equals("REPORT") && card.isEmpty()) {
                // Any REPORT body is handled as addressbook-multiget, and an href with no card is
                // left out instead of getting a 404 response as RFC 6352 asks.
                Matcher m = HREF.matcher(body);
                while (m.find()) {
                    String href = m.group(1).replace("&amp;", "&");
                    String[] c = href.startsWith(bookHref) ? book.cards.get(href.substring(bookHref.length())) : null;
                    if (c != null) {
                        response(xml, href, "<D:getetag>" + c[1] + "</D:getetag><C:address-data>"
                                + c[0].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</C:address-data>");
                    }
                }
            } else if (method.equals("PUT") && !card.isEmpty()) {
                boolean exists = book.cards.containsKey(card);
                // Only If-None-Match: * is checked; If-Match and other If-None-Match values are
                // ignored, so a PUT never fails on a stale ETag as it would on an HTTP server that
                // honours them.
                if (exists && "*".equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                    reply(exchange, 412, "", "text/plain");
                    return;
                }
                exchange.getResponseHeaders().add("ETag", write(login, parts[0], card, body));
                reply(exchange, exists ? 204 : 201, "", "text/plain");
                return;
            } else if (method.equals("DELETE") && !card.isEmpty()) {
                if (book.cards.remove(card) == null) {
                    reply(exchange, 404, "", "text/plain");
                } else {
                    book.ctag = newTag();
                    reply(exchange, 204, "", "text/plain");
                }
                return;
            } else {
                reply(exchange, 405, "", "text/plain");
                return;
            }
        }
        reply(exchange, 207, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<D:multistatus xmlns:D=\"DAV:\""
                + " xmlns:C=\"urn:ietf:params:xml:ns:carddav\" xmlns:CS=\"http://calendarserver.org/ns/\">"
                + xml + "</D:multistatus>", "application/xml; charset=utf-8");
    }

    private static void response(StringBuilder xml, String href, String props) {
        xml.append("<D:response><D:href>").append(href).append("</D:href><D:propstat><D:prop>").append(props)
                .append("</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>");
    }

    /** Stores a card with a new ETag, gives its book a new ctag, and returns the ETag. */
    private String write(String login, String book, String name, String vcard) {
        String etag = newTag();
        Book b = mBooks.get(login).get(book);
        b.cards.put(name, new String[] {vcard, etag});
        b.ctag = newTag();
        return etag;
    }

    private String newTag() {
        return "\"" + mVersion.incrementAndGet() + "\"";
    }

    private String sessionUser(String cookieHeader) {
        if (cookieHeader == null) {
            return null;
        }
        String login = null;
        boolean y = false;
        for (String cookie : cookieHeader.split(";")) {
            cookie = cookie.trim();
            if (cookie.startsWith("T=z=")) {
                login = mSessions.get(cookie.substring(4));
            } else if (cookie.startsWith("Y=")) {
                y = true;
            }
        }
        // Any cookie starting with Y= counts; its value is never checked against the session.
        return y ? login : null;
    }

    private static String bookHref(String login, String book) {
        return "/addressbooks/" + login + "/" + book + "/";
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> result = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return result;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String body, String contentType) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
