/*
 * Lets the user mark contacts to add to a group, working on the shared static list
 * GroupCreateActivity.allContacts. onCreate reads the account and the current member count from
 * the extras and snapshots the ids that are already marked. It then hands an initially empty
 * members list and those values to ContactPickerAdapter, which reports status text through
 * messageListener into the empty view. Text typed into the toolbar search is debounced through a
 * Handler and then passed to the adapter's filter. OK keeps the current marks with RESULT_OK,
 * while back and home restore the snapshot first.
 */
package com.garrebex.ocndenwa.activity;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import app.contacts.ContactListAdapter;
import app.contacts.ContactPickerAdapter;

import base.BaseActivity;

import com.garrebex.ocndenwa.widget.quickscroll.QuickScroll;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import res.IdRes;
import res.LayoutRes;
import res.MenuRes;
import res.StringRes;

public class GroupAddMemberAcitivity extends BaseActivity {

    private Toolbar toolbar;

    private ListView listView;

    private ContactPickerAdapter adapter;

    private String searchQuery;

    private TextView emptyView;

    private Menu menu;

    private ProgressDialog progressDialog;

    /**
     * Group's existing member count from the extras; it defaults to 0 when the extra is absent and
     * is passed to the adapter.
     */
    private int currentMemberCount;

    private ArrayList<ContactListAdapter.Contact> members = new ArrayList();

    /**
     * Ids of contacts that were marked when the screen opened; commitSelection uses it to restore
     * those marks.
     */
    private ArrayList<String> initialMarkedIds = new ArrayList();

    private String accountType;

    private String accountName;

    /**
     * The single scheduled filter run; each query change removes it before posting a replacement,
     * so only the last change within the delay is applied.
     */
    private Runnable pendingSearch;

    /**
     * Created while the activity is built on the main thread, so the posted filter runs also run
     * on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Lets the adapter show its messages in the same view the list uses when it is empty.
     */
    public ContactPickerAdapter.StatusListener messageListener = new ContactPickerAdapter.StatusListener() {
        @Override
        public void onStatusMessage(String message) {
            GroupAddMemberAcitivity.this.showEmptyMessage(message);
        }
    };

    public void updateSearchView() {
        // Does nothing until onCreateOptionsMenu has stored the menu, which holds the search item.
        if (this.menu != null) {
            MenuItem item = this.menu.findItem(IdRes.searchItem);
            MenuItemCompat.getActionView(item).setVisibility(View.VISIBLE);
            setupSearch(item);
        }
    }

    /**
     * Used by back and home. It resets every contact's mark to whether its id is in
     * initialMarkedIds, which undoes marks changed since onCreate, and then finishes with RESULT_CANCELED.
     * The dialog cannot be cancelled, so the screen stays blocked until the task ends.
     */
    public void commitSelection() {
        this.progressDialog = ProgressDialog.show(this, "", getResources().getString(StringRes.progressMessage), true, false);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                Comparator<String> comparator = new Comparator<String>() {
                    @Override
                    public int compare(String s1, String s2) {
                        // Compares ids as integers, so "9" sorts before "10"; every id must parse
                        // as an int or parseInt throws.
                        return Integer.parseInt(s1) - Integer.parseInt(s2);
                    }
                };
                // Mark every contact whose id is among the selected numbers.
                Collections.sort(GroupAddMemberAcitivity.this.initialMarkedIds, comparator);
                for (ContactListAdapter.Contact contact : GroupCreateActivity.allContacts) {
                    // binarySearch needs the list sorted by this same comparator, which is why the
                    // sort comes first. For example, with ids ["12","3"] sorted to ["3","12"],
                    // contact "3" is found and marked and contact "5" is unmarked.
                    if (Collections.binarySearch(GroupAddMemberAcitivity.this.initialMarkedIds, contact.getId(), comparator) >= 0) {
                        contact.setMarked(true);
                    } else {
                        contact.setMarked(false);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The result is set and the activity finished only after all marks are restored,
                // so the caller never sees a half-reset list.
                GroupAddMemberAcitivity.this.progressDialog.dismiss();
                GroupAddMemberAcitivity.this.setResult(RESULT_CANCELED);
                GroupAddMemberAcitivity.this.finish();
            }
        }.execute(new Void[0]);
    }

    public void showEmptyMessage(String message) {
        // Forces the view visible even if the list has rows, so the adapter's message is always
        // shown.
        this.emptyView.setVisibility(View.VISIBLE);
        this.emptyView.setText(message);
    }

