/*
 * Builds the column list for queries on a table: a subclass supplies the name-to-type map, and
 * getColumnNames puts "_id" first with the map's keys after it, so the array is always one longer
 * than the map.
 */
package storage;

import java.util.HashMap;

/**
 * Describes the columns of one table besides its "_id" key column.
 */
public abstract class TableSchema {

    /**
     * Maps column name to its SQL type, e.g. "user_id" to " TEXT".
     */
    public abstract HashMap<String, String> getColumns();

    /**
     * Returns "_id" followed by the names of getColumns, in the map's iteration order. The array
     * is built anew on every call, so it follows later changes to the map.
     */
    public String[] getColumnNames() {
        HashMap<String, String> columns = getColumns();
        String[] names = new String[columns.size() + 1];
        names[0] = "_id";
        int index = 1;
        for (String name : columns.keySet()) {
            names[index++] = name;
        }
        return names;
    }
}
