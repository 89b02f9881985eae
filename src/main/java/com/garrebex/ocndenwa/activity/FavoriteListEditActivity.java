/*
 * Lets the user reorder favorites by dragging and delete selected ones, keeping an in-memory list
 * and the favorite table in step. onCreate loads favorites through dataListener, which also
 * deletes rows for entries the loader reports as removed, then wraps the resulting list in a
 * checkable adapter. Drops and deletions change `favorites` and the adapter together. Deletions
 * reach the table at once, while the order is written only when finish runs.
 */
package com.garrebex.ocndenwa.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.Toolbar;

import app.calldb.DatabaseManager;

import com.garrebex.ocndenwa.draglist.DragSortListView;

import java.util.ArrayList;

import res.IdRes;
import res.LayoutRes;

import base.BaseActivity;

import app.contacts.FavoriteListAdapter;

/**
 * Edits the favorite list: items can be reordered by dragging and deleted
 * after being selected.
 */
public class FavoriteListEditActivity extends BaseActivity {
    /**
     * Backing list for the screen; drops and deletions change it in place, and finish writes its
     * order.
     */
    private ArrayList<FavoriteListAdapter.FavoriteItem> favorites;
    /**
     * Items toggled on by taps; membership is decided by FavoriteItem equality through indexOf and
     * remove.
     */
    private ArrayList<FavoriteListAdapter.FavoriteItem> selectedItems = new ArrayList<FavoriteListAdapter.FavoriteItem>();
    private FavoriteListAdapter adapter;
    private DragSortListView listView;
    private View deleteButton;
    /**
     * Never changed in this class, so taps always toggle selection and the adapter is always
     * checkable.
     */
    private boolean multiSelectEnabled = true;

    /**
     * Every favorite's position is written in reverse index order, keyed by getContactId() as a string,
     * because loadFavorites shows the highest indexing first. For example, [A,B,C] saves A=2, B=1,
     * C=0. The home button also ends here, so the order is saved on both exits.
     */
    @Override
    public void finish() {
        // save the current order of the favorites
        for (int i = 0; i < favorites.size(); i++) {
            DatabaseManager.getFavoriteTable(this).saveIndexing(
                    "" + favorites.get(i).getContactId(), favorites.size() - 1 - i);
        }

        super.finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_favorite_list_edit);
        init(this, IdRes.favorite_list_edit_layout);
        setSupportActionBar((Toolbar) findViewById(IdRes.favorite_list_edit_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        listView = (DragSortListView) findViewById(IdRes.drag_list);

        // the delete button stays hidden until items are selected
        deleteButton = findViewById(IdRes.button_delete);
        deleteButton.setVisibility(View.INVISIBLE);

        // dataListener assigns favorites. The adapter is built from the list held once
        // loadFavorites returns.
        FavoriteListAdapter.loadFavorites(this, dataListener);
        adapter = new FavoriteListAdapter(this, favorites);
        adapter.setCheckable(multiSelectEnabled);

        listView.setAdapter(adapter);
        listView.setDropListener(dropListener);
        listView.setOnItemClickListener(itemClickListener);

        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each selected item is looked up again by value, because earlier removals shift
                // positions; e.g. favorites [A,B,C] with selection [C,A] removes C at 2, then A at
                // 0, leaving [B]. Selected items no longer in the list are skipped.
                for (int i = 0; i < selectedItems.size(); i++) {
                    int selected = favorites.indexOf(selectedItems.get(i));
                    if (selected >= 0) {
                        // The table row is deleted first, keyed by the contact id as a string,
                        // then the list, adapter and drag view are updated for the same index.
                        DatabaseManager.getFavoriteTable(
                                FavoriteListEditActivity.this).deleteByUserId(
                                "" + favorites.get(selected).getContactId());
                        favorites.remove(selected);
                        adapter.notifyDataSetChanged();
                        listView.removeItem(selected);
                    }
                }

                // Clearing the selection and hiding the button return the screen to its
                // no-selection state.
                selectedItems.clear();
                deleteButton.setVisibility(View.INVISIBLE);
            }
        });
    }

    private final FavoriteListAdapter.FavoritesLoadedListener dataListener = new FavoriteListAdapter.FavoritesLoadedListener() {
        @Override
        public void onFavoritesLoaded(
                ArrayList<FavoriteListAdapter.FavoriteItem> items,
                ArrayList<FavoriteListAdapter.FavoriteItem> removedItems) {
            // Replaces the backing list; removedItems come back separately from the loader, and
            // their favorite rows are deleted by contact id so the table matches what is shown.
            favorites = items;
            for (int i = 0; i < removedItems.size(); i++) {
                DatabaseManager.getFavoriteTable(FavoriteListEditActivity.this)
                        .deleteByUserId("" + removedItems.get(i).getContactId());
            }
        }
    };

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if (multiSelectEnabled) {
                FavoriteListAdapter.FavoriteItem item = adapter.getItem(position);
                // A second tap on the same item deselects it, and the delete button shows only
                // while at least one item is selected.
                int selected = selectedItems.indexOf(item);
                if (selected >= 0) {
                    selectedItems.remove(item);
                } else
                    selectedItems.add(item);

                if (selectedItems.size() > 0 && deleteButton != null) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else
                    deleteButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    private final DragSortListView.DragListener dropListener = new DragSortListView.DragListener() {
        @Override
        public void drop(int from, int to) {
            // Moves the item by remove-then-insert; e.g. [A,B,C] with drop(0,2) becomes [B,C] and
            // then [B,C,A]. A drop onto its own position changes nothing and redraws nothing.
            if (from != to) {
                FavoriteListAdapter.FavoriteItem item = adapter.getItem(from);
                favorites.remove(item);
                favorites.add(to, item);
                adapter.notifyDataSetChanged();

                listView.moveItem(from, to);
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        int id = item.getItemId();
        if (id == android.R.id.home){
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }        
        
        return result;
    }
}
