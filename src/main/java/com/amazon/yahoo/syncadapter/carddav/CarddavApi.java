/*
 * Talks CardDAV over HTTP for a contacts sync, using one Apache DefaultHttpClient per instance and
 * building each request URL by appending a path argument to the root path, so a path returned by
 * one call, such as the principal URL, can be passed to the next. Each request carries the session
 * cookies and the user agent; updateSessionData swaps the cookies used from the next call on. The
 * five read calls send PROPFIND or REPORT with an XML body built by CarddavRequest, accept 207 or
 * 200, read the body as UTF-8 and parse it into a CompleteHttpResponse, whose getters supply the
 * result. Writes use PUT and DELETE and look only at the status and the ETag header. Every request
 * goes through execute, which drains the previous response's entity first, so calls on one
 * instance must run one at a time.
 */
package com.amazon.yahoo.syncadapter.carddav;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.yahoo.syncadapter.Constants;
import com.amazon.yahoo.syncadapter.SessionData;
import com.amazon.yahoo.syncadapter.carddav.methods.DeleteMethod;
import com.amazon.yahoo.syncadapter.carddav.methods.PropFindMethod;
import com.amazon.yahoo.syncadapter.carddav.methods.PutMethod;
import com.amazon.yahoo.syncadapter.carddav.methods.ReportMethod;
import com.amazon.yahoo.syncadapter.carddav.models.CarddavConstants;
import com.amazon.yahoo.syncadapter.carddav.models.CarddavRequest;
import com.amazon.yahoo.syncadapter.carddav.models.CompleteHttpResponse;
import com.google.api.client.xml.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A library of functions to perform carddav operations.
 */
public class CarddavApi {
    /**
     * Header names set on each request: the session cookie string and the caller's user agent.
     */
    private static final String COOKIE_HEADER_TAG = "Cookie";
    private static final String USER_AGENT_TAG = "User-Agent";

    /**
     * Base of every request URL; paths are joined as plain text with no separator added, so a root
     * of "X" and a path of "/p" give "X/p".
     */
    private String mRootPath;
    private Uri mRootUri;
    /**
     * Shared by every request and reached only through execute, which keeps its connection free by
     * draining the last response.
     */
    private DefaultHttpClient mHttpClient;
    /**
     * Read again as each request is built, so a replacement from updateSessionData applies to the
     * next call but not to a request already sent.
     */
    private SessionData mSessionData;
    private String mUserAgent;
    /**
     * Entity of the most recent response, possibly unread; execute consumes it before sending the
     * next request.
     */
    private HttpEntity mLastEntity;

    /**
     * Only stores its arguments and builds the client; no request is sent until a public method is
     * called.
     */
    public CarddavApi(Context context, final String rootPath, SessionData sessionData, String userAgent) {
        mRootPath = rootPath;
        mSessionData = sessionData;
        mUserAgent = userAgent;
        initHttpClient();
    }

    /**
     * The root path is parsed once here, and its string form is reused as the prefix of every
     * request URL.
     */
    private void initHttpClient() {
        mRootUri = Uri.parse(mRootPath);
        mHttpClient = new DefaultHttpClient();
    }

    public void updateSessionData(SessionData sessionData) {
        mSessionData = sessionData;
    }

    // API's

