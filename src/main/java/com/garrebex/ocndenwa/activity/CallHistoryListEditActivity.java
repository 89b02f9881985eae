/*
 * Edit mode for a call history list received through the launching intent. While checkboxes are
 * shown, tapping a row toggles its check mark and its membership in selectedItems, and the bottom
 * bar appears while anything is selected. The bar opens a confirmation dialog that deletes the
 * selected rows from the database and from the in-memory list. The menu action deletes the whole
 * history table. The screen closes once the list becomes empty or after a delete-all.
 */
package com.garrebex.ocndenwa.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

import app.calldb.DatabaseManager;

import com.garrebex.ocndenwa.OCNApplication;

import app.contacts.CallHistoryAdapter;

import java.util.ArrayList;

import model.CallHistoryItem;

import res.IdRes;
import res.LayoutRes;
import res.MenuRes;
import res.StringRes;

public class CallHistoryListEditActivity extends BaseActivity {

    /**
     * The same list object is handed to the adapter, so removing entries here and calling
     * notifyDataSetChanged updates the ListView.
     */
    private ArrayList<CallHistoryItem> historyList;
    /**
     * Rows chosen in this session; lookups in both lists use indexOf and remove, which match by
     * equals.
     */
    private ArrayList<CallHistoryItem> selectedItems = new ArrayList<CallHistoryItem>();
    private CallHistoryAdapter adapter;
    private View bottomBar;

    /**
     * Does nothing unless the adapter is showing checkboxes.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (adapter.showCheckBoxes) {
                CheckBox cb = view.findViewById(IdRes.historyCheckBox);
                // The model's flag is set to the opposite of what the row's checkbox currently
                // shows, then the list is redrawn so the checkbox follows the model.
                historyList.get(position).setChecked(!cb.isChecked());

                adapter.notifyDataSetChanged();

                CallHistoryItem item = adapter.getItem(position);

                // Membership is toggled: a selected row is removed, an unselected one is added and
                // an analytics event is logged.
                if (selectedItems.indexOf(item) >= 0) {
                    selectedItems.remove(item);
                } else {
	                OCNApplication.logEvent("2-1 発信履歴","履歴一覧", "Tap", "Detail");
                    selectedItems.add(item);
                }

                // The bar stays visible while at least one row is selected and is hidden once the
                // last one is cleared.
                if (selectedItems.size() > 0 && bottomBar != null) {
                    bottomBar.setVisibility(View.VISIBLE);
                } else {
                    bottomBar.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    /**
     * Deletes every call of the row by id and always returns false, so the caller's early return
     * never triggers.
     */
    private boolean deleteHistoryItem(CallHistoryItem item) {
        for (CallHistoryItem call : item.getHistory()) {
            DatabaseManager.getCallHistoryTable(CallHistoryListEditActivity.this)
                    .deleteById(String.valueOf(call.getId()));
        }
        return false;
    }

    /**
     * Deletes every row of the call history table, not just the rows in historyList; the return
     * value is not used by its caller.
     */
    private boolean clearAllHistory() {
        DatabaseManager.getCallHistoryTable(this).deleteAll();
        return false;
    }

    /**
     * Returns the shown dialog, or null if building or showing it throws.
     */
    public AlertDialog showDeleteDialog() {
        AlertDialog alert = null;
        try {
            alert = new AlertDialog.Builder(this).create();
            alert.setCancelable(true);
            alert.setMessage(getResources().getString(StringRes.dialog_confirmation_delete));
            alert.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(StringRes.button_delete),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Each selected item's index is looked up again on every pass because
                            // earlier removals shift positions; items no longer in historyList are
                            // skipped.
                            for (int i = 0; i < selectedItems.size(); i++) {
                                int itemPos = historyList.indexOf(selectedItems.get(i));
                                if (itemPos >= 0) {
                                    CallHistoryItem item = selectedItems.get(i);
                                    if (deleteHistoryItem(item))
                                        return;
                                    historyList.remove(itemPos);
                                }
                            }

                            // After the loop, the selection and the bar are reset, and the
                            // activity finishes if no rows remain.
                            selectedItems.clear();
                            bottomBar.setVisibility(View.INVISIBLE);
                            adapter.notifyDataSetChanged();
                            if (historyList.size() == 0) {
                                CallHistoryListEditActivity.this.finish();
                            }
                        }
                    });

            alert.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(StringRes.button_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            alert.show();
        } catch (Exception e) {
            return null;
        }
        return alert;
    }

    /**
     * Confirms and then wipes the whole history. Returns the shown dialog, or null if building or
     * showing it throws.
     */
    public AlertDialog showRemoveAllDialog() {
        AlertDialog alert = null;
        try {
            alert = new AlertDialog.Builder(this).create();
            alert.setCancelable(true);
            alert.setMessage(getResources().getString(StringRes.dialog_all_delete));
            alert.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(StringRes.button_delete),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The database is cleared first, then the in-memory lists, and the
                            // activity finishes unconditionally.
                            clearAllHistory();
                            historyList.clear();
                            selectedItems.clear();
                            bottomBar.setVisibility(View.INVISIBLE);
                            adapter.notifyDataSetChanged();
                            dialog.dismiss();
                            CallHistoryListEditActivity.this.finish();
                        }
                    });

            alert.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(StringRes.button_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            alert.show();
        } catch (Exception e) {
            return null;
        }
        return alert;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_call_history_edit);
        BaseActivity.init(this, IdRes.call_history_list_activity_layout);

        Intent intent = getIntent();
        // Unchecked cast: the extra must be an ArrayList of CallHistoryItem; if it is absent, the
        // adapter receives null.
        historyList = (ArrayList<CallHistoryItem>) intent.getSerializableExtra("KEY_INTENT_CALL_HISTORY_MODEL_LIST");

        Toolbar toolbar = findViewById(IdRes.call_history_list_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        adapter = new CallHistoryAdapter(this, historyList, true);
        ListView mListView = (ListView) findViewById(IdRes.call_history_list_activity_listview);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(itemClickListener);

        bottomBar = findViewById(IdRes.bottom_bar);
        // Hidden until the first row is selected.
        bottomBar.setVisibility(View.INVISIBLE);
        bottomBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuRes.menu_call_history_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //respond to menu item selection
        if (id == android.R.id.home) {
            // Leaves without setting a result.
            this.finish();
        } else if (id == IdRes.action_contacts_edit) {
            OCNApplication.logEvent("2-1 発信履歴", "履歴一覧", "Tap", "Edit_AllRemove");
            showRemoveAllDialog();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
