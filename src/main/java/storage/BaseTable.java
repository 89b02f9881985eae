/*
 * Gives each table a CREATE statement built from its TableSchema, its own SQLiteOpenHelper on the
 * shared database file, and lookup and delete calls keyed by _id. A subclass passes a table name
 * and a schema, whose column map follows the fixed _id key in the statement. Every query call
 * opens a database from the helper and closes it before returning.
 */
package storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Map;

/**
 * One table of the app database "ocean_denwa.db", keyed by an autoincrement "_id". The database
 * file and its version are the ones DatabaseManager opens; DatabaseManager creates every table
 * when the application starts.
 */
public abstract class BaseTable<S extends TableSchema> {

    /**
     * "CREATE TABLE IF NOT EXISTS table(_id INTEGER PRIMARY KEY AUTOINCREMENT, column TYPE, ...)",
     * built from the schema when the table object is made. DatabaseManager executes it.
     */
    public final String createTableSql;

    private final String table;
    private final S schema;
    private final OpenHelper helper;

    public BaseTable(Context context, String table, S schema) {
        this.table = table;
        this.schema = schema;

        // Example: table notes with one column name mapped to " TEXT" gives CREATE TABLE IF NOT
        // EXISTS notes(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT); an empty column map
        // leaves only the _id column. Columns follow the map's iteration order.
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ").append(table)
                .append("(_id INTEGER PRIMARY KEY AUTOINCREMENT");
        // The types carry their own leading space, e.g. " TEXT".
        for (Map.Entry<String, String> column : schema.getColumns().entrySet()) {
            sql.append(", ").append(column.getKey()).append(column.getValue());
        }
        sql.append(")");
        this.createTableSql = sql.toString();

        // The helper is made after createTableSql is set, and it reads that field only when a
        // database is first opened or upgraded.
        this.helper = new OpenHelper(context);
    }

    public S getSchema() {
        return schema;
    }

    /**
     * The caller closes the database it gets.
     */
    public SQLiteDatabase getReadableDatabase() {
        return helper.getReadableDatabase();
    }

    /**
     * The caller closes the database it gets.
     */
    public SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }

    /**
     * Returns the _id of the first row (lowest _id) whose column equals value, or -1 when no row
     * matches.
     */
    public int findId(String column, String value) {
        int id = -1;
        SQLiteDatabase db = getReadableDatabase();
        // The column name is joined into the SQL text while the value is bound as an argument;
        // ordering by _id with a limit of 1 makes the lowest matching _id win, so if rows 4 and 9
        // both match, the result is 4.
        Cursor cursor = db.query(table, new String[]{"_id"}, column + " = ?", new String[]{value},
                null, null, "_id ASC", "1");
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return id;
    }

    /**
     * Deletes the row with this _id and returns the number of rows deleted.
     */
    public int deleteRow(int id) {
        SQLiteDatabase db = getWritableDatabase();
        // Since _id is the primary key, the count is 1 when the row exists and 0 otherwise.
        int count = db.delete(table, "_id = ?", new String[]{String.valueOf(id)});
        db.close();
        return count;
    }

    /**
     * Deletes every row of the table and returns the number of rows deleted.
     */
    public int deleteAll() {
        SQLiteDatabase db = getWritableDatabase();
        int count = db.delete(table, null, null);
        db.close();
        return count;
    }

    private class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            // Same name and version as DatabaseManager's helper, so both open one file.
            super(context, "ocean_denwa.db", null, 3);
        }

        /**
         * Runs only if this table is used before DatabaseManager has created the file; then only
         * this table is created.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(createTableSql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // IF NOT EXISTS makes this statement do nothing for a table that already exists, so an
            // upgrade creates this table if it is missing but leaves an existing table's columns
            // as they were.
            db.execSQL(createTableSql);
        }
    }
}
