/*
 * Reads structured-name rows from the contacts Data table through a ContentResolver and turns them
 * into ContactEntry objects. Each entry carries a phonetic name made by joining the data9 and
 * data7 columns. The batch query maps entries by numeric contact id, while the single query also
 * fills in the display name. Both methods close their cursor in a finally block, and a null column
 * value becomes an empty string.
 */
package contacts.lookup;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import model.ContactEntry;

import java.util.HashMap;

public class ContactNames {

    // idList is appended as is after "contact_id IN ", e.g. "(1,2,3)"
    public static HashMap<Integer, ContactEntry> queryNamesByIds(ContentResolver resolver, String idList) {
        HashMap<Integer, ContactEntry> entries = new HashMap<>();
        Cursor cursor = null;

        try {
            String[] projection = new String[]{"contact_id", "data7", "data9"};
            String selection = "mimetype = 'vnd.android.cursor.item/name' AND contact_id IN " + idList;
            // Rows for one contact arrive sorted by data9 and then data7, and put replaces any
            // earlier entry for the same id, so the map keeps the last sorted row of each contact.
            String sortOrder = "contact_id,data9 ASC ,data7 ASC";
            cursor = resolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, null, sortOrder);
            if (cursor != null) {
                while(cursor.moveToNext()) {
                    ContactEntry entry = new ContactEntry();
                    String contactId = cursor.getString(cursor.getColumnIndex("contact_id"));
                    String givenPhonetic = cursor.getString(cursor.getColumnIndex("data7"));
                    String familyPhonetic = cursor.getString(cursor.getColumnIndex("data9"));
                    // Null columns become empty so the join never contains the text null; for
                    // example, data9 "Doe" with a null data7 gives "Doe".
                    if (givenPhonetic == null) {
                        givenPhonetic = "";
                    }

                    if (familyPhonetic == null) {
                        familyPhonetic = "";
                    }

                    // phonetic family name followed by phonetic given name
                    String phoneticName = familyPhonetic + givenPhonetic;
                    entry.setContactId(contactId);
                    entry.setPhoneticName(phoneticName);
                    // Integer.valueOf throws NumberFormatException if contact_id is not a decimal
                    // integer, and that exception leaves the method after the finally block closes
                    // the cursor.
                    entries.put(Integer.valueOf(contactId), entry);
                }

                cursor.close();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return entries;
    }

    public static ContactEntry queryNameById(ContentResolver resolver, int contactId) {
        // This entry is returned even when no row matches, so callers get an entry with no name
        // fields set rather than null.
        ContactEntry entry = new ContactEntry();
        Cursor cursor = null;

        try {
            String[] projection = new String[]{"_id", "display_name", "data7", "data9"};
            String selection = "contact_id = " + contactId + " AND mimetype = 'vnd.android.cursor.item/name'";
            String sortOrder = "data9 ASC ,data7 ASC";
            cursor = resolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, null, sortOrder);
            if (cursor != null) {
                // Every row overwrites the same entry, so the last row in data9, data7 order
                // decides the display and phonetic names.
                while(cursor.moveToNext()) {
                    String displayName = cursor.getString(cursor.getColumnIndex("display_name"));
                    String givenPhonetic = cursor.getString(cursor.getColumnIndex("data7"));
                    String familyPhonetic = cursor.getString(cursor.getColumnIndex("data9"));
                    if (givenPhonetic == null) {
                        givenPhonetic = "";
                    }

                    if (familyPhonetic == null) {
                        familyPhonetic = "";
                    }

                    String phoneticName = familyPhonetic + givenPhonetic;
                    entry.setDisplayName(displayName);
                    entry.setPhoneticName(phoneticName);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return entry;
    }
}
