/*
 * Adding an id again replaces its title, so each group is kept once, in id order.
 */
package model;

import android.util.SparseArray;

/**
 * The groups a contact belongs to: group id to group title.
 */
public class GroupData {
    private SparseArray<String> names = new SparseArray<>();

    public void add(int groupId, String name) {
        names.put(groupId, name);
    }

    public SparseArray<String> getNames() {
        return names;
    }
}
