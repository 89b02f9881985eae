/*
 * Keeps one color string for each group id in TblOCNGroup_color, using static helpers that work on
 * a caller-supplied SQLiteDatabase and leave it open. saveColor is the insert-or-update path:
 * colorExists checks only the group id, then updateColor rewrites that row or a new row is
 * inserted. getColor reads the color back and falls back to an empty string.
 */
package app.calldb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class GroupColorTable {
    public static void createTable(SQLiteDatabase db) {
        // group_id has no key. There is one row per group only because saveColor updates an
        // existing row instead of inserting another.
        db.execSQL("CREATE TABLE IF NOT  EXISTS  TblOCNGroup_color(group_id        INTEGER ,color           TEXT)");
    }
    /**
     * The id arrives as a String, while saveColor takes an int. SQLite applies the column's
     * INTEGER affinity to the bound text, so "5" matches a stored 5. Returns "" when the group has
     * no row.
     */
    public static String getColor(SQLiteDatabase db, String id) {
        String color = "";
        Cursor cursor = null;
        try {
            cursor = db.query("TblOCNGroup_color", new String[]{"color"}, "group_id = ?", new String[]{id}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    color = cursor.getString(0) ;
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            return color;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    public static void saveColor(SQLiteDatabase db, int id, String color) {
        if (colorExists(db, id, color)) {
            updateColor(db, id, color);
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put("group_id", id);
            contentValues.put("color", color);
            db.insert("TblOCNGroup_color", null, contentValues);
        }
    }

    /**
     * The color argument plays no part in the query. A group counts as existing whenever any row
     * has its id.
     */
    public static boolean colorExists(SQLiteDatabase db, int id, String color) {
        boolean exist = false;
        Cursor cursor = null;
        try {
            cursor = db.query("TblOCNGroup_color", new String[]{"color"}, "group_id = ?", new String[]{Integer.toString(id)}, null, null, null);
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
     * An update that matches no row writes nothing. Call this through saveColor when the row may
     * be missing.
     */
    public static void updateColor(SQLiteDatabase db, int id, String color) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("group_id", id);
        contentValues.put("color", color);
        db.update("TblOCNGroup_color", contentValues, "group_id = ?", new String[]{Integer.toString(id)});
    }
}