    /**
     * Gets the principal URL.
     *
     * @return The principal URL.
     * @throws ClientProtocolException
     * @throws IOException
     * @throws CarddavException
     */
    public String getPrincipalUrl()
        throws ClientProtocolException, IOException, CarddavException {

        // Stays null if the body cannot be read or the parser throws IllegalArgumentException;
        // callers must handle a null result without any exception.
        String principalUrl = null;

        // The PROPFIND targets the root path itself, with no path appended.
        PropFindMethod method = new PropFindMethod(mRootUri.toString());
        method.addHeader(COOKIE_HEADER_TAG, mSessionData.getCookies());
        method.addHeader(USER_AGENT_TAG, mUserAgent);
        // Depth 0 asks about the target resource only, not its members, so the answer describes
        // just the root.
        method.setDepth(PropFindMethod.Depth.Zero);

        // The XML body comes from CarddavRequest and is sent as UTF-8.
        method.setEntity(new StringEntity(CarddavRequest.getPrincipalUrl(),
                HTTP.UTF_8));
        logRequest(method);

        // execute first drains the previous call's response, so the shared client's connection is
        // free for this one.
        HttpResponse response = execute(method);
        logResponseHeader(response);

        // 207 Multi-Status and 200 are the only accepted codes; any other throws a
        // CarddavException carrying the status line before the body is read, and the unread body
        // is drained by the next execute.
        int responseStatusCode = response.getStatusLine().getStatusCode();
        if ((responseStatusCode != HttpStatus.SC_MULTI_STATUS) && (responseStatusCode != HttpStatus.SC_OK)) {
            throw new CarddavException(response.getStatusLine());
        }

        // Null either when the response has no entity or when reading it failed, since
        // getHttpContent prints such errors instead of throwing them.
        String content = getHttpContent(response);
        logResponseBody(content);

        if (content == null) {
            Log.w(Constants.LOG_TAG, "get principal URL - error while reading response body from the stream");
        } else {
            // Declared outside the try so the XmlPullParserException handler can still read the
            // fields that were filled before the error.
            CompleteHttpResponse completeResponse = null;
            try {
                XmlPullParser parser = Xml.createParser();
                // The parser reads the body already held as a String, so the text is fully read
                // and logged before parsing starts.
                parser.setInput(new StringReader(content));
                completeResponse = new CompleteHttpResponse();
                // Fills completeResponse from the XML, resolving element prefixes through
                // CarddavConstants.Namespace.MAP; no custom parser hook is given.
                Xml.parseElement(parser, completeResponse, CarddavConstants.Namespace.MAP, null);
                principalUrl = completeResponse.getPrincipalUrl();

            } catch (XmlPullParserException e){
                // The parse error is only logged; the result is whatever the partly filled
                // response already holds.
                Log.e(Constants.LOG_TAG, "get principal url XML parsing exception probably"
                     + " due to incomplete or malformed XML, proceeding with"
                     + " whatever is well-formed", e);
                // since this was due to malformed XML still proceed with whatever well-formed
                // content is available
                principalUrl = completeResponse.getPrincipalUrl();
            } catch (IOException e){
                // The I/O failure is rethrown as a CarddavException with the same message and
                // stack trace; built from a message, its status line stays null.
                CarddavException cde = new CarddavException(e.getMessage());
                cde.setStackTrace(e.getStackTrace());
                throw cde;
            } catch (IllegalArgumentException e){
                // This is only logged, so the method returns whatever principalUrl held when the
                // exception was thrown, normally null.
                Log.e(Constants.LOG_TAG, "get principal url failed due to malformed XML content", e);
            }
        }

        // Null in the unreadable-body and IllegalArgumentException cases, otherwise whatever
        // CompleteHttpResponse found, which may itself be null.
        return principalUrl;
    }


    /**
     * Gets the root collection.
     *
     * @param principalUrl the principal url
     * @return The root collection url.
     * @throws ClientProtocolException
     * @throws IOException
     * @throws CarddavException
     */
    public String getRootCollection(String principalUrl)
        throws ClientProtocolException, IOException, CarddavException {

        // A null or empty principal URL returns null at once, without any request.
        String rootCollectionUrl = null;
        if (TextUtils.isEmpty(principalUrl)) {
            return rootCollectionUrl;
        }

        // The principal path is appended to the root, so it must be a path, not a full URL, or the
        // result is two URLs joined.
        PropFindMethod method = new PropFindMethod(mRootUri.toString() + principalUrl);
        method.addHeader(COOKIE_HEADER_TAG, mSessionData.getCookies());
        method.addHeader(USER_AGENT_TAG, mUserAgent);
        // Depth 0 again: only the properties of the principal resource are asked for.
        method.setDepth(PropFindMethod.Depth.Zero);

        method.setEntity(new StringEntity(CarddavRequest.getRootCollection(),
                HTTP.UTF_8));
        logRequest(method);

        HttpResponse response = execute(method);
        logResponseHeader(response);

        // Same acceptance rule as getPrincipalUrl: 207 or 200, otherwise a CarddavException with
        // the status line.
        int responseStatusCode = response.getStatusLine().getStatusCode();
        if ((responseStatusCode != HttpStatus.SC_MULTI_STATUS) && (responseStatusCode != HttpStatus.SC_OK)) {
            throw new CarddavException(response.getStatusLine());
        }

        String content = getHttpContent(response);
        logResponseBody(content);

        if (content == null) {
            Log.w(Constants.LOG_TAG, "get root collection - error while reading response body from the stream");
        } else {
            // Handling of the body and its parse errors mirrors getPrincipalUrl, but reads the
            // root collection field.
            CompleteHttpResponse completeResponse = null;
            try {
                XmlPullParser parser = Xml.createParser();
                parser.setInput(new StringReader(content));
                completeResponse = new CompleteHttpResponse();
                Xml.parseElement(parser, completeResponse, CarddavConstants.Namespace.MAP, null);
                rootCollectionUrl = completeResponse.getRootCollection();

            } catch (XmlPullParserException e){
                Log.e(Constants.LOG_TAG, "get root collection XML parsing exception probably"
                     + "due to incomplete or malformed XML, proceeding with"
                     + " whatever is well-formed", e);
                // since this was due to malformed XML still proceed with whatever well-formed
                // content is available
                rootCollectionUrl = completeResponse.getRootCollection();
            } catch (IOException e){
                CarddavException cde = new CarddavException(e.getMessage());
                cde.setStackTrace(e.getStackTrace());
                throw cde;
            } catch (IllegalArgumentException e){
                // Only logged, so the method returns the root collection found so far, normally
                // null.
                Log.e(Constants.LOG_TAG, "get root collection failed due to malformed XML content", e);
            }
        }

        return rootCollectionUrl;
    }


