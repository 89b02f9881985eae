package com.garrebex.ocndenwa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentTransaction;

import app.calldb.DatabaseManager;
import app.calldb.FavoriteTable;
import app.contactgroups.ContactGroupFragment;

import com.garrebex.ocndenwa.OCNApplication;
import com.garrebex.ocndenwa.widget.AutoResizeTextView;

import enums.IntentSource;

import java.util.List;

import res.IdRes;
import res.LayoutRes;
import res.MenuRes;
import res.StringRes;

import base.BaseActivity;

import app.contacts.ContactListAdapter;

/**
 * Lets the user pick a contact from a group list. When opened from the main activity, a tap adds
 * the contact to favorites. Otherwise it opens the contact's details.
 */
public class FavoriteListAddActivity extends BaseActivity {
    private ContactGroupFragment listFragment;
    private Toolbar toolbar;
    private boolean listLoaded = false;
    private boolean searchActive = false;

    private Menu optionsMenu;

    /**
     * Called when activity created with a saved instance state.
     * 
     * @param savedInstanceState
     *            A Bundle of the Activity
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_favorite_list_add);
        init(this, IdRes.favorite_list_add_layout);
        toolbar = (Toolbar) findViewById(IdRes.favorite_list_add_toolbar);
        setSupportActionBar(toolbar);
        setupToolbar();

        updateTitle();

        // On first creation listFragment is created here. After a recreation the restored
        // fragment is taken back (its listener comes from onAttach).
        if (savedInstanceState == null) {
            final FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();

            // Fragment creation
            listFragment = ContactGroupFragment.newInstance();
            // hide the footer
            listFragment.setHideFooter(true);
            // Through this listener the list reports loading, errors and clicks back to this
            // activity.
            listFragment.setContactListener(callback);

            transaction.add(IdRes.fragment_container, listFragment);
            transaction.commit();
        } else {
            listFragment = (ContactGroupFragment) getSupportFragmentManager()
                    .findFragmentById(IdRes.fragment_container);
            listFragment.setHideFooter(true);
        }
    }

    /**
     * Check if activity is called from the main activity
     * 
     * @return boolean
     *         True if from main activity; false otherwise
     */
    private boolean isFromMainActivity() {
        // A missing extra reads as -1. This takes the contact-select path as long as MAIN's value
        // is not -1.
        return getIntent().getIntExtra(
                "KEY_INTENT_FROM_ACTIVITY", -1) == IntentSource.MAIN
                .getValue();
    }

