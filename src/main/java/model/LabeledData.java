/*
 * Keeps a two-level SparseArray: add creates the inner array of a type on first use, and getByType
 * hands back that inner array itself, not a copy.
 */
package model;

import android.util.Pair;
import android.util.SparseArray;

/**
 * Data rows of one kind (phones, e-mails, ...) grouped by their type code. Within a type, rows
 * are keyed by their data row id and hold Pair(label, value), where label is the row's own label
 * (used for the custom type) and value the number, address, etc.
 */
public class LabeledData {
    private SparseArray<SparseArray<Pair<String, String>>> rows = new SparseArray<>();

    public void add(int type, int rowId, String label, String value) {
        SparseArray<Pair<String, String>> ofType = rows.get(type);
        if (ofType == null) {
            ofType = new SparseArray<>();
            rows.put(type, ofType);
        }
        // A repeated row id within one type replaces the earlier pair; example: add(2, 7, null,
        // "a") then add(2, 7, null, "b") keeps only "b".
        ofType.put(rowId, new Pair<>(label, value));
    }

    /**
     * Returns the rows of this type in row id order, or null when there is none.
     */
    public SparseArray<Pair<String, String>> getByType(int type) {
        return rows.get(type);
    }
}