    /**
     * Gets the sub-collection under root.
     *
     * @param rootCollection The root collection url.
     * @return Map of sub-collection.
     * @throws ClientProtocolException
     * @throws IOException
     * @throws CarddavException
     */
    public Map<String, String> getSubCollection(String rootCollection)
        throws ClientProtocolException, IOException, CarddavException {

        // Stays null when rootCollection is null or empty, when the body is unreadable, or when
        // parsing throws IllegalArgumentException.
        Map<String, String> subCollection = null;

        if (!TextUtils.isEmpty(rootCollection)) {
            PropFindMethod method = new PropFindMethod(mRootUri.toString() + rootCollection);
            method.addHeader(COOKIE_HEADER_TAG, mSessionData.getCookies());
            method.addHeader(USER_AGENT_TAG, mUserAgent);
            // Depth 1 asks for the collection and its direct members, so one answer can list
            // several sub-collections, which come back as a map.
            method.setDepth(PropFindMethod.Depth.One);

            method.setEntity(new StringEntity(CarddavRequest.getSubCollection(),
                    HTTP.UTF_8));
            logRequest(method);

            HttpResponse response = execute(method);
            logResponseHeader(response);

            int responseStatusCode = response.getStatusLine().getStatusCode();
            // A rejected status throws before any parsing; a null map therefore means only an
            // empty argument or an unreadable or unparsable body.
            if ((responseStatusCode != HttpStatus.SC_MULTI_STATUS) && (responseStatusCode != HttpStatus.SC_OK)) {
                throw new CarddavException(response.getStatusLine());
            }

            String content = getHttpContent(response);
            logResponseBody(content);

            if (content == null) {
                Log.w(Constants.LOG_TAG, "get sub-collection - error while reading response body from the stream");
            } else {
                CompleteHttpResponse completeResponse = null;
                try {
                    XmlPullParser parser = Xml.createParser();
                    parser.setInput(new StringReader(content));
                    completeResponse = new CompleteHttpResponse();
                    Xml.parseElement(parser, completeResponse, CarddavConstants.Namespace.MAP, null);
                    // The map's contents are whatever CompleteHttpResponse collected from the
                    // multistatus reply.
                    subCollection = completeResponse.getSubCollection();

                } catch (XmlPullParserException e){
                    Log.e(Constants.LOG_TAG, "get sub-collection XML parsing exception probably"
                         + "due to incomplete or malformed XML, proceeding with"
                         + " whatever is well-formed", e);
                    // since this was due to malformed XML still proceed with whatever well-formed
                    // content is available
                    subCollection = completeResponse.getSubCollection();
                } catch (IOException e){
                    CarddavException cde = new CarddavException(e.getMessage());
                    cde.setStackTrace(e.getStackTrace());
                    throw cde;
                } catch (IllegalArgumentException e){
                    Log.e(Constants.LOG_TAG, "get sub-collection failed due to malformed XML content", e);
                }
            }
        }

        return subCollection;
    }