    /**
     * Setup customs for toolbar
     */
    private void setupToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(
                    true);
            getSupportActionBar().setDisplayShowHomeEnabled(
                    true);
        }
    }

    /**
     * Update title
     */
    private void updateTitle() {
        String title;
        if (isFromMainActivity()) {
            title = getString(StringRes.title_favorite_add);
        } else {
            title = getString(StringRes.title_contact_select);
        }
        setTitle(title);
    }

    /**
     * Hide all menu items
     */
    public void hideMenuItems() {
        if (optionsMenu != null) {
            MenuItem searchItem = optionsMenu.findItem(IdRes.item_search);
            MenuItem itemAdd = optionsMenu.findItem(
                    IdRes.item_add);
            MenuItem itemDelete = optionsMenu.findItem(
                    IdRes.item_options);

            // The search view is hidden along with its item. updateMenuItems makes it visible
            // again.
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            searchView.setVisibility(View.INVISIBLE);
            searchItem.setVisible(false);
            itemAdd.setVisible(false);
            itemDelete.setVisible(false);
        }
    }

    /**
     * Show menu items
     * 
     * @param visible
     *            boolean Visible state
     */
    public void updateMenuItems(boolean visible) {
        if (optionsMenu != null) {
            MenuItem searchItem = optionsMenu.findItem(IdRes.item_search);
            MenuItem itemAdd = optionsMenu.findItem(
                    IdRes.item_add);
            MenuItem itemDelete = optionsMenu.findItem(
                    IdRes.item_options);

            // This runs only when a search was opened and the items are being hidden. It relies on
            // the toolbar's child order, clicking the child at index 1.
            if (searchActive && !visible)
                toolbar.getChildAt(1).performClick();

            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            searchView.setVisibility(View.VISIBLE);
            searchItem.setVisible(visible);
            // The add and options items stay hidden in both states; only the search item follows
            // visible.
            itemAdd.setVisible(false);
            itemDelete.setVisible(false);
        }
    }

    /**
     * Called when a contact item selected
     */
    private void handleSelection(final String userPath, final int count) {
        // userPath must parse as an int, or Integer.valueOf throws NumberFormatException.
        if (count > 0) {
            OCNApplication.trackScreen(this,
                    "プレフィックスなし発信リストの詳細", null);
            openContactDetails(Integer.valueOf(userPath));
        } else
            // 該当ユーザが存在しない場合はトースト表示して画面は遷移しない。
            Toast.makeText(this, StringRes.user_not_found, Toast.LENGTH_SHORT)
.show();
    }

    /**
     * Add a contact into favorites
     * 
     * @param userPath
     *            The user path to the contact
     */
    private void addToFavorites(String userPath) {
        // add to favorites
        FavoriteTable fav = DatabaseManager
                .getFavoriteTable(getApplicationContext());
        if (!fav.containsUserId(userPath)) {
            fav.insertFavorite(userPath, 999);

            // The screen closes only after a successful insert. A duplicate keeps it open.
            finish();
        } else {
            // 重複エラーの場合トーストで表示する
            Toast.makeText(this, StringRes.favorite_duplicate, Toast.LENGTH_SHORT)
.show();
        }
    }

    /**
     * Open contact details screen
     * 
     * @param contactId
     *            The id of the contact clicked
     */
    private void openContactDetails(final int contactId) {
        Intent intent = new Intent();
        intent.putExtra("KEY_INTENT_CONTACT_ID", contactId);
        // Marks the details screen as opened from FREE_CALL_ADD rather than from this activity's
        // own source.
        intent.putExtra("KEY_INTENT_FROM_ACTIVITY",
                IntentSource.FREE_CALL_ADD.getValue());

        intent.setClass(this, ContactDetailsActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(
                MenuRes.menu_favorite_list_add, menu);

        // The menu must be stored first, because hideMenuItems and updateMenuItems do nothing
        // while optionsMenu is null.
        optionsMenu = menu;
        hideMenuItems();
        // get the search item
        MenuItem item = menu.findItem(IdRes.item_search);

        if (listFragment != null && listFragment.isAdded()) {
            // add and init the search view
            listFragment.setupSearch(item);
        }

        // show proper menu later in case onCreateOptionsMenu event is later
        // loaded and conflict with list restoration
        if (listLoaded)
            updateMenuItems(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        boolean result = true;
        if (id == android.R.id.home) {
            finish();
        } else {
            if (id == IdRes.item_search) {
                // Only the flag is set here. The item still goes to super, and updateMenuItems
                // reads the flag later.
                searchActive = true;
            }

            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void setTitle(CharSequence text) {
        // The activity title is cleared so the text shows only in the toolbar's title view.
        super.setTitle("");
        AutoResizeTextView title = (AutoResizeTextView) toolbar
                .findViewById(IdRes.toolbar_title);
        title.setText(text);
        // The limit is text size times character count. For example, a 40 px size and a
        // 6-character title give 240. toolbar must already be assigned, which is why onCreate sets
        // it before updateTitle.
        title.setMaxLength((int) (title.getTextSize() * text.length()));
    }

    /**
     * Callback from the list to catch user actions
     */
    public ContactListAdapter.ContactListListener callback = new ContactListAdapter.ContactListListener() {
        @Override
        public void onLoadStarted() {
            // While loading, the items stay hidden and listLoaded is false, so a menu created
            // mid-load also stays hidden.
            updateMenuItems(false);
            listLoaded = false;
        }

        @Override
        public void onError(final String exp) {
            listFragment.showEmptyText(exp);
        }

        @Override
        public void onContactClicked(final String uid, final int count) {
            if (isFromMainActivity()) {
                addToFavorites(uid);
            } else {
                handleSelection(uid, count);
            }
        }

        @Override
        public void onContactsUpdated(
                final List<ContactListAdapter.Contact> contacts) {
            // show proper menu as in case onCreateOptionsMenu event is later
            // loaded and conflict with list restoration
            updateMenuItems(true);
            // Lets onCreateOptionsMenu show the items when the menu is created after the list has
            // loaded.
            listLoaded = true;
            if (contacts.size() <= 0) {
                listFragment.showEmptyText(getResources()
                        .getString(StringRes.contact_list_empty));
            }
        }
    };
};
