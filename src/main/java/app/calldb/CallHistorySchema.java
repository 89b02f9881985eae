/*
 * Declares the two data columns of the history_call table, mapping each column name to its SQL
 * type text.
 */
package app.calldb;

import storage.TableSchema;

import java.util.HashMap;

public class CallHistorySchema extends TableSchema {
    private HashMap<String, String> columns = new HashMap<>();

    @Override
    public HashMap<String, String> getColumns() {
        return columns;
    }

    /**
     * The map is filled once here, so getColumns returns the same populated map on every call.
     */
    public CallHistorySchema() {
        columns.put("tell_number", " TEXT");
        columns.put("call_time", " INTEGER");
    }
}
