/*
 * Declares the favorite table's data columns: a text user id and an integer position that
 * FavoriteTable sorts by.
 */
package app.calldb;

import storage.TableSchema;

import java.util.HashMap;

public class FavoriteSchema extends TableSchema{
    @Override
    public HashMap<String, String> getColumns() {
        return columns;
    }
    private HashMap<String, String> columns = new HashMap<>();
    public FavoriteSchema() {
        columns.put("user_id", " TEXT");
        columns.put("indexing", " INTEGER");
    }
}
