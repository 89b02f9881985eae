/*
 * Stand-in helper for the start and the tests (not compiled into the app): puts contacts and groups
 * into the contacts provider through ContactsContract, as a phone's contacts app would. Used with
 * ContactsStubProvider registered for com.android.contacts.
 */
package stubs.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

/**
 * Builds test contacts through a ContentResolver. addContact inserts a raw contact, then its name
 * row and one mobile-phone row per number, and reads the contact id back from raw contacts.
 * addData and addToGroup attach rows to a contact's lowest-id raw contact. The id lookups answer
 * -1 when no row matches, and insertData drops a trailing column that has no value.
 */
public class ContactsStubData {

    /**
     * Adds a contact with one raw contact in the account: its name (the reading goes in the
     * phonetic family name, data9) and its numbers as mobile phones. Returns the contact id.
     */
    public static long addContact(ContentResolver resolver, String accountName, String accountType,
            String displayName, String phoneticName, String... phones) {
        ContentValues raw = new ContentValues();
        raw.put(ContactsContract.RawContacts.ACCOUNT_NAME, accountName);
        raw.put(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType);
        long rawId = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, raw));
        insertData(resolver, rawId, StructuredName.CONTENT_ITEM_TYPE,
                StructuredName.DISPLAY_NAME, displayName, StructuredName.PHONETIC_FAMILY_NAME, phoneticName);
        for (String phone : phones) {
            insertData(resolver, rawId, Phone.CONTENT_ITEM_TYPE,
                    Phone.NUMBER, phone, Phone.TYPE, String.valueOf(Phone.TYPE_MOBILE));
        }
        return firstLong(resolver, ContactsContract.RawContacts.CONTACT_ID,
                ContactsContract.RawContacts._ID + " = ?", rawId);
    }

    /**
     * Adds a data row of the given mimetype to the contact's first raw contact; columnsAndValues
     * alternate column names and values, e.g. "data1", "a@example.jp", "data2", "1".
     */
    public static long addData(ContentResolver resolver, long contactId, String mimetype,
            String... columnsAndValues) {
        return insertData(resolver, rawContactIdOf(resolver, contactId), mimetype, columnsAndValues);
    }

    private static long insertData(ContentResolver resolver, long rawContactId, String mimetype,
            String... columnsAndValues) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, mimetype);
        for (int i = 0; i + 1 < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        return ContentUris.parseId(resolver.insert(ContactsContract.Data.CONTENT_URI, values));
    }

    /** Adds a group in the account. Returns the group id. */
    public static long addGroup(ContentResolver resolver, String accountName, String accountType, String title) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Groups.ACCOUNT_NAME, accountName);
        values.put(ContactsContract.Groups.ACCOUNT_TYPE, accountType);
        values.put(ContactsContract.Groups.TITLE, title);
        return ContentUris.parseId(resolver.insert(ContactsContract.Groups.CONTENT_URI, values));
    }

    /** Makes the contact (its first raw contact) a member of the group. */
    public static void addToGroup(ContentResolver resolver, long contactId, long groupId) {
        addData(resolver, contactId, GroupMembership.CONTENT_ITEM_TYPE,
                GroupMembership.GROUP_ROW_ID, String.valueOf(groupId));
    }

    /** The contact's lowest raw contact id, or -1. */
    public static long rawContactIdOf(ContentResolver resolver, long contactId) {
        return firstLong(resolver, ContactsContract.RawContacts._ID,
                ContactsContract.RawContacts.CONTACT_ID + " = ?", contactId);
    }

    private static long firstLong(ContentResolver resolver, String column, String selection, long arg) {
        Cursor cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] {column}, selection,
                new String[] {String.valueOf(arg)}, ContactsContract.RawContacts._ID);
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
