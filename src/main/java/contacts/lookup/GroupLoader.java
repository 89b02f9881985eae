/*
 * Reads groups and group memberships through the Android contacts provider. load and getGroups
 * each build a selection that always leaves out deleted groups and pass it to queryGroups.
 * queryGroups turns each cursor row into a GroupListAdapter.GroupInfo and, when a local database
 * is given, looks up the group's colour in GroupColorTable. loadGroups and getGroupIds read
 * group-membership data rows instead and drop repeated group ids, since several raw contacts of
 * one contact can be in the same group. Every query closes its cursor in a finally block and
 * returns an empty result when the provider gives no cursor.
 */
package contacts.lookup;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;
import android.text.TextUtils;

import app.calldb.GroupColorTable;
import app.contacts.GroupListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads contact groups and group memberships from the contacts provider.
 */
public class GroupLoader {

    /**
     * Column order matters: queryGroups reads id, title, read-only flag, account name and account
     * type by positions 0 to 4.
     */
    private static final String[] GROUP_PROJECTION = new String[]{
            ContactsContract.Groups._ID,
            ContactsContract.Groups.TITLE,
            ContactsContract.Groups.GROUP_IS_READ_ONLY,
            ContactsContract.Groups.ACCOUNT_NAME,
            ContactsContract.Groups.ACCOUNT_TYPE};

    /**
     * The groups of the selected accounts (groupCondition) and of accounts the device does not
     * list (rawContactsWhereClause, which the account filter cannot offer), in group id order.
     * Both are SQL conditions on account_name and account_type; an empty one adds nothing, and
     * with both empty every group is read. Each group carries its colour from GroupColorTable
     * ("" for none), its read-only flag, its account name and its account type; member counts start at 0.
     */
    public static ArrayList<GroupListAdapter.GroupInfo> load(ContentResolver resolver, SQLiteDatabase db,
                                                              String groupCondition, String rawContactsWhereClause) {
        // Each non-empty condition is wrapped in parentheses, so an OR inside one cannot bind with
        // the other condition or with the deleted test.
        ArrayList<String> conditions = new ArrayList<>();
        if (!TextUtils.isEmpty(groupCondition)) {
            conditions.add("(" + groupCondition + ")");
        }
        if (!TextUtils.isEmpty(rawContactsWhereClause)) {
            conditions.add("(" + rawContactsWhereClause + ")");
        }
        // Example: with both conditions set, selection is "DELETED = 0 AND ((A) OR (B))"; with one
        // it is "DELETED = 0 AND ((A))"; with none, every group that is not deleted matches.
        String selection = ContactsContract.Groups.DELETED + " = 0";
        if (!conditions.isEmpty()) {
            selection += " AND (" + TextUtils.join(" OR ", conditions) + ")";
        }
        // No selection args are passed, because both conditions are inlined as SQL text; they must
        // already be complete, quoted SQL.
        return queryGroups(resolver, db, selection, null);
    }

    /**
     * The groups of one account, with no colour.
     */
    public static ArrayList<GroupListAdapter.GroupInfo> getGroups(ContentResolver resolver, String accountName,
                                                                   String accountType) {
        // Here the account name and type are bound as arguments rather than inlined.
        String selection = ContactsContract.Groups.ACCOUNT_NAME + " = ? AND "
                + ContactsContract.Groups.ACCOUNT_TYPE + " = ? AND "
                + ContactsContract.Groups.DELETED + " = 0";
        // db is null, so these groups get colour ""; String.valueOf binds a null name or type as
        // the text "null", which matches no NULL column.
        return queryGroups(resolver, null, selection,
                new String[]{String.valueOf(accountName), String.valueOf(accountType)});
    }

    /**
     * Reads the groups matching selection; colours come from db, or are "" when db is null.
     */
    private static ArrayList<GroupListAdapter.GroupInfo> queryGroups(ContentResolver resolver, SQLiteDatabase db,
                                                                      String selection, String[] selectionArgs) {
        ArrayList<GroupListAdapter.GroupInfo> groups = new ArrayList<>();
        // Ordered by group id, so both load and getGroups return groups in ascending id order.
        Cursor cursor = resolver.query(ContactsContract.Groups.CONTENT_URI, GROUP_PROJECTION,
                selection, selectionArgs, ContactsContract.Groups._ID);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    // One GroupColorTable lookup per group row.
                    String color = db != null ? GroupColorTable.getColor(db, id) : "";
                    // Member count starts at 0; the read-only flag is passed on as the raw int of
                    // GROUP_IS_READ_ONLY.
                    groups.add(new GroupListAdapter.GroupInfo(id, cursor.getString(1), 0, color,
                            cursor.getInt(2), cursor.getString(3), cursor.getString(4)));
                }
            } finally {
                // Closed in finally, so the cursor is released even if reading a row or a colour
                // lookup throws.
                cursor.close();
            }
        }
        return groups;
    }

    /**
     * Maps each contact id of the list (e.g. "(3,8,12)", appended as given) that belongs to a
     * group to its group ids joined with "#", e.g. 3 to "5#9". Contacts in no group are absent.
     */
    public static HashMap<Integer, String> loadGroups(ContentResolver resolver, String contactIds) {
        // Group ids are first gathered in a list per contact so that repeats can be dropped before
        // joining.
        HashMap<Integer, ArrayList<String>> memberships = new HashMap<>();
        // contactIds is concatenated into the SQL and must be a parenthesised list; only the
        // mimetype is a bound argument.
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID},
                ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.CONTACT_ID + " IN " + contactIds,
                new String[]{ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE}, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // The contact id is read as an int and boxed to serve as the map key.
                    Integer contactId = cursor.getInt(0);
                    String groupId = cursor.getString(1);
                    ArrayList<String> groupIds = memberships.get(contactId);
                    if (groupIds == null) {
                        groupIds = new ArrayList<>();
                        memberships.put(contactId, groupIds);
                    }
                    // Raw contacts of one contact may share a group; each id is kept once.
                    if (!groupIds.contains(groupId)) {
                        groupIds.add(groupId);
                    }
                }
            } finally {
                cursor.close();
            }
        }

        // Example: cursor rows (3,5), (3,9), (3,5) give 3 mapped to "5#9"; each string keeps
        // cursor order, while the map's key order is unspecified.
        HashMap<Integer, String> groups = new HashMap<>();
        for (Integer contactId : memberships.keySet()) {
            groups.put(contactId, TextUtils.join("#", memberships.get(contactId)));
        }
        return groups;
    }

    /**
     * The ids of the groups the contact belongs to, each once.
     */
    public static ArrayList<String> getGroupIds(ContentResolver resolver, String contactId) {
        ArrayList<String> groupIds = new ArrayList<>();
        // Unlike loadGroups, the single contact id is bound as an argument.
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID},
                ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.CONTACT_ID + " = ?",
                new String[]{ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, contactId}, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Ids stay in cursor order; a contact whose two raw contacts are both in group
                    // 5 gets 5 once.
                    String groupId = cursor.getString(0);
                    if (!groupIds.contains(groupId)) {
                        groupIds.add(groupId);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return groupIds;
    }
}
