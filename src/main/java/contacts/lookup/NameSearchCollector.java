/*
 * Searches contact data rows in the Data table of the contacts provider. search builds a four-way
 * LIKE test on structured-name rows and passes it to collect. collect is shared with EmailSearch
 * and NicknameSearch: it puts a mimetype test in front of the condition, optionally limits contact
 * ids, runs the query and appends each row's contact id to the caller's list. The list is only
 * appended to, never cleared or deduplicated, so several searches into one list give their union
 * with repeats.
 */
package contacts.lookup;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

/**
 * Finds contacts whose name or reading contains a text. The other searches of this package
 * collect their ids through collect below.
 */
public class NameSearchCollector {

    /**
     * Adds to outIds the id of every contact whose display name, phonetic family or given name, or
     * whole reading (family then given) contains text, case-insensitively for ASCII. idFilter ""
     * searches all contacts; otherwise it is an id list such as "(3,8)" that limits the search.
     * An id can be added more than once.
     */
    public static void search(ContentResolver resolver, String text, ArrayList<String> outIds, String idFilter) {
        // The fourth test joins the family and given readings, with IFNULL turning a missing half
        // into ''; example: "yamada" and "taro" give "yamadataro", so text "dataro" matches though
        // neither half contains it.
        String where = "(" + ContactsContract.Data.DISPLAY_NAME + " LIKE ?"
                + " OR " + ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME + " LIKE ?"
                + " OR " + ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME + " LIKE ?"
                + " OR (IFNULL(" + ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME + ", '') || IFNULL("
                + ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME + ", '')) LIKE ?)";
        // One pattern fills all four placeholders.
        String pattern = "%" + text + "%";
        collect(resolver, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, where,
                new String[]{pattern, pattern, pattern, pattern}, outIds, idFilter);
    }

    /**
     * Queries the data rows of one mimetype matching where (with its args), within idFilter, and
     * adds their contact ids to outIds.
     */
    static void collect(ContentResolver resolver, String mimetype, String where, String[] whereArgs,
                        ArrayList<String> outIds, String idFilter) {
        // The mimetype placeholder comes first, so it must be args[0]; the placeholders of where
        // follow in the same order as whereArgs.
        String selection = ContactsContract.Data.MIMETYPE + " = ? AND " + where;
        // The id list is appended as given, e.g. "(3,8)"; an empty group's "()" matches nothing.
        if (idFilter != null && !idFilter.isEmpty()) {
            selection += " AND " + ContactsContract.Data.CONTACT_ID + " IN " + idFilter;
        }
        // args is whereArgs shifted right by one; for search it is {mimetype, pattern, pattern,
        // pattern, pattern}.
        String[] args = new String[whereArgs.length + 1];
        args[0] = mimetype;
        System.arraycopy(whereArgs, 0, args, 1, whereArgs.length);

        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.CONTACT_ID}, selection, args, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // One id is added per matching data row, so a contact with two matching rows
                    // appears twice.
                    outIds.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
    }
}
