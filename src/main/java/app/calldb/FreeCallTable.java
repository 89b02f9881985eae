/*
 * Stores free call entries, keyed in practice by phone number, in the free_call table and turns
 * rows into FreeCallRecord objects. saveFreeCall is the insert-or-update path: findId on
 * phone_number chooses between insertFreeCall and updateFreeCall, and the update rewrites every
 * column of each row its number matches. findByPhoneNumber widens the search with two patterns
 * built from CallManager.splitNumber and keeps the last matching row. Every method opens a
 * database handle and closes it before returning.
 */
package app.calldb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.common.CallManager;

import storage.BaseTable;

import java.util.ArrayList;

public class FreeCallTable extends BaseTable<FreeCallSchema> {
    public FreeCallTable(Context context) {
        super(context, "free_call", new FreeCallSchema());
    }

    /**
     * Deletes through the single row id that findId reports for the number. A negative id means no
     * match, and nothing is removed.
     */
    public void deleteByPhoneNumber(String tellNumber) {
        int rowId = findId("phone_number", tellNumber);
        if (rowId >= 0) {
            deleteRow(rowId);
        }
    }
    /**
     * findId yields one id per call, so a contact with several stored numbers loses only one row
     * each time this runs.
     */
    public void deleteByContactId(String contactId) {
        int rowId = findId("contact_id", contactId);
        if (rowId >= 0) {
            deleteRow(rowId);
        }
    }
    /**
     * Writes all eight columns exactly as given, with no check for an existing row. saveFreeCall
     * is the caller that avoids a second row for the same number.
     */
    public void insertFreeCall(String contactId, int position, String phoneNumber, String phoneType, String phoneTypeName, int isTimeSetting, String timeSettingStart, String timeSettingEnd) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("contact_id", contactId);
        cv.put("indexing", position);
        cv.put("phone_number", phoneNumber);
        cv.put("phone_type", phoneType);
        cv.put("phone_type_name", phoneTypeName);
        cv.put("is_time_setting", isTimeSetting);
        cv.put("time_setting_start", timeSettingStart);
        cv.put("time_setting_end", timeSettingEnd);
        db.insert("free_call", "", cv);
        db.close();
    }

    /**
     * The decision uses the phone number only. For example, saving a stored number again with a
     * new contact id or time range updates the existing row instead of adding one.
     */
    public void saveFreeCall(String contactId, int position, String phoneNumber, String phoneType, String phoneTypeName, int isTimeSetting, String timeSettingStart, String timeSettingEnd) {
        if (findId("phone_number", phoneNumber) < 0) {
            insertFreeCall(contactId, position, phoneNumber, phoneType, phoneTypeName, isTimeSetting, timeSettingStart, timeSettingEnd);
        } else {
            updateFreeCall(contactId, position, phoneNumber, phoneType, phoneTypeName, isTimeSetting, timeSettingStart, timeSettingEnd);
        }
    }

    public boolean containsPhoneNumber(String phoneNumber) {
        return findId("phone_number", phoneNumber) >= 0;
    }

    public ArrayList<FreeCallRecord> getFreeCalls() {
        SQLiteDatabase db = getReadableDatabase();
        // Returns every row, sorted by indexing in ascending order. An empty table gives an empty
        // list.
        Cursor cursor = db.query("free_call", getSchema().getColumnNames(), null, null, null, null, "indexing ASC");

        ArrayList<FreeCallRecord> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            String contactId = cursor.getString(cursor.getColumnIndexOrThrow("contact_id"));
            int position = cursor.getInt(cursor.getColumnIndexOrThrow("indexing"));
            String phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow("phone_number"));
            String phoneType = cursor.getString(cursor.getColumnIndexOrThrow("phone_type"));
            String phoneTypeName = cursor.getString(cursor.getColumnIndexOrThrow("phone_type_name"));
            int isTimeSetting = cursor.getInt(cursor.getColumnIndexOrThrow("is_time_setting"));
            String timeSettingStart = cursor.getString(cursor.getColumnIndexOrThrow("time_setting_start"));
            String timeSettingEnd = cursor.getString(cursor.getColumnIndexOrThrow("time_setting_end"));
            list.add(new FreeCallRecord(contactId, position, phoneNumber, phoneType, phoneTypeName, isTimeSetting, timeSettingStart, timeSettingEnd));
        }
        cursor.close();
        db.close();
        return list;
    }

    // Matches the number with any single character between its parts, without separators, or as given.
    public FreeCallRecord findByPhoneNumber(String phoneNumber) {
        // record stays null when no row matches, so the caller gets null for an unknown number.
        FreeCallRecord record=null;
        SQLiteDatabase db = getReadableDatabase();
        // For example, if splitNumber returned {"03","1234"}, the three patterns would be
        // "03_1234", "031234" and the input unchanged.
        String[] numberParts = CallManager.splitNumber(phoneNumber);
        Cursor cursor = db.query("free_call",
                getSchema().getColumnNames(),
                "phone_number LIKE ? OR phone_number LIKE ? OR phone_number LIKE ?",
                new String[]{TextUtils.join("_", numberParts),
                        TextUtils.join("", numberParts),
                        phoneNumber},
                null,
                null,
                "indexing ASC");

        // Each row overwrites record, and rows arrive in ascending indexing. So when several rows
        // match, the one with the highest indexing is returned.
        while (cursor.moveToNext()) {
            String contactId = cursor.getString(cursor.getColumnIndexOrThrow("contact_id"));
            int position = cursor.getInt(cursor.getColumnIndexOrThrow("indexing"));
            String storedNumber = cursor.getString(cursor.getColumnIndexOrThrow("phone_number"));
            String phoneType = cursor.getString(cursor.getColumnIndexOrThrow("phone_type"));
            String phoneTypeName = cursor.getString(cursor.getColumnIndexOrThrow("phone_type_name"));
            int isTimeSetting = cursor.getInt(cursor.getColumnIndexOrThrow("is_time_setting"));
            String timeSettingStart = cursor.getString(cursor.getColumnIndexOrThrow("time_setting_start"));
            String timeSettingEnd = cursor.getString(cursor.getColumnIndexOrThrow("time_setting_end"));
            record = new FreeCallRecord(contactId, position, storedNumber, phoneType, phoneTypeName, isTimeSetting, timeSettingStart, timeSettingEnd);
        }

        cursor.close();
        db.close();

        return record;
    }

    public void updateFreeCall(String contactId, int position, String phoneNumber, String phoneType, String phoneTypeName, int isTimeSetting, String timeSettingStart, String timeSettingEnd) {
        SQLiteDatabase db = getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("contact_id", contactId);
        cv.put("indexing", position);
        cv.put("phone_number", phoneNumber);
        cv.put("phone_type", phoneType);
        cv.put("phone_type_name", phoneTypeName);
        cv.put("is_time_setting", isTimeSetting);
        cv.put("time_setting_start", timeSettingStart);
        cv.put("time_setting_end", timeSettingEnd);
        // Rows are chosen by LIKE on the new phoneNumber, so this method cannot move an entry to a
        // different number. LIKE ignores ASCII case and treats % and _ as wildcards.
        // String.valueOf turns a null number into the text "null".
        db.update("free_call", cv, "phone_number LIKE ?", new String[]{String.valueOf(phoneNumber)});
        db.close();
    }

}
