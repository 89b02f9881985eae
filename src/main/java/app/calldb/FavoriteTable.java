/*
 * Keeps an ordered list of favorite user ids in the favorite table, with one position number for
 * each user. saveIndexing is the insert-or-update entry point: it looks up user_id through findId,
 * then inserts a new row or updates the existing one. getFavorites reads all rows back sorted by
 * position. Each method opens and closes its own database handle.
 */
package app.calldb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import storage.BaseTable;

import java.util.ArrayList;

public class FavoriteTable extends BaseTable<FavoriteSchema> {
    public FavoriteTable(Context context) {
        super(context, "favorite", new FavoriteSchema());
    }

    /**
     * Removes the single row whose id findId returns. A negative id means no match, and nothing is
     * deleted.
     */
    public void deleteByUserId(String userId) {
        int rowId = findId("user_id", userId);
        if (rowId >= 0) {
            deleteRow(rowId);
        }
    }

    public void insertFavorite(String userId, int position) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("user_id", userId);
        cv.put("indexing", position);
        db.insert("favorite", "", cv);
        db.close();
    }

    /**
     * For example, saving user "a" at 2 inserts a row. Saving "a" again at 5 rewrites that row's
     * position to 5 instead of adding a second row.
     */
    public void saveIndexing(String userId, int position) {
        if (findId("user_id", userId) < 0) {
            insertFavorite(userId, position);
        } else {
            updateIndexing(userId, position);
        }
    }

    public boolean containsUserId(String userId) {
        return findId("user_id", userId) >= 0;
    }

    public ArrayList<FavoriteEntry> getFavorites() {
        SQLiteDatabase db = getReadableDatabase();

        // There is no limit: every favorite is returned, lowest indexing first. An empty table
        // gives an empty list.
        Cursor cursor = db.query("favorite", getSchema().getColumnNames(),
                null, null, null, null, "indexing ASC");

        ArrayList<FavoriteEntry> list = new ArrayList<>();

        while (cursor.moveToNext()) {
            String userId = cursor.getString(cursor
                    .getColumnIndexOrThrow("user_id"));
            int position = cursor.getInt(cursor.getColumnIndexOrThrow("indexing"));
            list.add(new FavoriteEntry(userId, position));
        }

        cursor.close();
        db.close();

        return list;
    }

    public void updateIndexing(String userId, int position) {
        SQLiteDatabase db = getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("user_id", userId);
        cv.put("indexing", position);
        // The rows are chosen with LIKE, which in SQLite ignores ASCII letter case and treats %
        // and _ in userId as wildcards. So the filter can match more than the one exact id.
        db.update("favorite", cv,
                "user_id LIKE ?", new String[]{String.valueOf(userId)});
        db.close();
    }

}
