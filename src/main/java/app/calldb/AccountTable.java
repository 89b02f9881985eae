/*
 * Stores one integer selection value for each account name and type pair in the TblOCNAccounts
 * table, using static helpers that each take an already open SQLiteDatabase. Every lookup filters
 * on both name and type with bound arguments. saveAccount inserts only when accountExists finds no
 * row, so changing the value of a pair that is already stored needs updateAccount. The caller owns
 * the database handle, and none of these methods closes it.
 */
package app.calldb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AccountTable {
    /**
     * Returns acc_select from the first row that matches both name and type, or the default 0 when
     * no row matches. For example, a pair that was never saved yields 0. The finally block closes
     * the cursor even when the query or the read throws.
     */
    public static int getAccountSelect(SQLiteDatabase db, String name, String type) {
        int select = 0;
        Cursor cursor = null;
        try {
            cursor = db.query("TblOCNAccounts", new String[]{"acc_select"}, "account_name = ? AND account_type = ?", new String[]{name, type}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    select = cursor.getInt(0);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            return select;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    public static void createTable(SQLiteDatabase db) {
        // The table has no key or unique constraint. IF NOT EXISTS lets this statement run on
        // every create or upgrade without error.
        db.execSQL("CREATE TABLE IF NOT  EXISTS  TblOCNAccounts(account_name        TEXT,account_type        TEXT,acc_select              INTEGER)");

    }

    /**
     * Inserts only. When the pair already has a row, the given select value is discarded and the
     * stored value stays.
     */
    public static void saveAccount(SQLiteDatabase db, String name, String type, int select) {
        if (!accountExists(db, name, type)) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("account_name", name);
            contentValues.put("account_type", type);
            contentValues.put("acc_select", select);
            db.insert("TblOCNAccounts", null, contentValues);
        }
    }

    /**
     * Returns true once at least one row matches both name and type. Any duplicate rows make no
     * difference to the result.
     */
    public static boolean accountExists(SQLiteDatabase db, String name, String type) {
        boolean exist = false;
        Cursor cursor = null;
        try {
            cursor = db.query("TblOCNAccounts", new String[]{"account_name"}, "account_name = ? AND account_type = ?", new String[]{name, type}, null, null, null);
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
     * Rewrites every row that matches the pair. When no row matches, update writes nothing and
     * adds no row.
     */
    public static void updateAccount(SQLiteDatabase db, String name, String type, int select) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("account_name", name);
        contentValues.put("account_type", type);
        contentValues.put("acc_select", select);
        db.update("TblOCNAccounts", contentValues, "account_name = ? AND account_type = ?", new String[]{name, type});
    }
}