    /**
     * Gets the contact id's and etag's from a collection.
     *
     * @param subCollectionUri The sub-collection url.
     * @return Map of contact id and corresponding etag's.
     * @throws ClientProtocolException
     * @throws IOException
     * @throws CarddavException
     */
    public Map<String, String> getContactIdList(String subCollectionUri)
        throws ClientProtocolException, IOException, CarddavException {

        // Holds the contact map; it stays null when the URI is empty or the body cannot be read or
        // parsed.
        Map<String, String> subCollection = null;

        if (!TextUtils.isEmpty(subCollectionUri)) {
            PropFindMethod method = new PropFindMethod(mRootUri.toString() + subCollectionUri);
            method.addHeader(COOKIE_HEADER_TAG, mSessionData.getCookies());
            method.addHeader(USER_AGENT_TAG, mUserAgent);
            // Depth 1 lists each member resource of the sub-collection with the properties asked
            // for in the request body.
            method.setDepth(PropFindMethod.Depth.One);

            method.setEntity(new StringEntity(CarddavRequest.getContactIdList(),
                    HTTP.UTF_8));
            logRequest(method);

            HttpResponse response = execute(method);
            logResponseHeader(response);

            int responseStatusCode = response.getStatusLine().getStatusCode();
            if ((responseStatusCode != HttpStatus.SC_MULTI_STATUS) && (responseStatusCode != HttpStatus.SC_OK)) {
                throw new CarddavException(response.getStatusLine());
            }

            String content = getHttpContent(response);
            logResponseBody(content);

            if (content == null) {
                Log.w(Constants.LOG_TAG, "get contact id list - error while reading"
                     + " response body from the stream");
            } else {
                CompleteHttpResponse completeResponse = null;
                try {
                    XmlPullParser parser = Xml.createParser();
                    parser.setInput(new StringReader(content));
                    completeResponse = new CompleteHttpResponse();
                    Xml.parseElement(parser, completeResponse, CarddavConstants.Namespace.MAP, null);
                    // Per the method's contract, this map pairs each contact id with its etag, as
                    // collected by CompleteHttpResponse.
                    subCollection = completeResponse.getContactsMetaDataList();

                } catch (XmlPullParserException e){
                    Log.e(Constants.LOG_TAG, "get contact id list XML parsing exception probably"
                         + "due to incomplete or malformed XML, proceeding with"
                         + " whatever is well-formed", e);
                    // since this was due to malformed XML still proceed with whatever well-formed
                    // content is available
                    subCollection = completeResponse.getContactsMetaDataList();
                } catch (IOException e){
                    CarddavException cde = new CarddavException(e.getMessage());
                    cde.setStackTrace(e.getStackTrace());
                    throw cde;
                } catch (IllegalArgumentException e){
                    Log.e(Constants.LOG_TAG, "get contact id list failed due to malformed XML content", e);
                }
            }
        }

        return subCollection;
    }


    /**
     * Gets the contact data for a particular list of contact id's
     * from the sub-collection url.
     *
     * @param subCollectionUri The sub-collection url.
     * @param contactIdList The set of contact id's.
     * @return List of contact data.
     * @throws ClientProtocolException
     * @throws IOException
     * @throws CarddavException
     */
    public List<ContactData> getContactData(String subCollectionUri,
            Set<String> contactIdList)
        throws ClientProtocolException, IOException, CarddavException {

        // Null is returned with no request when the URI is empty or the id set is null or empty.
        List<ContactData> contactDataList = null;

        if (!TextUtils.isEmpty(subCollectionUri)
                && (contactIdList != null) && (contactIdList.size() != 0)) {
            // A REPORT, not a PROPFIND, fetches the full data of the listed contacts in one
            // request.
            ReportMethod method = new ReportMethod(mRootUri.toString() + subCollectionUri);
            method.addHeader(COOKIE_HEADER_TAG, mSessionData.getCookies());
            method.addHeader(USER_AGENT_TAG, mUserAgent);

            // The request body is built from the given id set, so its size sets how many contacts
            // one request asks for.
            method.setEntity(new StringEntity(CarddavRequest.getContactData(contactIdList),
                    HTTP.UTF_8));
            logRequest(method);

            HttpResponse response = execute(method);
            logResponseHeader(response);

            int responseStatusCode = response.getStatusLine().getStatusCode();
            if ((responseStatusCode != HttpStatus.SC_MULTI_STATUS) && (responseStatusCode != HttpStatus.SC_OK)) {
                throw new CarddavException(response.getStatusLine());
            }

            String content = getHttpContent(response);
            logResponseBody(content);

            if (content == null) {
                Log.w(Constants.LOG_TAG, "get contact data - error while reading response body from the stream");
            } else {
                CompleteHttpResponse completeResponse = null;
                try {
                    XmlPullParser parser = Xml.createParser();
                    parser.setInput(new StringReader(content));
                    completeResponse = new CompleteHttpResponse();
                    Xml.parseElement(parser, completeResponse, CarddavConstants.Namespace.MAP, null);
                    // Each ContactData holds one contact's href, etag and vCard text as parsed
                    // from the reply.
                    contactDataList = completeResponse.getContactDataForIds();

                } catch (XmlPullParserException e){
                    Log.e(Constants.LOG_TAG, "get contact data XML parsing exception probably"
                         + "due to incomplete or malformed XML, proceeding with"
                         + " whatever is well-formed", e);
                    // since this was due to malformed XML still proceed with whatever well-formed
                    // content is available
                    contactDataList = completeResponse.getContactDataForIds();
                } catch (IOException e){
                    CarddavException cde = new CarddavException(e.getMessage());
                    cde.setStackTrace(e.getStackTrace());
                    throw cde;
                } catch (IllegalArgumentException e){
                    // Only logged; the list built so far, normally null, is returned.
                    Log.e(Constants.LOG_TAG, "get contact data failed due to malformed XML content", e);
                }
            }
        }

        return contactDataList;
    }

