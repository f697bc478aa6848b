package com.android.common.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.amazon.yahoo.example.StartExample;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactEntryTest {

    @Test
    public void parseKeepsValidAddressesWithTheirNames() {
        ContactEntry[] entries = ContactEntry.parse("Ann Archer <ann@example.com>, bob@example.com, broken@, "
                + "\"Doe, J.\" <j@doe.example.org>");

        assertEquals(3, entries.length);
        assertEquals("Ann Archer", entries[0].getDisplayName());
        assertEquals("ann@example.com", entries[0].getEmailAddress());
        assertNull(entries[1].getDisplayName());
        assertEquals("Doe, J.", entries[2].getDisplayName());
        assertTrue(entries[2].isTemp());
        assertEquals(0, ContactEntry.parse("").length);
    }

    @Test
    public void addressRules() {
        assertTrue(ContactEntry.isValidAddress("a@b.c"));
        assertTrue(ContactEntry.isValidAddress("first.last@mail.example.com"));
        assertFalse(ContactEntry.isValidAddress("@b.c"));
        assertFalse(ContactEntry.isValidAddress("a@b"));
        assertFalse(ContactEntry.isValidAddress("a@b@c.d"));
        assertFalse(ContactEntry.isValidAddress("a@.c"));
        assertFalse(ContactEntry.isValidAddress("a@b.c."));
        assertFalse(ContactEntry.isValidAddress(null));
    }

    @Test
    public void formattingQuotesNamesWithReservedSymbols() {
        ContactEntry[] entries = {ContactEntry.createTempEntry("Doe, \"JJ\"", "j@doe.example.org"),
                ContactEntry.createTempEntry("Ann Archer", "ann@example.com"), ContactEntry.createTempEntry("<bob@example.com>")};

        assertEquals("\"Doe, \\\"JJ\\\"\" <j@doe.example.org>, Ann Archer <ann@example.com>, bob@example.com",
                ContactEntry.toString(entries));
        assertEquals("\"Doe, J.\" <j@doe.example.org>", ContactEntry.parse("\"Doe, J.\" <j@doe.example.org>")[0].toString());
    }

    @Test
    public void packAndUnpackGiveTheSameEntries() {
        ContactEntry[] entries = ContactEntry.parse("Ann Archer <ann@example.com>, bob@example.com, Carol <c@x.org>");

        ContactEntry[] unpacked = ContactEntry.unpack(ContactEntry.pack(entries));

        assertEquals(3, unpacked.length);
        for (int i = 0; i < entries.length; i++) {
            assertEquals(entries[i].getEmailAddress(), unpacked[i].getEmailAddress());
            assertEquals(entries[i].getDisplayName(), unpacked[i].getDisplayName());
        }
        assertEquals("bob@example.com", ContactEntry.parseAndPack("bob@example.com"));
        assertEquals("ann@example.com\u0002Ann", ContactEntry.createTempEntry("Ann", "ann@example.com").pack());
    }

    @Test
    public void photoIsDecodedFromTheContactsProvider() {
        StartExample.registerContactsProvider();
        Context context = RuntimeEnvironment.getApplication();
        Bitmap image = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        long rawContactId = ContentUris.parseId(context.getContentResolver().insert(RawContacts.CONTENT_URI,
                new ContentValues()));
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawContactId);
        values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
        values.put(Photo.PHOTO, png.toByteArray());
        long photoId = ContentUris.parseId(context.getContentResolver().insert(Data.CONTENT_URI, values));

        ContactEntry entry = ContactEntry.createEntry("Ann", "ann@example.com", photoId, Data.CONTENT_URI);
        Bitmap photo = entry.getPhoto(context);

        assertTrue(entry.hasPhoto());
        assertEquals(6, photo.getWidth());
        assertEquals(4, photo.getHeight());
        assertNull(ContactEntry.createEntry("Bob", "bob@example.com", photoId + 1, Data.CONTENT_URI).getPhoto(context));
    }
}
