/*
 * Lets the user choose which device accounts are used, and stores each choice as a 0/1 flag in
 * AccountTable. onCreate registers every account, reads back its stored flag, and selects all
 * accounts if none were selected; it then lists them with checkboxes. selectAllMode mirrors the
 * select-all checkbox and is kept in preferences under ACCOUNT_SELECT_ALL. Saving is refused when
 * nothing is selected; otherwise the mode and every flag are written and RESULT_OK is returned.
 */
package com.garrebex.ocndenwa.activity;

import android.accounts.Account;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

import app.calldb.AccountTable;
import app.calldb.DatabaseManager;

import app.common.AppUtils;

import app.contacts.CheckableItemAdapter;

import java.util.ArrayList;

import model.AccountEntry;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;

public class ContactFilterActivity extends BaseActivity {

    private Button saveButton;
    private CheckBox selectAllCheckBox;
    private ListView accountList;
    private ArrayList<AccountEntry> accountItems;
    /**
     * Either 0 or 1; 1 means every account is selected through the select-all checkbox.
     */
    private int selectAllMode = 0; // start with 0 (clear select all)
    private CheckableItemAdapter accountAdapter;
    /**
     * Opened in onCreate and used again when saving.
     */
    SQLiteDatabase database;

    /**
     * In select-all mode, tapping a row keeps only that row selected and leaves the mode;
     * otherwise it flips that row's flag. Example: three accounts, all selected under select-all,
     * and a tap on position 1 gives flags 0,1,0 and mode 0.
     */
    CheckableItemAdapter.OnItemCheckListener adapterListener = new CheckableItemAdapter.OnItemCheckListener() {

        @Override
        public void onItemChecked(boolean checked, int position) {
            if (selectAllMode == 1) {
                for (int i = 0; i < accountItems.size(); i++) {
                    AccountEntry entry = accountItems.get(i);
                    if (i == position)
                        entry.setSelected(1);
                    else
                        entry.setSelected(0);
                }
                selectAllMode = 0;
            } else {
                accountItems.get(position).setSelected(accountItems.get(position).getSelected() == 0 ? 1 : 0);
            }

            // Both branches leave the mode at 0, so the select-all checkbox is always unchecked
            // after a row tap.
            selectAllCheckBox.setChecked(selectAllMode == 1);
            accountAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Also returns true for an empty account list.
     */
    public boolean isNoneSelected() {
        for (AccountEntry entry : accountItems) {
            if (entry.getSelected() == 1)
                return false;
        }
        return true;
    }

    public void saveAccountSelection() {

        if (isNoneSelected()) {
            Toast.makeText(ContactFilterActivity.this,
                    getResources().getString(StringRes.plist_error_msg_no_group_selected), Toast.LENGTH_SHORT).show();
            return;
        }

        // commit writes synchronously, so the preference is stored before the activity finishes.
        AppUtils.getPrefs().edit().putInt("ACCOUNT_SELECT_ALL", selectAllMode).commit();

        for (AccountEntry entry : accountItems) {
            AccountTable.updateAccount(database, entry.getName(), entry.getType(), entry.getSelected());
        }

        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_contact_filter);

        BaseActivity.init(this, IdRes.filter_activity_layout);

        Toolbar toolbar = findViewById(IdRes.common_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        saveButton = findViewById(IdRes.filter_btSave);
        selectAllCheckBox = findViewById(IdRes.filter_cbSelectAll);
        accountList = findViewById(IdRes.filter_lvGroup);

        Account[] accounts = AppUtils.getAccounts(this);
        database = DatabaseManager.getInstance(this).getDatabase();

        // Create the account datas
        {
            // selectAllMode still holds its initial 0 here, so every account is registered with 0.
            int selectAll = (selectAllMode == 1) ? 1 :0;
            for (Account account : accounts) {
                AccountTable.saveAccount(database, account.name, account.type, selectAll);
            }
        }

        accountItems = new ArrayList<AccountEntry>();

        boolean selectVal = false;
        for (int i = 0; i < accounts.length; i++) {
            int select = AccountTable.getAccountSelect(database, accounts[i].name, accounts[i].type);
            if (select == 1) {
                selectVal = true;
            }

            accountItems.add(new AccountEntry(accounts[i].name, accounts[i].type, select));
        }

        // When no account is selected, which includes a first run, all accounts are selected and
        // both the mode and the rows are written at once.
        if (!selectVal) {
            selectAllMode = 1;
            AppUtils.getPrefs().edit().putInt("ACCOUNT_SELECT_ALL", selectAllMode).apply();
            for (AccountEntry entry : accountItems) {
                entry.setSelected(1);
                AccountTable.updateAccount(database, entry.getName(), entry.getType(), entry.getSelected());
            }
        }

        // The mode is reloaded from preferences, so a select-all state saved earlier is restored
        // even when some rows were already selected.
        selectAllMode = AppUtils.getPrefs().getInt("ACCOUNT_SELECT_ALL", 0);
        selectAllCheckBox.setChecked(selectAllMode == 1);

        accountAdapter = new CheckableItemAdapter(this, LayoutRes.item_group, accountItems, selectAllMode, adapterListener);
        accountList.setAdapter(accountAdapter);

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveAccountSelection();
            }
        });

        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Toggles the mode and sets every row to match; unchecking therefore deselects all
                // rows, after which saving is refused. Nothing reaches the database until save.
                selectAllMode = (selectAllMode == 1) ? 0 : 1;
                for (AccountEntry entry : accountItems) {
                    entry.setSelected((selectAllMode == 1) ? 1 : 0);
                }
                accountAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //respond to menu item selection
        switch (item.getItemId()) {
            // Reports cancellation, so row edits made on this screen are not written. Control then
            // falls through to the superclass.
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                this.finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
