/*
 * Lets the user reorder groups by dragging and saves the new order. onCreate reads the current
 * group id and a parcelable group list from the launching intent, drops the first two entries, and
 * binds the rest to a drag-sortable list. Each drop moves the item inside the shared groups list,
 * which the adapter also reads. On confirm, a background task writes that list to the priority
 * table, stores the current group's new position in preferences, and returns RESULT_OK; back and
 * the up button return RESULT_CANCELED.
 */
package com.garrebex.ocndenwa.activity;

import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.calldb.DatabaseManager;
import app.calldb.GroupPriorityTable;
import app.common.AppUtils;
import app.contacts.GroupListAdapter;
import app.contacts.GroupNoteAdapter;

import com.garrebex.ocndenwa.draglist.DragSortListView;

import java.util.ArrayList;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import base.BaseActivity;

public class GroupSortActivity extends BaseActivity {
    private DragSortListView dragListView;
    private GroupNoteAdapter groupAdapter;
    private ArrayList<GroupListAdapter.GroupInfo> groups;

    private ProgressDialog progressDialog;
    /**
     * Static, so it is shared by all instances; it is assigned on the background thread each time
     * confirm is pressed.
     */
    private static SQLiteDatabase database;
    /**
     * Id of the group the caller marked as current, used after saving to find that group's new
     * index.
     */
    private String currentGroupId;

    @Override
    public void onBackPressed() {
        // A cancelled result tells the caller that nothing was saved.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_group_sort);

        init(this, IdRes.rootLayout);

        setSupportActionBar((Toolbar) findViewById(IdRes.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        // Any exception here is only printed, so the screen still opens with whatever groups holds
        // at that point.
        try{
            currentGroupId = getIntent().getStringExtra("CURRENT_GROUP");
            groups = getIntent().getParcelableArrayListExtra("PARAMS_GROUPS_LIST");
            // The first two entries are not part of the sortable list
            groups.remove(0);
            groups.remove(0);
        }catch (Exception e){
            e.printStackTrace();
        }

        dragListView = (DragSortListView) findViewById(IdRes.dragListView);
        groupAdapter = new GroupNoteAdapter(GroupSortActivity.this, LayoutRes.listview_item_drag_handle, groups);
        dragListView.setAdapter(groupAdapter);

        DragSortListView.DragListener onDrop = new DragSortListView.DragListener() {
            @Override
            public void drop(int from, int to) {
                // Dropping an item where it started changes nothing, so the list and view are left
                // as they are.
                if (from != to) {
                    GroupListAdapter.GroupInfo item = groupAdapter.getItem(from);
                    // Removes then reinserts at the target index, e.g. dragging from 0 to 2 in
                    // [A,B,C,D] gives [B,C,D] and then [B,C,A,D].
                    groups.remove(item);
                    groups.add(to, item);
                    groupAdapter.notifyDataSetChanged();
                    dragListView.moveItem(from, to);
                }
            }
        };
        dragListView.setDropListener(onDrop);

        findViewById(IdRes.buttonConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Indeterminate and not cancelable, so the user cannot dismiss it while the save
                // runs.
                progressDialog = ProgressDialog.show(GroupSortActivity.this, "", getResources().getString(StringRes.groups_list_saving), true, false);

                new AsyncTask<Void,Void,Void>(){
                    @Override
                    protected Void doInBackground(Void... params) {
                        database = DatabaseManager.getInstance(GroupSortActivity.this).getDatabase();

                        // Writes the whole list in its current on-screen order.
                        GroupPriorityTable.replaceAll(database, groups);
                        for(int i=0; i<groups.size(); i++){
                            // If the current group ends up at index 0, the stored value is 2; if
                            // currentGroupId is null, equals never matches and nothing is stored.
                            if (groups.get(i).getId().equals(currentGroupId)){
                                // Offset by the two entries removed from the list
                                AppUtils.getPrefs().edit().putInt("CURRENT_GROUP", i+2).commit();
                            }
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);

                        // onPostExecute runs on the UI thread once saving has finished, so the
                        // dialog is closed and the result set only after the data is written.
                        progressDialog.dismiss();

                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }
                }.execute();

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button cancels just like back, then still passes the event on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
