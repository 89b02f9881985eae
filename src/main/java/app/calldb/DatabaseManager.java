/*
 * Owns one SQLiteOpenHelper for the app database, plus static instances of the favorite, free call
 * and call history tables. The helper's onCreate and onUpgrade read createTableSql from those
 * static fields, so the fields must be set before the helper first opens the database. getInstance
 * sets them, and the private constructor then opens a writable database straight away. The static
 * getters create a table only when none exists yet, while getInstance replaces all three on every
 * call.
 */
package app.calldb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseManager {
    private OpenHelper helper;
    private static FreeCallTable freeCallTable;
    private static CallHistoryTable callHistoryTable;
    private static FavoriteTable favoriteTable;
    private static DatabaseManager instance;

    /**
     * Assigns the three tables before the manager is built, so they are non-null when the
     * constructor's open triggers onCreate. Later calls rebuild the tables but still return the
     * first instance.
     */
    public static DatabaseManager getInstance(Context context) {
        favoriteTable = new FavoriteTable(context);
        freeCallTable = new FreeCallTable(context);
        callHistoryTable = new CallHistoryTable(context);
        if (instance == null) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    private DatabaseManager(Context context) {
        this.helper = new OpenHelper(context);
        // Opening the database here makes the helper run onCreate or onUpgrade immediately, while
        // the static tables set by getInstance are in place.
        this.helper.getWritableDatabase();
    }

    public SQLiteDatabase getDatabase() {
        return this.helper.getReadableDatabase();
    }

    public static FavoriteTable getFavoriteTable(Context context) {
        if (favoriteTable == null) {
            favoriteTable = new FavoriteTable(context);
        }
        return favoriteTable;
    }

    public static FreeCallTable getFreeCallTable(Context context) {
        if (freeCallTable == null) {
            freeCallTable = new FreeCallTable(context);
        }
        return freeCallTable;
    }

    public static CallHistoryTable getCallHistoryTable(Context context) {
        if (callHistoryTable == null) {
            callHistoryTable = new CallHistoryTable(context);
        }
        return callHistoryTable;
    }

    private static class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(Context context) {
            // 3 is the schema version. When the version stored on the device is lower, the helper
            // calls onUpgrade.
            super(context, "ocean_denwa.db", null, 3);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(favoriteTable.createTableSql);
            db.execSQL(freeCallTable.createTableSql);
            db.execSQL(callHistoryTable.createTableSql);
            GroupColorTable.createTable(db);
            AccountTable.createTable(db);
            GroupPriorityTable.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL(freeCallTable.createTableSql);
            db.execSQL(callHistoryTable.createTableSql);
            // The group color, account and group priority statements use IF NOT EXISTS. On upgrade
            // they only add those tables where missing and keep the existing rows.
            GroupColorTable.createTable(db);
            AccountTable.createTable(db);
            GroupPriorityTable.createTable(db);
        }
    }
}