    /**
     * Creates a given vcard into YBook.
     *
     * @param contactUri The uri of the contact in the sub collection to be added
     * @param strContactVCard the data of the vcard
     * @return etag of the added contact
     * @throws ClientProtocolException
     * @throws IOException
     * @throws CarddavException
     */
    public String addContact(String contactUri, String strContactVCard)
        throws ClientProtocolException, IOException, CarddavException {

        // Null when an argument is empty, or when the server accepts the PUT but sends no ETag
        // header.
        String etag = null;

        if (!TextUtils.isEmpty(contactUri) && !TextUtils.isEmpty(strContactVCard)) {
            PutMethod method = new PutMethod(mRootUri.toString() + contactUri);
            method.addHeader(COOKIE_HEADER_TAG, mSessionData.getCookies());
            method.addHeader(USER_AGENT_TAG, mUserAgent);
            method.addTag(PutMethod.ALL_TAGS);
            // Turning on If-None-Match is the only difference between this request and the one
            // updateContact sends.
            method.setIfNoneMatch(true);

            // The vCard text is sent as is, encoded as UTF-8.
            method.setEntity(new StringEntity(strContactVCard,
                    HTTP.UTF_8));
            logRequest(method);

            HttpResponse response = execute(method);
            logResponseHeader(response);

            int responseStatusCode = response.getStatusLine().getStatusCode();
            // 201, 204 and 200 count as success; the body is never read here and is drained by the
            // next execute.
            if ((responseStatusCode != HttpStatus.SC_CREATED) && (responseStatusCode != HttpStatus.SC_NO_CONTENT) && (responseStatusCode != HttpStatus.SC_OK)) {
                throw new CarddavException(response.getStatusLine());
            }

            // Header names are matched case-insensitively; if several ETag headers arrive the last
            // one wins, and the value is trimmed but keeps any quotes.
            Header[] allHeaders = response.getAllHeaders();
            for (Header header : allHeaders) {
                if (header.getName().equalsIgnoreCase("ETag")) {
                    etag = header.getValue().trim();
                }
            }
        }

        return etag;
    }

    /**
     * Updates a contact as specified in the vcard.
     *
     * @param contactUri The uri of the contact to be updated.
     * @param strContactVCard The data for update.
     * @return The etag of the updated contact.
     * @throws ClientProtocolException
     * @throws IOException
     * @throws CarddavException
     */
    public String updateContact(String contactUri, String strContactVCard)
        throws ClientProtocolException, IOException, CarddavException {

        // Null when an argument is empty or when the reply has no ETag header.
        String eTag = null;
        if (!TextUtils.isEmpty(contactUri) && !TextUtils.isEmpty(strContactVCard)) {
            PutMethod method = new PutMethod(mRootUri.toString() + contactUri);
            method.addHeader(COOKIE_HEADER_TAG, mSessionData.getCookies());
            method.addHeader(USER_AGENT_TAG, mUserAgent);
            // Unlike addContact, no If-None-Match is set on this PUT.
            method.addTag(PutMethod.ALL_TAGS);

            method.setEntity(new StringEntity(strContactVCard,
                    HTTP.UTF_8));
            logRequest(method);

            HttpResponse response = execute(method);
            logResponseHeader(response);

            int responseStatusCode = response.getStatusLine().getStatusCode();
            // Same accepted codes as addContact: 201, 204 or 200.
            if ((responseStatusCode != HttpStatus.SC_CREATED) && (responseStatusCode != HttpStatus.SC_NO_CONTENT) && (responseStatusCode != HttpStatus.SC_OK)) {
                throw new CarddavException(response.getStatusLine());
            }

            // The etag is taken from the response headers in the same way as in addContact, so
            // callers can keep it with the updated contact.
            Header[] allHeaders = response.getAllHeaders();
            for (Header header : allHeaders) {
                if (header.getName().equalsIgnoreCase("ETag")) {
                    eTag = header.getValue().trim();
                }
            }
        }

        return eTag;
    }