    public void setupSearch(MenuItem mi) {
        SearchManager search = (SearchManager) getSystemService("search");
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(mi);
        searchView.setSearchableInfo(search.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Returns true so a submit is consumed and does nothing more; filtering happens
                // only through text changes.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                if (TextUtils.isEmpty(query)) {
                    // An empty query is turned into null, so clearing the box and having no query
                    // are treated the same.
                    query = null;
                }
                // Filtering runs one second after the last change.
                if (GroupAddMemberAcitivity.this.searchQuery != null || query != null) {
                    // An unchanged query is ignored. Typing "ab" and then "abc" within a second
                    // cancels the "ab" run, so only "abc" is filtered.
                    if (GroupAddMemberAcitivity.this.searchQuery == null || !GroupAddMemberAcitivity.this.searchQuery.equals(query)) {
                        GroupAddMemberAcitivity.this.searchQuery = query;
                        GroupAddMemberAcitivity.this.handler.removeCallbacks(GroupAddMemberAcitivity.this.pendingSearch);
                        GroupAddMemberAcitivity.this.pendingSearch = new Runnable() {
                            @Override
                            public void run() {
                                // Reads the field when it runs rather than the value captured at
                                // posting, so it filters by the latest query.
                                GroupAddMemberAcitivity.this.adapter.filter(GroupAddMemberAcitivity.this.searchQuery);
                            }
                        };
                        GroupAddMemberAcitivity.this.handler.postDelayed(GroupAddMemberAcitivity.this.pendingSearch, 1000);
                    }
                } else {
                    // Reached only when both the old and new query are null; it still schedules a
                    // filter with "" so the full list is shown.
                    GroupAddMemberAcitivity.this.handler.removeCallbacks(GroupAddMemberAcitivity.this.pendingSearch);
                    GroupAddMemberAcitivity.this.pendingSearch = new Runnable() {
                        @Override
                        public void run() {
                            GroupAddMemberAcitivity.this.adapter.filter("");
                        }
                    };
                    GroupAddMemberAcitivity.this.handler.postDelayed(GroupAddMemberAcitivity.this.pendingSearch, 1000);
                }
                return true;
            }
        });
        MenuItemCompat.setOnActionExpandListener(mi, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Clears the filter at once on collapse, but only if a query was active, then
                // forgets the query so the next expand starts empty.
                if (!TextUtils.isEmpty(GroupAddMemberAcitivity.this.searchQuery)) {
                    GroupAddMemberAcitivity.this.adapter.filter("");
                }
                GroupAddMemberAcitivity.this.searchQuery = null;
                return true;
            }
        });
        if (this.searchQuery != null) {
            // When the menu is rebuilt while a query is held, the search is reopened with that
            // text; passing false to setQuery avoids a submit.
            mi.expandActionView();
            searchView.setQuery(this.searchQuery, false);
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super; the activity closes in commitSelection once the marks are restored.
        commitSelection();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityGroupAddMember);
        init(this, IdRes.groupAddMemberRoot);
        // A missing extras bundle throws here and is caught, leaving the account fields null and
        // the count 0.
        try {
            this.accountName = getIntent().getExtras().getString("ACCOUNT_NAME");
            this.accountType = getIntent().getExtras().getString("ACCOUNT_TYPE");
            this.currentMemberCount = getIntent().getExtras().getInt("CURRENT_NUMBER_MEMBER", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.toolbar = (Toolbar) findViewById(IdRes.groupAddMemberToolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.listView = (ListView) findViewById(IdRes.memberList);
        this.emptyView = (TextView) findViewById(IdRes.emptyText);
        this.listView.setEmptyView(this.emptyView);
        // Must run before any marks change, since it fixes the state that back and home restore.
        for (ContactListAdapter.Contact contact : GroupCreateActivity.allContacts) {
            if (contact.isMarked()) {
                this.initialMarkedIds.add(contact.getId());
            }
        }
        this.adapter = new ContactPickerAdapter(this, LayoutRes.contactPickerItem, this.members, this.accountName, this.accountType, this.currentMemberCount, this.messageListener);
        this.listView.setAdapter(this.adapter);
        QuickScroll quickScroll = (QuickScroll) findViewById(IdRes.quickScroll);
        quickScroll.setup(3, this.listView, this.adapter, 1);
        quickScroll.setFixedSize(1);
        quickScroll.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 48.0f);
        findViewById(IdRes.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK finishes with RESULT_OK and keeps the marks as they stand now, unlike back and home.
                GroupAddMemberAcitivity.this.setResult(RESULT_OK);
                GroupAddMemberAcitivity.this.finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.groupAddMember, menu);
        this.menu = menu;
        updateSearchView();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        commitSelection();
        return true;
    }
}
