/*
 * Stand-in for the Android contacts provider (authority com.android.contacts), for the start and
 * the tests only; it is not compiled into the app. Register it with
 * Robolectric.setupContentProvider(ContactsStubProvider.class, "com.android.contacts").
 *
 * It keeps, in an in-memory SQLite database, only what the run or the test inserts, and answers the
 * URIs, columns and SQL selections the app uses: Contacts (all, by id, by lookup key, a contact's
 * photo), RawContacts, Data with the Phone/Email/StructuredPostal subsets, Groups (and the groups
 * summary with counts), PhoneLookup filter. Queries run over views that join data, raw contacts and
 * contacts the way the phone's provider does, and the caller's selection, arguments and sort order
 * are passed to SQLite unchanged.
 *
 * As on a phone: inserting a raw contact creates its contact (a test may pass contact_id to put a
 * second raw contact under an existing contact, as the phone's aggregation would); a contact's
 * display name comes from its structured name (data1, else the name parts), else nickname,
 * organisation, phone or e-mail; has_phone_number, photo and lookup key follow the data rows.
 * Deleting a raw contact, contact or group removes it (with its data rows or memberships) at once,
 * as a sync would. Every change notifies ContactsContract.AUTHORITY_URI.
 */
package stubs.contacts;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.DisplayNameSources;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Every write goes to the base tables and then runs refreshRawContact, which rebuilds the raw
 * contact's names and calls refreshContact to rebuild the contact's name source, phone flag and
 * photo, so any values callers put in those derived columns are overwritten. Reads go through the
 * views, with the URI's own conditions and arguments placed ahead of the caller's. update and
 * delete first run query with the same URI and selection to collect row ids, then act on each id.
 * While applyBatch runs, change notifications on its thread are held back until the batch ends.
 */
public class ContactsStubProvider extends ContentProvider {

    public static final String AUTHORITY = ContactsContract.AUTHORITY;