    /**
     * Deletes a contact.
     *
     * @param contactUri The uri of the contact to be deleted.
     * @return true; a failed delete is reported by a thrown CarddavException.
     * @throws ClientProtocolException the client protocol exception
     * @throws IOException Signals that an I/O exception has occurred.
     * @throws CarddavException the carddav exception
     */
    public boolean deleteContact(String contactUri)
        throws ClientProtocolException, IOException, CarddavException {

        // Never changes below: a rejected delete throws, and an empty URI returns true without
        // sending anything.
        boolean isSuccessful = true;

        if (!TextUtils.isEmpty(contactUri)) {
            DeleteMethod method = new DeleteMethod(mRootUri.toString() + contactUri);
            method.addHeader(COOKIE_HEADER_TAG, mSessionData.getCookies());
            method.addHeader(USER_AGENT_TAG, mUserAgent);
            logRequest(method);

            HttpResponse response = execute(method);
            logResponseHeader(response);

            int responseStatusCode = response.getStatusLine().getStatusCode();
            // Only 204 and 200 are accepted for a delete; 201 is not.
            if ( (responseStatusCode != HttpStatus.SC_NO_CONTENT) && (responseStatusCode != HttpStatus.SC_OK)) {
                throw new CarddavException(response.getStatusLine());
            }
        }
        return isSuccessful;
    }

    // Helper functions

    /**
     * Executes a request on the shared client. The entity of the response before is consumed
     * first: a response left unread (a PUT reply, a refused request) still holds the client's
     * one connection.
     */
    private HttpResponse execute(HttpRequestBase method) throws IOException {
        // Nothing to drain before the first request; after that this releases the connection even
        // when the last body was never read.
        if (mLastEntity != null) {
            mLastEntity.consumeContent();
        }
        HttpResponse response = mHttpClient.execute(method);
        // May be null for a reply without a body, in which case the next call has nothing to
        // consume.
        mLastEntity = response.getEntity();
        return response;
    }

    /**
     * Decodes as UTF-8 whatever charset the response declares, reading 256 chars at a time until
     * read returns -1; an empty stream gives "".
     */
    private static final String readStream(InputStream in)
            throws IOException {
        Reader reader = new InputStreamReader(in, "utf-8");
        StringBuilder sb = new StringBuilder();
        try {
            char[] buf = new char[256];
            while (true) {
                int l = reader.read(buf);
                if (l == -1) break;
                sb.append(buf, 0, l);
            }
        } finally {
            // Closing the reader also closes the stream under it, even when a read fails.
            reader.close();
        }
        return sb.toString();
    }

    /**
     * Returns null when the response has no entity or when reading it fails; those errors are
     * printed and never reach the caller, which sees only null.
     */
    private static final String getHttpContent(HttpResponse response) {
        String content = null;

        HttpEntity entity = response.getEntity();
        if (entity != null) {
            InputStream instream = null;
            try {
                instream = entity.getContent();
                content = readStream(instream);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (instream != null) {
                    try {
                        // Closing the stream here too covers a failure in getContent or in
                        // building the reader, where readStream never ran its own close.
                        instream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return content;
    }

    private void logRequest(HttpRequestBase method) {
    }

    private void logResponseHeader(HttpResponse response) {
    }

    private void logResponseBody(String str) {
    }

    /**
     * Value object for one contact returned by getContactData; its fields are set only by the
     * constructor and never change.
     */
    public static class ContactData {
        private String mHref;
        private String mEtag;
        private String mVCard;

        public ContactData(String href, String etag, String vcard) {
            mHref = href;
            mEtag = etag;
            mVCard = vcard;
        }

        public String getHref() {
            return mHref;
        }

        public String getEtag() {
            return mEtag;
        }

        public String getVCard() {
            return mVCard;
        }
    }
}
