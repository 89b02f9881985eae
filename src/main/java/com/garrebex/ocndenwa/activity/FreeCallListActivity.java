/*
 * Lists free call entries, letting the user open an entry's time settings or contact details, or
 * switch to a selection mode and delete chosen entries from the free call table. onCreate only
 * records the screen; the layout, toolbar, adapter and delete button are rebuilt by initList on
 * every onResume and again when the delete menu item turns selection mode on. selectionMode
 * decides what a tap does, whether the adapter is selectable and which menu entries
 * onPrepareOptionsMenu shows. Back and the home button both go through handleBack, which leaves
 * selection mode before it finishes.
 */
package com.garrebex.ocndenwa.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.calldb.DatabaseManager;
import app.calldb.FreeCallRecord;

import com.garrebex.ocndenwa.OCNApplication;
import com.garrebex.ocndenwa.draglist.DragSortListView;
import com.garrebex.ocndenwa.widget.AutoResizeTextView;

import enums.IntentSource;

import java.util.ArrayList;

import res.IdRes;
import res.LayoutRes;
import res.MenuRes;
import res.StringRes;

import base.BaseActivity;

import app.contacts.ContactAdapter;

/**
 * Shows the free call list. An entry can be opened for its time settings or
 * contact details, and entries can be selected and deleted from the list.
 */
public class FreeCallListActivity extends BaseActivity {
    /**
     * Backing list set by dataListener; deletions remove from it by index so it stays aligned with
     * the adapter and drag view.
     */
    private ArrayList<ContactAdapter.ContactItem> freeCallUsers;
    private ArrayList<ContactAdapter.ContactItem> selectedItems = new ArrayList<ContactAdapter.ContactItem>();
    private ContactAdapter adapter;
    /**
     * True while entries are being picked for deletion; set back to false on each resume.
     */
    private boolean selectionMode = false;
    private View deleteButton;

    /**
     * Returns true when back was used to leave selection mode; otherwise finishes and returns
     * false, which onKeyDown passes on as its own result.
     */
    private boolean handleBack() {
        if (selectionMode) {
            setSelectionMode(false);

            selectedItems.clear();
            deleteButton.setVisibility(View.INVISIBLE);
            return true;
        } else {
            finish();
        }

        return false;
    }