    private static final int CONTACTS = 1;
    private static final int CONTACTS_ID = 2;
    private static final int CONTACTS_ID_PHOTO = 3;
    private static final int CONTACTS_LOOKUP = 4;
    private static final int CONTACTS_LOOKUP_ID = 5;
    private static final int RAW_CONTACTS = 10;
    private static final int RAW_CONTACTS_ID = 11;
    private static final int RAW_CONTACTS_ID_DATA = 12;
    private static final int DATA = 20;
    private static final int DATA_ID = 21;
    private static final int PHONES = 22;
    private static final int PHONES_ID = 23;
    private static final int EMAILS = 24;
    private static final int EMAILS_ID = 25;
    private static final int POSTALS = 26;
    private static final int POSTALS_ID = 27;
    private static final int GROUPS = 30;
    private static final int GROUPS_ID = 31;
    private static final int GROUPS_SUMMARY = 32;
    private static final int PHONE_LOOKUP = 40;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(AUTHORITY, "contacts/#", CONTACTS_ID);
        MATCHER.addURI(AUTHORITY, "contacts/#/photo", CONTACTS_ID_PHOTO);
        MATCHER.addURI(AUTHORITY, "contacts/lookup/*", CONTACTS_LOOKUP);
        MATCHER.addURI(AUTHORITY, "contacts/lookup/*/#", CONTACTS_LOOKUP_ID);
        MATCHER.addURI(AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(AUTHORITY, "raw_contacts/#", RAW_CONTACTS_ID);
        MATCHER.addURI(AUTHORITY, "raw_contacts/#/data", RAW_CONTACTS_ID_DATA);
        MATCHER.addURI(AUTHORITY, "data", DATA);
        MATCHER.addURI(AUTHORITY, "data/#", DATA_ID);
        MATCHER.addURI(AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(AUTHORITY, "data/phones/#", PHONES_ID);
        MATCHER.addURI(AUTHORITY, "data/emails", EMAILS);
        MATCHER.addURI(AUTHORITY, "data/emails/#", EMAILS_ID);
        MATCHER.addURI(AUTHORITY, "data/postals", POSTALS);
        MATCHER.addURI(AUTHORITY, "data/postals/#", POSTALS_ID);
        MATCHER.addURI(AUTHORITY, "groups", GROUPS);
        MATCHER.addURI(AUTHORITY, "groups/#", GROUPS_ID);
        MATCHER.addURI(AUTHORITY, "groups_summary", GROUPS_SUMMARY);
        MATCHER.addURI(AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
    }

    private static final String DATA_COLUMNS = "data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, "
            + "data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, "
            + "data12 TEXT, data13 TEXT, data14 TEXT, data15 TEXT, "
            + "data_sync1 TEXT, data_sync2 TEXT, data_sync3 TEXT, data_sync4 TEXT";

    /**
     * Unlike the phone's provider, the visibility, default-directory and presence columns are
     * fixed (always visible, no status), and account_type_and_data_set is just the account type,
     * ignoring data_set.
     */
    private static final String[] SCHEMA = {
        "CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, name_raw_contact_id INTEGER, "
            + "photo_id INTEGER, photo_file_id INTEGER, lookup TEXT, "
            + "has_phone_number INTEGER NOT NULL DEFAULT 0, starred INTEGER NOT NULL DEFAULT 0, "
            + "pinned INTEGER NOT NULL DEFAULT 0, custom_ringtone TEXT, "
            + "send_to_voicemail INTEGER NOT NULL DEFAULT 0, times_contacted INTEGER NOT NULL DEFAULT 0, "
            + "last_time_contacted INTEGER, contact_last_updated_timestamp INTEGER)",
        "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, "
            + "account_name TEXT, account_type TEXT, data_set TEXT, sourceid TEXT, "
            + "version INTEGER NOT NULL DEFAULT 1, dirty INTEGER NOT NULL DEFAULT 0, "
            + "deleted INTEGER NOT NULL DEFAULT 0, aggregation_mode INTEGER NOT NULL DEFAULT 0, "
            + "starred INTEGER NOT NULL DEFAULT 0, pinned INTEGER NOT NULL DEFAULT 0, custom_ringtone TEXT, "
            + "send_to_voicemail INTEGER NOT NULL DEFAULT 0, times_contacted INTEGER NOT NULL DEFAULT 0, "
            + "last_time_contacted INTEGER, display_name TEXT, display_name_alt TEXT, "
            + "display_name_source INTEGER NOT NULL DEFAULT 0, phonetic_name TEXT, "
            + "phonetic_name_style INTEGER NOT NULL DEFAULT 0, sort_key TEXT, sort_key_alt TEXT, "
            + "sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT)",
        // As on the phone the data columns have TEXT affinity, so a group id put as a number in
        // data1 still equals the argument "5".
        "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL, "
            + "mimetype TEXT NOT NULL, res_package TEXT, is_primary INTEGER NOT NULL DEFAULT 0, "
            + "is_super_primary INTEGER NOT NULL DEFAULT 0, is_read_only INTEGER NOT NULL DEFAULT 0, "
            + "data_version INTEGER NOT NULL DEFAULT 0, " + DATA_COLUMNS + ")",
        "CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, "
            + "account_type TEXT, data_set TEXT, sourceid TEXT, version INTEGER NOT NULL DEFAULT 1, "
            + "dirty INTEGER NOT NULL DEFAULT 0, title TEXT, title_res INTEGER, res_package TEXT, "
            + "notes TEXT, system_id TEXT, deleted INTEGER NOT NULL DEFAULT 0, "
            + "group_visible INTEGER NOT NULL DEFAULT 0, should_sync INTEGER NOT NULL DEFAULT 1, "
            + "auto_add INTEGER NOT NULL DEFAULT 0, favorites INTEGER NOT NULL DEFAULT 0, "
            + "group_is_read_only INTEGER NOT NULL DEFAULT 0, "
            + "sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT)",
        "CREATE VIEW view_raw_contacts AS SELECT raw_contacts.*, "
            + "account_type AS account_type_and_data_set, 0 AS raw_contact_is_user_profile "
            + "FROM raw_contacts",
        "CREATE VIEW view_contacts AS SELECT c._id AS _id, "
            + "c.name_raw_contact_id AS name_raw_contact_id, n.display_name AS display_name, "
            + "n.display_name_alt AS display_name_alt, n.display_name_source AS display_name_source, "
            + "n.phonetic_name AS phonetic_name, n.phonetic_name_style AS phonetic_name_style, "
            + "n.sort_key AS sort_key, n.sort_key_alt AS sort_key_alt, c.photo_id AS photo_id, "
            + "c.photo_file_id AS photo_file_id, "
            + "CASE WHEN c.photo_id IS NULL THEN NULL "
            + "ELSE 'content://com.android.contacts/contacts/' || c._id || '/photo' END AS photo_uri, "
            + "CASE WHEN c.photo_id IS NULL THEN NULL "
            + "ELSE 'content://com.android.contacts/contacts/' || c._id || '/photo' END AS photo_thumb_uri, "
            + "c.lookup AS lookup, c.has_phone_number AS has_phone_number, c.starred AS starred, "
            + "c.pinned AS pinned, c.custom_ringtone AS custom_ringtone, "
            + "c.send_to_voicemail AS send_to_voicemail, c.times_contacted AS times_contacted, "
            + "c.last_time_contacted AS last_time_contacted, "
            + "c.contact_last_updated_timestamp AS contact_last_updated_timestamp, "
            + "1 AS in_visible_group, 1 AS in_default_directory, 0 AS is_user_profile, "
            + "NULL AS contact_presence, NULL AS contact_chat_capability, NULL AS contact_status, "
            + "NULL AS contact_status_ts, NULL AS contact_status_res_package, "
            + "NULL AS contact_status_label, NULL AS contact_status_icon "
            + "FROM contacts c LEFT JOIN raw_contacts n ON n._id = c.name_raw_contact_id",
        "CREATE VIEW view_data AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id, "
            + "d.mimetype AS mimetype, d.res_package AS res_package, d.is_primary AS is_primary, "
            + "d.is_super_primary AS is_super_primary, d.is_read_only AS is_read_only, "
            + "d.data_version AS data_version, d.data1 AS data1, d.data2 AS data2, d.data3 AS data3, "
            + "d.data4 AS data4, d.data5 AS data5, d.data6 AS data6, d.data7 AS data7, "
            + "d.data8 AS data8, d.data9 AS data9, d.data10 AS data10, d.data11 AS data11, "
            + "d.data12 AS data12, d.data13 AS data13, d.data14 AS data14, d.data15 AS data15, "
            + "d.data_sync1 AS data_sync1, d.data_sync2 AS data_sync2, d.data_sync3 AS data_sync3, "
            + "d.data_sync4 AS data_sync4, "
            + "CASE WHEN d.mimetype = '" + GroupMembership.CONTENT_ITEM_TYPE + "' "
            + "THEN (SELECT g.sourceid FROM groups g WHERE g._id = d.data1) END AS group_sourceid, "
            + "r.contact_id AS contact_id, r.account_name AS account_name, "
            + "r.account_type AS account_type, r.data_set AS data_set, "
            + "r.account_type AS account_type_and_data_set, r.sourceid AS sourceid, "
            + "r.version AS version, r.dirty AS dirty, r.deleted AS deleted, "
            + "r.aggregation_mode AS aggregation_mode, 0 AS raw_contact_is_user_profile, "
            + "c.name_raw_contact_id AS name_raw_contact_id, c.display_name AS display_name, "
            + "c.display_name_alt AS display_name_alt, c.display_name_source AS display_name_source, "
            + "c.phonetic_name AS phonetic_name, c.phonetic_name_style AS phonetic_name_style, "
            + "c.sort_key AS sort_key, c.sort_key_alt AS sort_key_alt, c.photo_id AS photo_id, "
            + "c.photo_file_id AS photo_file_id, c.photo_uri AS photo_uri, "
            + "c.photo_thumb_uri AS photo_thumb_uri, c.lookup AS lookup, "
            + "c.has_phone_number AS has_phone_number, c.starred AS starred, c.pinned AS pinned, "
            + "c.custom_ringtone AS custom_ringtone, c.send_to_voicemail AS send_to_voicemail, "
            + "c.times_contacted AS times_contacted, c.last_time_contacted AS last_time_contacted, "
            + "c.in_visible_group AS in_visible_group, c.in_default_directory AS in_default_directory, "
            + "c.is_user_profile AS is_user_profile "
            + "FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id "
            + "JOIN view_contacts c ON c._id = r.contact_id",
        "CREATE VIEW view_groups AS SELECT g.*, g.account_type AS account_type_and_data_set, "
            + "(SELECT COUNT(DISTINCT r.contact_id) FROM data d JOIN raw_contacts r "
            + "ON r._id = d.raw_contact_id WHERE d.mimetype = '" + GroupMembership.CONTENT_ITEM_TYPE
            + "' AND d.data1 = g._id) AS summ_count, "
            + "(SELECT COUNT(DISTINCT r.contact_id) FROM data d JOIN raw_contacts r "
            + "ON r._id = d.raw_contact_id JOIN contacts c ON c._id = r.contact_id "
            + "WHERE d.mimetype = '" + GroupMembership.CONTENT_ITEM_TYPE
            + "' AND d.data1 = g._id AND c.has_phone_number = 1) AS summ_phones "
            + "FROM groups g",
    };

    // PhoneLookup columns, read from view_data for the phone rows that match the number.
    private static final String PHONE_LOOKUP_COLUMNS = "contact_id AS _id, contact_id AS contact_id, "
            + "_id AS data_id, lookup, display_name, display_name_alt, display_name_source, "
            + "phonetic_name, sort_key, photo_id, photo_file_id, photo_uri, photo_thumb_uri, "
            + "starred, custom_ringtone, send_to_voicemail, times_contacted, last_time_contacted, "
            + "has_phone_number, in_visible_group, in_default_directory, "
            + "data1 AS number, data2 AS type, data3 AS label, data4 AS normalized_number";

    private SQLiteOpenHelper helper;

    // Set while applyBatch runs on this thread, so the batch notifies once at its end.
    private final ThreadLocal<Boolean> inBatch = new ThreadLocal<>();

    @Override
    public boolean onCreate() {
        // No file name: the database lives in memory and goes with the provider, so each test
        // starts empty.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public void shutdown() {
        helper.close();
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return ContactsContract.Contacts.CONTENT_TYPE;
            case CONTACTS_ID:
            case CONTACTS_LOOKUP:
            case CONTACTS_LOOKUP_ID:
                return ContactsContract.Contacts.CONTENT_ITEM_TYPE;
            case RAW_CONTACTS:
                return ContactsContract.RawContacts.CONTENT_TYPE;
            case RAW_CONTACTS_ID:
                return ContactsContract.RawContacts.CONTENT_ITEM_TYPE;
            case DATA:
            case RAW_CONTACTS_ID_DATA:
                return ContactsContract.Data.CONTENT_TYPE;
            case PHONES:
                return Phone.CONTENT_TYPE;
            case PHONES_ID:
                return Phone.CONTENT_ITEM_TYPE;
            case EMAILS:
                return Email.CONTENT_TYPE;
            case EMAILS_ID:
                return Email.CONTENT_ITEM_TYPE;
            case POSTALS:
                return StructuredPostal.CONTENT_TYPE;
            case POSTALS_ID:
                return StructuredPostal.CONTENT_ITEM_TYPE;
            case GROUPS:
            case GROUPS_SUMMARY:
                return ContactsContract.Groups.CONTENT_TYPE;
            case GROUPS_ID:
                return ContactsContract.Groups.CONTENT_ITEM_TYPE;
            case PHONE_LOOKUP:
                return ContactsContract.PhoneLookup.CONTENT_TYPE;
            default:
                return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = helper.getWritableDatabase();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // Only the URI path chooses the case; query parameters that the phone's provider honours,
        // such as limit or caller_is_syncadapter, are ignored here.
        int match = MATCHER.match(uri);
        String[] args = selectionArgs;
        switch (match) {
            case CONTACTS:
            case CONTACTS_ID:
            case CONTACTS_LOOKUP:
            case CONTACTS_LOOKUP_ID:
                builder.setTables("view_contacts");
                break;
            case CONTACTS_ID_PHOTO:
                // The contact's photo row, as Contacts.Photo reads it (data15 holds the bytes).
                builder.setTables("view_data");
                builder.appendWhere("_id = (SELECT photo_id FROM contacts WHERE _id = ?)");
                args = prepend(uri.getPathSegments().get(1), args);
                break;
            case RAW_CONTACTS:
            case RAW_CONTACTS_ID:
                builder.setTables("view_raw_contacts");
                break;
            case RAW_CONTACTS_ID_DATA:
                builder.setTables("view_data");
                builder.appendWhere("raw_contact_id = ?");
                args = prepend(uri.getPathSegments().get(1), args);
                break;
            case DATA:
            case DATA_ID:
            case PHONES:
            case PHONES_ID:
            case EMAILS:
            case EMAILS_ID:
            case POSTALS:
            case POSTALS_ID:
                builder.setTables("view_data");
                String mimetype = mimetypeOf(match);
                if (mimetype != null) {
                    builder.appendWhere("mimetype = ?");
                    args = prepend(mimetype, args);
                }
                break;
            case GROUPS:
            case GROUPS_ID:
            case GROUPS_SUMMARY:
                builder.setTables("view_groups");
                break;
            case PHONE_LOOKUP:
                // Numbers match only when all their digits are identical, whereas the phone's
                // provider compares numbers loosely, so there a number with a country prefix can
                // match the same number without one.
                ArrayList<String> dataIds = matchPhoneRows(db, uri.getLastPathSegment());
                builder.setTables("(SELECT " + PHONE_LOOKUP_COLUMNS + " FROM view_data WHERE _id IN ("
                        + placeholders(dataIds.size()) + "))");
                args = prependAll(dataIds, args);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The id (and lookup key) of the URI go in front of the caller's selection, so their
        // arguments go after those above and before the caller's.
        int base = countArgs(args, selectionArgs);
        String id = idOf(uri, match);
        if (id != null) {
            selection = and("_id = ?", selection);
            args = insertAt(base, id, args);
        }
        // Both the id and the lookup key must match; the phone's provider falls back to the lookup
        // key alone when the id no longer matches, so a stale id gives no row here.
        if (match == CONTACTS_LOOKUP || match == CONTACTS_LOOKUP_ID) {
            selection = and("lookup = ?", selection);
            args = insertAt(base, uri.getPathSegments().get(2), args);
        }
        Cursor cursor = builder.query(db, projection, selection, args, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues v = new ContentValues(values);
        Uri result;
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS: {
                // A contact_id naming an existing contact puts the raw contact under it;
                // otherwise the raw contact gets a contact of its own.
                Long contactId = v.getAsLong(ContactsContract.RawContacts.CONTACT_ID);
                // No automatic aggregation: a raw contact without an existing contact_id always
                // gets a new contact, even when its name matches another contact, where the
                // phone's provider may join the two.
                if (contactId == null || !exists(db, "contacts", contactId)) {
                    contactId = db.insert("contacts", "lookup", new ContentValues());
                    v.put(ContactsContract.RawContacts.CONTACT_ID, contactId);
                }
                // dirty keeps its default 0, whereas the phone's provider marks a raw contact
                // inserted by a caller that is not a sync adapter as dirty.
                long rawId = db.insert("raw_contacts", null, v);
                ContentValues lookup = new ContentValues();
                // The key comes from the first raw contact only and stays as later raw contacts
                // join; the phone's provider builds it from all of a contact's raw contacts.
                lookup.put(ContactsContract.Contacts.LOOKUP_KEY, "0r" + rawId);
                db.update("contacts", lookup, "_id = ? AND lookup IS NULL", new String[] {String.valueOf(contactId)});
                refreshRawContact(db, rawId);
                result = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawId);
                break;
            }
            case DATA: {
                if (v.getAsString(ContactsContract.Data.MIMETYPE) == null) {
                    throw new IllegalArgumentException("mimetype is required");
                }
                Long rawId = v.getAsLong(ContactsContract.Data.RAW_CONTACT_ID);
                if (rawId == null) {
                    throw new IllegalArgumentException("raw_contact_id is required");
                }
                long dataId = db.insert("data", null, v);
                refreshRawContact(db, rawId);
                result = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId);
                break;
            }
            case GROUPS: {
                long groupId = db.insert("groups", "title", v);
                result = ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, groupId);
                break;
            }
            default:
                throw new UnsupportedOperationException("Cannot insert into " + uri);
        }
        notifyChange();
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int match = MATCHER.match(uri);
        ArrayList<String> ids = selectIds(uri, match, selection, selectionArgs);
        String table = tableOf(match);
        Set<Long> rawIds = new LinkedHashSet<>();
        for (String id : ids) {
            if (table.equals("data")) {
                rawIds.addAll(longs(db, "SELECT raw_contact_id FROM data WHERE _id = ?", id));
            }
            // Writes the values as given: version, dirty and data_version stay unchanged, where
            // the phone's provider bumps them. On contacts, any column goes to the contact row
            // alone and is not copied to its raw contacts, as the phone's provider does for
            // options such as starred.
            db.update(table, values, "_id = ?", new String[] {id});
            if (table.equals("data")) {
                rawIds.addAll(longs(db, "SELECT raw_contact_id FROM data WHERE _id = ?", id));
            } else if (table.equals("raw_contacts")) {
                rawIds.add(Long.valueOf(id));
            }
        }
        for (Long rawId : rawIds) {
            refreshRawContact(db, rawId);
        }
        if (!ids.isEmpty()) {
            notifyChange();
        }
        return ids.size();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int match = MATCHER.match(uri);
        ArrayList<String> ids = selectIds(uri, match, selection, selectionArgs);
        String table = tableOf(match);
        Set<Long> contactIds = new LinkedHashSet<>();
        Set<Long> rawIds = new LinkedHashSet<>();
        for (String id : ids) {
            String[] arg = new String[] {id};
            if (table.equals("contacts")) {
                for (Long rawId : longs(db, "SELECT _id FROM raw_contacts WHERE contact_id = ?", id)) {
                    db.delete("data", "raw_contact_id = ?", new String[] {String.valueOf(rawId)});
                }
                db.delete("raw_contacts", "contact_id = ?", arg);
                db.delete("contacts", "_id = ?", arg);
            } else if (table.equals("raw_contacts")) {
                contactIds.addAll(longs(db, "SELECT contact_id FROM raw_contacts WHERE _id = ?", id));
                db.delete("data", "raw_contact_id = ?", arg);
                db.delete("raw_contacts", "_id = ?", arg);
            } else if (table.equals("data")) {
                rawIds.addAll(longs(db, "SELECT raw_contact_id FROM data WHERE _id = ?", id));
                db.delete("data", "_id = ?", arg);
            } else {
                db.delete("data", "mimetype = ? AND data1 = ?", new String[] {GroupMembership.CONTENT_ITEM_TYPE, id});
                db.delete("groups", "_id = ?", arg);
            }
        }
        for (Long rawId : rawIds) {
            refreshRawContact(db, rawId);
        }
        for (Long contactId : contactIds) {
            refreshContact(db, contactId);
        }
        if (!ids.isEmpty()) {
            notifyChange();
        }
        return ids.size();
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // One transaction and one notification for the whole batch, as on the phone.
        SQLiteDatabase db = helper.getWritableDatabase();
        inBatch.set(Boolean.TRUE);
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
            inBatch.set(Boolean.FALSE);
            notifyChange();
        }
    }

    private void notifyChange() {
        if (!Boolean.TRUE.equals(inBatch.get())) {
            getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null, false);
        }
    }

    /**
     * Ids of the rows an update or delete touches: those a query with the same URI and selection
     * returns.
     */
    private ArrayList<String> selectIds(Uri uri, int match, String selection, String[] selectionArgs) {
        if (tableOf(match) == null) {
            throw new UnsupportedOperationException("Cannot change " + uri);
        }
        ArrayList<String> ids = new ArrayList<>();
        Cursor cursor = query(uri, new String[] {"_id"}, selection, selectionArgs, null);
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    /**
     * Recomputes a raw contact's names from its data rows (structured name, else phonetic name,
     * nickname, organisation, phone, e-mail), then its contact.
     */
    private void refreshRawContact(SQLiteDatabase db, long rawId) {
        String displayName = null;
        String phoneticName = null;
        int source = DisplayNameSources.UNDEFINED;
        Cursor cursor = db.query("data", new String[] {"mimetype", "data1", "data2", "data3", "data5",
                "data7", "data8", "data9"}, "raw_contact_id = ?", new String[] {String.valueOf(rawId)},
                null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                String mimetype = cursor.getString(0);
                String value = cursor.getString(1);
                int rank = DisplayNameSources.UNDEFINED;
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    phoneticName = join(cursor.getString(7), cursor.getString(6), cursor.getString(5));
                    if (TextUtils.isEmpty(value)) {
                        // given, middle, family
                        value = join(cursor.getString(2), cursor.getString(4), cursor.getString(3));
                    }
                    rank = DisplayNameSources.STRUCTURED_NAME;
                    if (TextUtils.isEmpty(value)) {
                        value = phoneticName;
                        rank = DisplayNameSources.STRUCTURED_PHONETIC_NAME;
                    }
                } else if (Nickname.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    rank = DisplayNameSources.NICKNAME;
                } else if (Organization.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    rank = DisplayNameSources.ORGANIZATION;
                } else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    rank = DisplayNameSources.PHONE;
                } else if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    rank = DisplayNameSources.EMAIL;
                }
                if (rank > source && !TextUtils.isEmpty(value)) {
                    displayName = value;
                    source = rank;
                }
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("display_name", displayName);
        // display_name_alt repeats display_name, whereas the phone's provider stores the
        // family-first form here.
        values.put("display_name_alt", displayName);
        values.put("display_name_source", source);
        values.put("phonetic_name", TextUtils.isEmpty(phoneticName) ? null : phoneticName);
        String sortKey = TextUtils.isEmpty(phoneticName) ? displayName : phoneticName;
        values.put("sort_key", sortKey);
        values.put("sort_key_alt", sortKey);
        db.update("raw_contacts", values, "_id = ?", new String[] {String.valueOf(rawId)});
        for (Long contactId : longs(db, "SELECT contact_id FROM raw_contacts WHERE _id = ?", String.valueOf(rawId))) {
            refreshContact(db, contactId);
        }
    }

    /**
     * Recomputes a contact from its raw contacts (name source, phone flag, photo), or removes it
     * when none is left.
     */
    private void refreshContact(SQLiteDatabase db, long contactId) {
        String id = String.valueOf(contactId);
        ArrayList<Long> raws = longs(db, "SELECT _id FROM raw_contacts WHERE contact_id = ? "
                + "ORDER BY display_name_source DESC, _id", id);
        if (raws.isEmpty()) {
            db.delete("contacts", "_id = ?", new String[] {id});
            return;
        }
        ArrayList<Long> phones = longs(db, "SELECT d._id FROM data d JOIN raw_contacts r "
                + "ON r._id = d.raw_contact_id WHERE r.contact_id = ? AND d.mimetype = '"
                + Phone.CONTENT_ITEM_TYPE + "'", id);
        ArrayList<Long> photos = longs(db, "SELECT d._id FROM data d JOIN raw_contacts r "
                + "ON r._id = d.raw_contact_id WHERE r.contact_id = ? AND d.mimetype = '"
                + Photo.CONTENT_ITEM_TYPE + "' AND d.data15 IS NOT NULL "
                + "ORDER BY d.is_super_primary DESC, d._id", id);
        ContentValues values = new ContentValues();
        values.put("name_raw_contact_id", raws.get(0));
        values.put("has_phone_number", phones.isEmpty() ? 0 : 1);
        values.put("photo_id", photos.isEmpty() ? null : photos.get(0));
        values.put("contact_last_updated_timestamp", System.currentTimeMillis());
        db.update("contacts", values, "_id = ?", new String[] {id});
    }

    /**
     * Ids of the phone rows whose number has the same digits as the looked-up number.
     */
    private ArrayList<String> matchPhoneRows(SQLiteDatabase db, String number) {
        ArrayList<String> ids = new ArrayList<>();
        String digits = digitsOf(number);
        if (digits.isEmpty()) {
            return ids;
        }
        Cursor cursor = db.query("view_data", new String[] {"_id", "data1"}, "mimetype = ?",
                new String[] {Phone.CONTENT_ITEM_TYPE}, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                if (digits.equals(digitsOf(cursor.getString(1)))) {
                    ids.add(cursor.getString(0));
                }
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    private static String digitsOf(String number) {
        StringBuilder digits = new StringBuilder();
        if (number != null) {
            for (int i = 0; i < number.length(); i++) {
                char c = number.charAt(i);
                if (c >= '0' && c <= '9') {
                    digits.append(c);
                }
            }
        }
        return digits.toString();
    }

    private static String mimetypeOf(int match) {
        switch (match) {
            case PHONES:
            case PHONES_ID:
                return Phone.CONTENT_ITEM_TYPE;
            case EMAILS:
            case EMAILS_ID:
                return Email.CONTENT_ITEM_TYPE;
            case POSTALS:
            case POSTALS_ID:
                return StructuredPostal.CONTENT_ITEM_TYPE;
            default:
                return null;
        }
    }

    private static String tableOf(int match) {
        switch (match) {
            case CONTACTS:
            case CONTACTS_ID:
            case CONTACTS_LOOKUP:
            case CONTACTS_LOOKUP_ID:
                return "contacts";
            case RAW_CONTACTS:
            case RAW_CONTACTS_ID:
                return "raw_contacts";
            case GROUPS:
            case GROUPS_ID:
                return "groups";
            case DATA:
            case DATA_ID:
            case PHONES:
            case PHONES_ID:
            case EMAILS:
            case EMAILS_ID:
            case POSTALS:
            case POSTALS_ID:
                return "data";
            default:
                return null;
        }
    }

    private static String idOf(Uri uri, int match) {
        switch (match) {
            case CONTACTS_ID:
            case RAW_CONTACTS_ID:
            case DATA_ID:
            case PHONES_ID:
            case EMAILS_ID:
            case POSTALS_ID:
            case GROUPS_ID:
            case CONTACTS_LOOKUP_ID:
                return uri.getLastPathSegment();
            default:
                return null;
        }
    }

    private static boolean exists(SQLiteDatabase db, String table, long id) {
        return !longs(db, "SELECT _id FROM " + table + " WHERE _id = ?", String.valueOf(id)).isEmpty();
    }

    private static ArrayList<Long> longs(SQLiteDatabase db, String sql, String arg) {
        ArrayList<Long> values = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, new String[] {arg});
        try {
            while (cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    values.add(cursor.getLong(0));
                }
            }
        } finally {
            cursor.close();
        }
        return values;
    }

    private static String join(String... parts) {
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (joined.length() > 0) {
                    joined.append(' ');
                }
                joined.append(part);
            }
        }
        return joined.toString();
    }

    private static String and(String condition, String selection) {
        return TextUtils.isEmpty(selection) ? condition : condition + " AND (" + selection + ")";
    }

    private static String placeholders(int count) {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < count; i++) {
            marks.append(i == 0 ? "?" : ",?");
        }
        return marks.toString();
    }

    private static String[] prepend(String first, String[] args) {
        return insertAt(0, first, args);
    }

    private static String[] prependAll(ArrayList<String> first, String[] args) {
        ArrayList<String> all = new ArrayList<>(first);
        if (args != null) {
            for (String arg : args) {
                all.add(arg);
            }
        }
        return all.toArray(new String[0]);
    }

    /** The number of arguments added in front of the caller's own. */
    private static int countArgs(String[] args, String[] selectionArgs) {
        return (args == null ? 0 : args.length) - (selectionArgs == null ? 0 : selectionArgs.length);
    }

    private static String[] insertAt(int index, String value, String[] args) {
        ArrayList<String> all = new ArrayList<>();
        if (args != null) {
            for (String arg : args) {
                all.add(arg);
            }
        }
        all.add(index, value);
        return all.toArray(new String[0]);
    }
}
