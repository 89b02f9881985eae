/*
 * Holds one favorite row as read from the favorite table: the stored contact id text and its
 * ordering value, both fixed when the entry is built.
 */
package app.calldb;

/**
 * One row of the favorite table: the contact id (user_id) and its position (indexing).
 */
public class FavoriteEntry {
    private String itemId;
    private int rank;

    public FavoriteEntry(String itemId, int rank) {
        this.itemId = itemId;
        this.rank = rank;
    }

    /**
     * The contact id as stored in user_id.
     */
    public String getItemId() {
        return itemId;
    }

    /**
     * The stored indexing value.
     */
    public int getRank() {
        return rank;
    }
}
