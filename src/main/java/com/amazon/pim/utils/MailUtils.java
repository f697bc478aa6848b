/*
 * Two static helpers: one turns a display name into a quoted string for a mail header, the other
 * reads one blob from the first row of a content query, closing the cursor and falling back to a
 * default.
 */
package com.amazon.pim.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Mail helpers shared by the PIM apps.
 */
public class MailUtils {

    /**
     * Returns the RFC 822 quoted-string form of a display name: in double quotes, with backslash
     * and double quote escaped. A name that is already quoted is returned as it is.
     */
    public static String quoteString(String s) {
        if (s == null) {
            return null;
        }
        // length > 1 stops a lone double quote from counting as already quoted: an input of one
        // quote character comes back as four characters, an escaped quote inside quotes.
        if (s.length() > 1 && s.startsWith("\"") && s.endsWith("\"")) {
            return s;
        }
        // Backslashes are escaped before quotes; the reverse order would double the backslash just
        // added in front of each quote. Example: Bob "B" becomes "Bob \"B\"".
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * Returns the blob in the given column of the query's first row, or defaultValue when there is
     * no row.
     */
    public static byte[] getFirstRowBlob(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, int column, byte[] defaultValue) {
        Cursor c = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        // A null cursor is treated the same as a query with no rows.
        if (c == null) {
            return defaultValue;
        }
        try {
            return c.moveToFirst() ? c.getBlob(column) : defaultValue;
        } finally {
            // Closed in finally so a failing getBlob, such as one given a bad column index, still
            // releases the cursor.
            c.close();
        }
    }
}