    /**
     * Rebuilds the whole screen: setContentView replaces every view, so the toolbar, title, list
     * and delete button are wired again on each call. userAction becomes the selection mode, but
     * the new adapter is not made selectable here; the delete menu path does that after this
     * returns.
     */
    private void initList(boolean userAction) {
        selectionMode = userAction;

        setContentView(LayoutRes.activity_free_call_list);
        init(this, IdRes.free_call_list_layout);
        setupToolbar();
        setTitle(getString(StringRes.title_free_call_list));

        // The adapter below takes whatever freeCallUsers holds after this call, which dataListener
        // sets.
        ContactAdapter.loadContacts(this, dataListener);
        adapter = new ContactAdapter(this, freeCallUsers);

        DragSortListView listView = (DragSortListView) findViewById(IdRes.drag_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setEmptyView(findViewById(IdRes.list_empty));

        // the delete button stays hidden until items are selected
        deleteButton = findViewById(IdRes.button_delete);
        // The button is GONE here and when a tap empties the selection, but INVISIBLE after a
        // delete, so whether it keeps its space differs between those states.
        deleteButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each selected item is looked up again in the backing list, because earlier
                // removals shift indices; the table row is deleted by the record's phone number.
                for (int i = 0; i < selectedItems.size(); i++) {
                    int selected = freeCallUsers.indexOf(selectedItems
                            .get(i));
                    if (selected >= 0) {
                        DatabaseManager.getFreeCallTable(
                                FreeCallListActivity.this)
                                .deleteByPhoneNumber(
                                        String.valueOf((freeCallUsers.get(
                                                selected)).getRecord()
                                                .getPhoneNumber()));

                        freeCallUsers.remove(selected);
                        adapter.notifyDataSetChanged();
                        listView.removeItem(selected);
                    }
                }

                selectedItems.clear();
                deleteButton.setVisibility(View.INVISIBLE);

                // if all items deleted, then exit selection mode
                if (freeCallUsers.isEmpty()) {
                    setSelectionMode(false);
                }
            }
        });
    }

    private void openContactDetails(int contactId, String phoneNumber) {
        Intent intent = new Intent();
        intent.putExtra("KEY_INTENT_FROM_ACTIVITY", IntentSource.FREE_CALL_LIST.getValue());
        intent.putExtra("KEY_INTENT_CONTACT_ID", contactId);
        intent.putExtra("KEY_INTENT_FREE_CALL_PHONE_NUMBER", phoneNumber);
        intent.setClass(this, ContactDetailsActivity.class);
        // FLAG_ACTIVITY_FORWARD_RESULT hands this activity's result target to the details screen,
        // so any result it sets goes to whoever started this list.
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
    }

    private void openTimeSettings(FreeCallRecord user) {
        Intent intent = new Intent();
        intent.putExtra("KEY_INTENT_FROM_ACTIVITY", IntentSource.FREE_CALL_LIST.getValue());
        intent.putExtra("KEY_INTENT_FREE_CALL_USER", user);
        intent.setClass(this, FreeCallTimeSettingActivity.class);
        startActivity(intent);
    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(IdRes.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    private void setSelectionMode(boolean flag) {
        selectionMode = flag;
        // invalidateOptionsMenu leads to onPrepareOptionsMenu, which reads selectionMode again to
        // pick the visible items.
        adapter.setSelectable(selectionMode);
        refreshOptionsMenu();
    }

    /**
     * The delete entry sits in the options item's submenu and is shown only when the adapter has
     * entries, so an empty list offers nothing to delete.
     */
    private void updateDeleteMenu(Menu menu) {
        MenuItem itemDeleteOptions = menu.findItem(IdRes.item_options);
        Menu subMenuDeleteOptions = itemDeleteOptions.getSubMenu();

        MenuItem itemDelete;
        if (adapter.isEmpty()) {
            itemDelete = subMenuDeleteOptions.findItem(IdRes.item_delete);
            itemDelete.setVisible(false);
        } else {
            itemDelete = subMenuDeleteOptions.findItem(IdRes.item_delete);
            itemDelete.setVisible(true);
        }
    }

    private void refreshOptionsMenu() {
        invalidateOptionsMenu();
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v,
                                final int position, long id) {
            // In selection mode a tap toggles the entry and the delete button shows only while
            // something is selected; otherwise a dialog offers two actions.
            if (selectionMode) {
                final ContactAdapter.ContactItem item = adapter.getItem(position);
                int selected = selectedItems.indexOf(item);
                if (selected >= 0) {
                    selectedItems.remove(item);
                } else
                    selectedItems.add(item);

                if (selectedItems.size() > 0 && deleteButton != null) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else
                    deleteButton.setVisibility(View.GONE);
            }
            else {
                final String[] items = new String[] {getString(StringRes.time_setting), getString(StringRes.contact_details)};

                new AlertDialog.Builder(FreeCallListActivity.this)
                .setTitle(getString(StringRes.select_action))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // The entry is read again at click time from the captured position; index
                        // 0 of items is time settings, and any other index opens contact details
                        // with the record's phone number.
                        ContactAdapter.ContactItem selected = adapter.getItem(position);
                        if (which == 0) {
                            openTimeSettings(selected.getRecord());
                        } else {
                            openContactDetails(selected.getId(), selected.getRecord().getPhoneNumber());
                        }
                    }
                }).setNegativeButton(getString(StringRes.cancel), null)
                .show();
            }
        }
    };

    private ContactAdapter.LoadCallback dataListener = new ContactAdapter.LoadCallback() {
        @Override
        public void onContactsLoaded(ArrayList<ContactAdapter.ContactItem> items,
                                     ArrayList<ContactAdapter.ContactItem> removedItems) {
            // Entries reported as removed are deleted from the free call table by contact id, so
            // stored rows match the loaded list.
            freeCallUsers = items;
            
            for (int i = 0; i < removedItems.size(); i++) {
                DatabaseManager.getFreeCallTable(FreeCallListActivity.this)
                        .deleteByContactId("" + removedItems.get(i).getId());
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        OCNApplication.trackScreen(this, "プレフィックスなし発信リスト", null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // inflate the menu
        getMenuInflater().inflate(
                MenuRes.menu_free_call_list, menu);

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return handleBack();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // Handle item selection
        int id = item.getItemId();

        // Built on every call but used only for the select-contact path; its FREE_CALL_LIST source
        // is not MAIN, so the add screen treats a contact tap as a selection, not a favorite
        // insert.
        Intent intent = new Intent();
        intent.putExtra("KEY_INTENT_FROM_ACTIVITY", IntentSource.FREE_CALL_LIST.getValue());

        if (id == IdRes.item_delete) {
            // Rebuilds the screen in selection mode, then makes the new adapter selectable and
            // refreshes the menu so the options item is hidden.
            initList(true);
            adapter.setSelectable(selectionMode);
            refreshOptionsMenu();
        } else if (id == IdRes.item_select_contact) {
            OCNApplication.trackScreen(this, "プレフィックスなし発信リストの選択", null);
            intent.setClass(this, FavoriteListAddActivity.class);
            startActivity(intent);
        } else if (id == android.R.id.home) {
            handleBack();
        } else
            result = super.onOptionsItemSelected(item);

        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem itemDeleteOptions = menu.findItem(IdRes.item_options);
        itemDeleteOptions.setVisible(!selectionMode);

        updateDeleteMenu(menu);

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // avoid selection mode restoration, activity left state irrelevant
        initList(false);
    }

    @Override
    public void setTitle(CharSequence text) {
        super.setTitle("");
        // The text goes into the toolbar's own title view, while the action bar title is set
        // empty.
        AutoResizeTextView title = (AutoResizeTextView) findViewById(IdRes.toolbar)
                .findViewById(IdRes.toolbar_title);
        title.setText(text);
    }
}
