/*
 * Declares the eight data columns of the free_call table. Position and the time-setting flag are
 * INTEGER; numbers, types and time bounds are TEXT.
 */
package app.calldb;

import storage.TableSchema;

import java.util.HashMap;

public class FreeCallSchema extends TableSchema {
    private HashMap<String, String> columns = new HashMap<>();

    @Override
    public HashMap<String, String> getColumns() {
        return columns;
    }

    /**
     * These names must match the keys FreeCallTable writes and the names it reads with
     * getColumnIndexOrThrow, or those reads throw.
     */
    public FreeCallSchema() {
        columns.put("contact_id", " TEXT");
        columns.put("indexing", " INTEGER");
        columns.put("phone_number", " TEXT");
        columns.put("phone_type", " TEXT");
        columns.put("phone_type_name", " TEXT");
        columns.put("is_time_setting", " INTEGER");
        columns.put("time_setting_start", " TEXT");
        columns.put("time_setting_end", " TEXT");
    }
}
