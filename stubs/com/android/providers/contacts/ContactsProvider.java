/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), which is another
 * program on the device. A ContentProvider on SQLite that serves, through the public
 * ContactsContract names, what this app asks of the provider: raw contacts, data rows, settings,
 * contacts and raw-contact entities, with the provider's DIRTY / DELETED rules, its
 * caller_is_syncadapter parameter and its account query parameters. The start example and the
 * tests register it; the app's manifest does not declare it.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsProvider extends ContentProvider {
    private static final int RAW_CONTACTS = 1;
    private static final int RAW_CONTACT = 2;
    private static final int DATA = 3;
    private static final int DATA_ROW = 4;
    private static final int CONTACTS = 5;
    private static final int RAW_CONTACT_ENTITIES = 6;
    private static final int SETTINGS = 7;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts/#", RAW_CONTACT);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/#", DATA_ROW);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contact_entities", RAW_CONTACT_ENTITIES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "settings", SETTINGS);
    }

    /** The columns that a sync adapter keeps for itself: changing only these leaves DIRTY alone. */
    private static final List<String> SYNC_COLUMNS = Arrays.asList(RawContacts.SOURCE_ID, RawContacts.SYNC1,
            RawContacts.SYNC2, RawContacts.SYNC3, RawContacts.SYNC4);

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "contacts_stand_in.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // raw_contacts holds only the columns this app uses. It has no version column,
                // unlike the platform provider, whose RawContacts.VERSION rises on each change to
                // a raw contact. A projection or selection naming any other platform column makes
                // the SQLite query throw.
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                        + " account_type TEXT, sourceid TEXT, sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT,"
                        + " dirty INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0)");
                StringBuilder dataColumns = new StringBuilder();
                for (int i = 1; i <= 14; i++) {
                    dataColumns.append(", data").append(i);
                }
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                        + " mimetype TEXT" + dataColumns + ", data15 BLOB)");
                db.execSQL("CREATE TABLE settings (account_name TEXT, account_type TEXT, ungrouped_visible INTEGER,"
                        + " PRIMARY KEY (account_name, account_type))");
                // One contact per raw contact: contact_id is the raw contact's own _id.
                db.execSQL("CREATE VIEW view_raw_contacts AS SELECT *, _id AS contact_id FROM raw_contacts");
                db.execSQL("CREATE VIEW view_data AS SELECT data.*, r.sourceid AS sourceid, r._id AS contact_id,"
                        + " r.account_name AS account_name, r.account_type AS account_type"
                        + " FROM data JOIN raw_contacts r ON data.raw_contact_id = r._id");
                // Each raw contact is its own contact here, and a contact row carries only _id.
                // The platform provider instead aggregates raw contacts into contacts and serves
                // display name, lookup key and more.
                db.execSQL("CREATE VIEW view_contacts AS SELECT _id FROM raw_contacts WHERE deleted = 0");
                db.execSQL("CREATE VIEW view_raw_contact_entities AS SELECT r._id AS _id, r._id AS contact_id,"
                        + " r.deleted AS deleted, r.dirty AS dirty, r.sourceid AS sourceid, r.sync1 AS sync1,"
                        + " r.sync2 AS sync2, r.account_name AS account_name, r.account_type AS account_type,"
                        + " d._id AS data_id, d.mimetype AS mimetype" + dataColumns.toString().replace(", data", ", d.data")
                        + ", d.data15 AS data15 FROM raw_contacts r LEFT JOIN data d ON d.raw_contact_id = r._id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * No MIME type is given for any Uri in this stub, unlike the platform provider, which answers
     * with types such as vnd.android.cursor.dir/raw_contact.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Where where = new Where(uri, selection, selectionArgs);
        String view;
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
            case RAW_CONTACT:
                view = "view_raw_contacts";
                break;
            case DATA:
            case DATA_ROW:
                view = "view_data";
                break;
            case CONTACTS:
                view = "view_contacts";
                break;
            case RAW_CONTACT_ENTITIES:
                view = "view_raw_contact_entities";
                break;
            case SETTINGS:
                view = "settings";
                break;
            default:
                throw new IllegalArgumentException("unknown Uri " + uri);
        }
        return mHelper.getReadableDatabase().query(view, projection, where.clause(), where.args(), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                values = new ContentValues(values);
                if (!isSyncAdapter(uri) && !values.containsKey(RawContacts.DIRTY)) {
                    values.put(RawContacts.DIRTY, 1);
                }
                return ContentUris.withAppendedId(RawContacts.CONTENT_URI, db.insertOrThrow("raw_contacts", null, values));
            case DATA:
                long id = db.insertOrThrow("data", null, values);
                if (!isSyncAdapter(uri)) {
                    markDirty(db, "_id=?", new String[] {Long.toString(id)});
                }
                return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
            case SETTINGS:
                db.insertWithOnConflict("settings", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                return uri;
            default:
                throw new IllegalArgumentException("unknown Uri " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        Where where = new Where(uri, selection, selectionArgs);
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
            case RAW_CONTACT:
                if (!isSyncAdapter(uri) && !values.containsKey(RawContacts.DIRTY)
                        && !SYNC_COLUMNS.containsAll(values.keySet())) {
                    values = new ContentValues(values);
                    values.put(RawContacts.DIRTY, 1);
                }
                return db.update("raw_contacts", values, where.clause(), where.args());
            case DATA:
            case DATA_ROW:
                if (!isSyncAdapter(uri)) {
                    markDirty(db, where.clause(), where.args());
                }
                return db.update("data", values, where.clause(), where.args());
            default:
                throw new IllegalArgumentException("unknown Uri " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        Where where = new Where(uri, selection, selectionArgs);
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
            case RAW_CONTACT:
                if (!isSyncAdapter(uri)) {
                    ContentValues values = new ContentValues();
                    values.put(RawContacts.DELETED, 1);
                    values.put(RawContacts.DIRTY, 1);
                    return db.update("raw_contacts", values, where.clause(), where.args());
                }
                db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE " + where.clause() + ")",
                        where.args());
                return db.delete("raw_contacts", where.clause(), where.args());
            case DATA:
            case DATA_ROW:
                if (!isSyncAdapter(uri)) {
                    markDirty(db, where.clause(), where.args());
                }
                return db.delete("data", where.clause(), where.args());
            default:
                throw new IllegalArgumentException("unknown Uri " + uri);
        }
    }

    /**
     * Marks dirty the raw contacts of the data rows that the where clause selects.
     */
    private static void markDirty(SQLiteDatabase db, String dataWhere, String[] args) {
        db.execSQL("UPDATE raw_contacts SET dirty = 1 WHERE _id IN (SELECT raw_contact_id FROM data WHERE "
                + dataWhere + ")", args);
    }

    private static boolean isSyncAdapter(Uri uri) {
        String value = uri.getQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER);
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /**
     * The caller's selection joined with the row id of a /# Uri and the account query parameters,
     * every value bound as a parameter.
     */
    private static class Where {
        private final StringBuilder mClause = new StringBuilder("1");
        private final List<String> mArgs = new ArrayList<String>();

        Where(Uri uri, String selection, String[] selectionArgs) {
            int match = MATCHER.match(uri);
            if (match == RAW_CONTACT || match == DATA_ROW) {
                add("_id=?", ContentUris.parseId(uri));
            }
            String accountName = uri.getQueryParameter(RawContacts.ACCOUNT_NAME);
            String accountType = uri.getQueryParameter(RawContacts.ACCOUNT_TYPE);
            if (accountName != null && accountType != null && (match == RAW_CONTACTS || match == RAW_CONTACT)) {
                add("account_name=?", accountName);
                add("account_type=?", accountType);
            }
            if (!TextUtils.isEmpty(selection)) {
                mClause.append(" AND (").append(selection).append(')');
                if (selectionArgs != null) {
                    mArgs.addAll(Arrays.asList(selectionArgs));
                }
            }
        }

        private void add(String clause, Object value) {
            mClause.append(" AND ").append(clause);
            mArgs.add(String.valueOf(value));
        }

        String clause() {
            return mClause.toString();
        }

        String[] args() {
            return mArgs.toArray(new String[0]);
        }
    }
}
