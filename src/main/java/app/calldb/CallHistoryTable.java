/*
 * Reads and writes the history_call table through the base table helpers. insertCall adds one
 * number and time, getCallHistory reads the newest rows back as CallHistoryRecord objects, and
 * deleteById removes one row by its id. Each method opens its own database handle and closes it
 * before returning.
 */
package app.calldb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import storage.BaseTable;

import java.util.ArrayList;

public class CallHistoryTable extends BaseTable<CallHistorySchema> {
    public CallHistoryTable(Context context) {
        super(context, "history_call", new CallHistorySchema());
    }

    public boolean deleteById(String id) {
        int rowId = findId("_id", id);
        // Returns false when findId gives a negative id, meaning no row has that _id, or when
        // deleteRow reports that no row was removed.
        if (rowId < 0 || deleteRow(rowId) <= 0) {
            return false;
        }
        return true;
    }

    public void insertCall(String tellNumber, long callTime) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("tell_number", tellNumber);
        cv.put("call_time", callTime);
        db.insert("history_call", "", cv);
        db.close();
    }

    public ArrayList<CallHistoryRecord> getCallHistory() {
        SQLiteDatabase db = getReadableDatabase();
        // Ordering by "_id DESC" with the limit "100" returns at most the 100 most recently
        // inserted rows, newest first. getColumnIndexOrThrow below throws if this projection lacks
        // a column it asks for.
        Cursor cursor = db.query("history_call", getSchema().getColumnNames(), null, null, null, null, "_id DESC", "100");

        ArrayList<CallHistoryRecord> list = new ArrayList<>();

        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            String tellNumber = cursor.getString(cursor.getColumnIndexOrThrow("tell_number"));
            // The stored value is read as an int and multiplied by 1000, so insertCall must be
            // given seconds. For example, a stored 90 becomes 90000 in the record.
            long calltime = (long) cursor.getInt(cursor.getColumnIndexOrThrow("call_time"));
            list.add(new CallHistoryRecord(id, tellNumber, calltime * 1000));
        }

        cursor.close();
        db.close();
        return list;
    }
}
