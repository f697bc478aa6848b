package com.amazon.yahoo.syncadapter.carddav.models;

import com.amazon.yahoo.syncadapter.carddav.models.CarddavConstants.Namespace;
import com.amazon.yahoo.syncadapter.carddav.models.CarddavConstants.Tags;
import com.google.api.client.xml.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Set;

import org.xmlpull.v1.XmlSerializer;

/**
 * Class to create the different Xml bodies required for communication with the Carddav server
 */
public class CarddavRequest {

  /**
   * The xml data to fetch the /principals/users/username aka user principals that is linked to the username@domain
   * given
   * 
   * @return String containing the expected xml data
   */
  public static final String getPrincipalUrl() {
    XmlSerializer xml = Xml.createSerializer();
    StringWriter writer = new StringWriter();
    try {
      xml.setOutput(writer);
      // Passing null for standalone leaves the standalone attribute out of the declaration.
      xml.startDocument("UTF-8", null);
      // setPrefix must come before the first startTag so the xmlns:D declaration lands on the root
      // element; without it the serializer picks its own prefix.
      xml.setPrefix(Namespace.DAV, Namespace.DAV_URI);
      xml.startTag(Namespace.DAV_URI, Tags.PROPFIND);
      xml.startTag(Namespace.DAV_URI, Tags.PROP);
      // Asks only for current-user-principal, which CompleteHttpResponse.getPrincipalUrl reads
      // from the reply.
      singleTag(xml, Namespace.DAV_URI, Tags.CURRENT_USER_PRINCIPAL);
      xml.endTag(Namespace.DAV_URI, Tags.PROP);
      xml.endTag(Namespace.DAV_URI, Tags.PROPFIND);
      xml.endDocument();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    writer.flush();
    return writer.toString();
  }

  /**
   * The xml request to find the root collection i.e. address-book-home-set
   * 
   * @return String containing the expected xml data
   */
  public static final String getRootCollection() {
    XmlSerializer xml = Xml.createSerializer();
    StringWriter writer = new StringWriter();
    try {
      xml.setOutput(writer);
      xml.startDocument("UTF-8", null);
      xml.setPrefix(Namespace.DAV, Namespace.DAV_URI);
      // C is bound because addressbook-home-set lives in the CardDAV namespace.
      xml.setPrefix(Namespace.CARDDAV, Namespace.CARDDAV_URI);
      xml.startTag(Namespace.DAV_URI, Tags.PROPFIND);
      xml.startTag(Namespace.DAV_URI, Tags.PROP);
      singleTag(xml, Namespace.CARDDAV_URI, Tags.ADDRESS_BOOK_HOME_SET);
      xml.endTag(Namespace.DAV_URI, Tags.PROP);
      xml.endTag(Namespace.DAV_URI, Tags.PROPFIND);
      xml.endDocument();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    writer.flush();
    return writer.toString();
  }

  /**
   * The xml request to find the sub collections i.e. contacts or any other that was configured by the user
   * 
   * @return String containing the expected xml data
   */
  public static final String getSubCollection() {
    XmlSerializer xml = Xml.createSerializer();
    StringWriter writer = new StringWriter();
    try {
      xml.setOutput(writer);
      xml.startDocument("UTF-8", null);
      xml.setPrefix(Namespace.DAV, Namespace.DAV_URI);
      // CS is bound for getctag, which is in the calendar server namespace, not DAV.
      xml.setPrefix(Namespace.CALENDAR_SERVER, Namespace.CALENDAR_SERVER_URI);
      xml.startTag(Namespace.DAV_URI, Tags.PROPFIND);
      xml.startTag(Namespace.DAV_URI, Tags.PROP);
      // resourcetype lets the reply separate address books from other collections, and getctag
      // gives each one's change tag.
      singleTag(xml, Namespace.DAV_URI, Tags.RESOURCE_TYPE);
      singleTag(xml, Namespace.CALENDAR_SERVER_URI, Tags.GET_CTAG);
      xml.endTag(Namespace.DAV_URI, Tags.PROP);
      xml.endTag(Namespace.DAV_URI, Tags.PROPFIND);
      xml.endDocument();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    writer.flush();
    return writer.toString();
  }

  /**
   * Creates the xml to fetch the meta data (the etag) of all the contacts in the collection.
   * 
   * @return String containing the expected xml data
   */
  public static final String getContactIdList() {
    XmlSerializer xml = Xml.createSerializer();
    StringWriter writer = new StringWriter();
    try {
      xml.setOutput(writer);
      xml.startDocument("UTF-8", null);
      xml.setPrefix(Namespace.DAV, Namespace.DAV_URI);
      xml.startTag(Namespace.DAV_URI, Tags.PROPFIND);
      xml.startTag(Namespace.DAV_URI, Tags.PROP);
      // Only getetag is requested; the reply pairs each contact href with its ETag.
      singleTag(xml, Namespace.DAV_URI, Tags.GET_ETAG);
      xml.endTag(Namespace.DAV_URI, Tags.PROP);
      xml.endTag(Namespace.DAV_URI, Tags.PROPFIND);
      xml.endDocument();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    writer.flush();
    return writer.toString();
  }

  /**
   * Creates the xml to fetch the data of the contacts present in the collection.
   * 
   * @param contactIdList List of the Contact Ids i.e. the href returned in case of finding meta data
   * @return String containing the expected xml data
   */
  public static final String getContactData(Set<String> contactIdList) {
    XmlSerializer xml = Xml.createSerializer();
    StringWriter writer = new StringWriter();
    try {
      xml.setOutput(writer);
      xml.startDocument("UTF-8", null);
      xml.setPrefix(Namespace.DAV, Namespace.DAV_URI);
      xml.setPrefix(Namespace.CARDDAV, Namespace.CARDDAV_URI);
      // The root element is C:addressbook-multiget, so both the DAV and CardDAV prefixes must be
      // bound first.
      xml.startTag(Namespace.CARDDAV_URI, Tags.ADDRESS_BOOK_MULTIGET);
      xml.startTag(Namespace.DAV_URI, Tags.PROP);
      singleTag(xml, Namespace.DAV_URI, Tags.GET_ETAG);
      singleTag(xml, Namespace.CARDDAV_URI, Tags.ADDRESS_DATA);
      xml.endTag(Namespace.DAV_URI, Tags.PROP);
      // One href element per id, in the Set's iteration order. An empty set yields a request with
      // no href, and a null set throws NullPointerException outside the catches.
      for (Iterator<String> contactIdListIterator = contactIdList.iterator(); contactIdListIterator.hasNext();) {
        xml.startTag(Namespace.DAV_URI, Tags.HREF);
        // text() escapes markup characters in the id.
        xml.text(contactIdListIterator.next());
        xml.endTag(Namespace.DAV_URI, Tags.HREF);
      }
      xml.endTag(Namespace.CARDDAV_URI, Tags.ADDRESS_BOOK_MULTIGET);
      xml.endDocument();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Flushing a StringWriter has no effect; the text is already in its buffer.
    writer.flush();
    return writer.toString();
  }

  /**
   * Writes an empty element with an explicit start and end tag
   */
  private static void singleTag(XmlSerializer xml, String nameSpace, String tag)
      throws IllegalArgumentException, IllegalStateException, IOException {
    xml.startTag(nameSpace, tag);
    xml.endTag(nameSpace, tag);
  }
}
