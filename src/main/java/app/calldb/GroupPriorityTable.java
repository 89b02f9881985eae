/*
 * Stores an ordering position for each contact group in TblOCNGroup_priority, using static methods
 * on a database the caller owns. replaceAll rewrites the whole table from a list, so each group's
 * priority becomes its index in that list. getPriority reads a priority back, returning -1 when
 * the group has no row. savePriority inserts or updates one group by its id.
 */
package app.calldb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.contacts.GroupListAdapter;

import java.util.ArrayList;

public class GroupPriorityTable {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT  EXISTS  TblOCNGroup_priority(group_id              INTEGER ,group_priority        INTEGER)");
    }

    /**
     * Removes every row but keeps the table itself.
     */
    public static void deleteAll(SQLiteDatabase db) {
        db.delete("TblOCNGroup_priority", null, null);
    }
    public static int getPriority(SQLiteDatabase db, String id) {
        // -1 means no row exists for this id, which lets callers tell an absent group from one at
        // position 0.
        int pos = -1;
        Cursor cursor = null;
        try {
            cursor = db.query("TblOCNGroup_priority", new String[]{"group_priority"}, "group_id = ?", new String[]{id}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    // Finds the column by name. With a single-column projection this is the same
                    // as index 0.
                    pos = cursor.getInt(cursor.getColumnIndex("group_priority"));
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            return pos;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Existence is checked on the group id only. The priority passed to priorityExists is not used
     * in its query.
     */
    public static void savePriority(SQLiteDatabase db, String id, int priority) {
        if (priorityExists(db, id, priority)) {
            updatePriority(db, id, priority);
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put("group_id", id);
            contentValues.put("group_priority", Integer.valueOf(priority));
            db.insert("TblOCNGroup_priority", null, contentValues);
        }
    }

    public static boolean priorityExists(SQLiteDatabase db, String id, int priority) {
        boolean exist = false;
        Cursor cursor = null;
        try {
            cursor = db.query("TblOCNGroup_priority", new String[]{"group_priority"}, "group_id = ?", new String[]{id}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    exist = true;
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            return exist;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * For example, groups [A, B, C] end up as A→0, B→1, C→2, and any group missing from the list
     * loses its row. createTable does nothing here when the table exists. Because the table is now
     * empty, each savePriority inserts, unless an id repeats, in which case the later index
     * overwrites the earlier one.
     */
    public static void replaceAll(SQLiteDatabase db, ArrayList<GroupListAdapter.GroupInfo> groupInfos) {
        deleteAll(db);
        createTable(db);
        for (int index = 0; index < groupInfos.size(); index++) {
            savePriority(db, groupInfos.get(index).getId(), index);
        }
    }
    public static void updatePriority(SQLiteDatabase db, String id, int priority) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("group_id", id);
        contentValues.put("group_priority", Integer.valueOf(priority));
        db.update("TblOCNGroup_priority", contentValues, "group_id = ?", new String[]{id});
    }
}
