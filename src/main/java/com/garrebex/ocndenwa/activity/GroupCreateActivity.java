/*
 * Creates a new contacts group in one account, or edits an existing one, together with its members
 * and a locally stored color. onCreate reads the mode and account from the launching intent (plus
 * id, name, color and read-only flag in edit mode), then loadGroupContacts scans
 * ContactListAdapter.contactCache in the background: it marks current members into
 * selectedContacts and originalContacts and collects contacts that have a raw contact in the
 * account. showGroupContacts then fills the form. The member picker's result rebuilds
 * selectedContacts from the marked entries of allContacts, and the color picker's result sets
 * groupColorValue. The done button runs createGroup or updateGroup, which write to the
 * ContactsContract provider and GroupColorTable and then finish with RESULT_OK.
 */
package com.garrebex.ocndenwa.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.contacts.ContactListAdapter;
import app.contacts.ContactListAdapter.Contact;
import app.contacts.SelectedContactsAdapter;

import base.BaseActivity;

import com.garrebex.ocndenwa.OCNApplication;

import app.calldb.DatabaseManager;
import app.calldb.GroupColorTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import res.ColorRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

/**
 * Acts as the click listener for the color row, the add-member button and the done button, all
 * registered in onCreate.
 */
public class GroupCreateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult in onClick and matched again in
     * onActivityResult.
     */
    public static int colorRequestCode = 11;
    public static int addMembersRequestCode = 12;
    /**
     * Static handle that is reassigned in every onCreate; the background tasks pass it to
     * GroupColorTable.saveColor.
     */
    private static SQLiteDatabase database;
    private EditText groupNameEdit;
    private TextView groupColorLabel;
    private RelativeLayout groupColorLayout;
    private ListView contactsListView;
    private SelectedContactsAdapter contactsAdapter;
    /**
     * Current member list shown in the list view; seeded by loadGroupContacts and replaced by
     * loadSelectedContacts after the member picker returns.
     */
    private ArrayList<Contact> selectedContacts = new ArrayList<Contact>();
    /**
     * Cached contacts that have a raw contact in this account, set by showGroupContacts;
     * loadSelectedContacts filters it by the marked flag.
     */
    public static ArrayList<Contact> allContacts = new ArrayList<Contact>();
    /**
     * Members as loaded when the screen opened; updateGroup diffs selectedContacts against it.
     */
    private ArrayList<Contact> originalContacts = new ArrayList<Contact>();

    private ProgressDialog progressDialog;

    private boolean editMode;
    private String groupId;
    private String groupName;
    private String groupColor;
    private String accountName;
    private String accountType;
    /**
     * Stays empty until a color is picked on this screen, and an empty value means no color is
     * written.
     */
    private String groupColorValue = "";
    /**
     * 1 locks the group name; Bundle.getInt gives 0 when IS_READ_ONLY is absent, so create mode is
     * editable.
     */
    private int readOnly;

    /**
     * Inserts the group row, reads back its _ID, optionally saves the color, then inserts one
     * membership row per selected contact, all on a background thread.
     */
    public void createGroup() {
        // Rejects names that are only whitespace: "  " becomes "" with length 0 and shows the
        // toast. The saved title keeps its original spacing.
        if (groupNameEdit.getText().toString().replaceAll("\\s+", "").length() > 0) {
            // Indeterminate, non-cancelable dialog that stays up until onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(GroupCreateActivity.this, "", getResources().getString(StringRes.progressMessage), true, false);
            // The title is read on the UI thread before the task starts, not inside
            // doInBackground.
            final String title = groupNameEdit.getText().toString();
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    ContentResolver cr = getContentResolver();
                    ContentValues values = new ContentValues();
                    values.put(ContactsContract.Groups.ACCOUNT_NAME, accountName);
                    values.put(ContactsContract.Groups.ACCOUNT_TYPE, accountType);
                    values.put(ContactsContract.Groups.TITLE, title);
                    // The insert returns the new group's row URI, which is queried back to get its
                    // numeric _ID.
                    Uri newGroupUri = cr.insert(ContactsContract.Groups.CONTENT_URI, values);
                    // Stays 0 if the cursor is null or has no row, and that 0 is then used for the
                    // color and the memberships.
                    int newGroupId = 0;
                    Cursor cursor = null;
                    try {
                        cursor = cr.query(newGroupUri, new String[]{ContactsContract.Groups._ID}, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            newGroupId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Groups._ID));
                        }
                    } finally {
                        // Runs in the finally block, so the cursor is closed even if reading the
                        // column throws.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // Saves a color only when one was chosen in this session.
                    if (!groupColorValue.equals("")) {
                        GroupColorTable.saveColor(database, newGroupId, groupColorValue);
                    }
                    ContentResolver contentResolver = getContentResolver();
                    // Each member becomes a GroupMembership data row: DATA1 holds the group row id
                    // and RAW_CONTACT_ID the subLabel that loadGroupContacts set to the contact's
                    // raw contact id in this account.
                    for (int i = 0; i < selectedContacts.size(); i++) {
                        try {
                            ContentValues memberValues = new ContentValues();
                            memberValues.put(ContactsContract.Data.DATA1, newGroupId);
                            memberValues.put(ContactsContract.Data.RAW_CONTACT_ID, selectedContacts.get(i).getSubLabel());
                            memberValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
                            contentResolver.insert(ContactsContract.Data.CONTENT_URI, memberValues);
                        } catch (Exception e) {
                            // A failed insert for one member is logged and the loop moves on to
                            // the next.
                            e.printStackTrace();
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Dismisses the dialog, reports RESULT_OK to the caller and closes the screen.
                    progressDialog.dismiss();
                    setResult(Activity.RESULT_OK);
                    finish();
                    super.onPostExecute(result);

                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

            }.execute();
        } else {
            Toast.makeText(this, StringRes.emptyGroupName, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Applies the edit as a diff: saves the color, inserts memberships for newly selected
     * contacts, deletes them for dropped ones, then renames the group unless it is read-only.
     */
    public void updateGroup() {
        if (groupNameEdit.getText().toString().replaceAll("\\s+", "").length() > 0) {
            final String title = groupNameEdit.getText().toString();
            progressDialog = ProgressDialog.show(GroupCreateActivity.this, "", getResources().getString(StringRes.progressMessage), true, false);
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {

                    if (!groupColorValue.equals("")) {
                        // groupId arrives as a string extra and is parsed here because the color
                        // table is keyed by int.
                        GroupColorTable.saveColor(database, Integer.parseInt(groupId), groupColorValue);
                    }

                    ArrayList<Contact> contactsToBeAdded = new ArrayList<>();
                    ArrayList<Contact> contactsToBeRemoved = new ArrayList<>();
                    ArrayList<String> originalIds = new ArrayList<>();
                    ArrayList<String> selectedIds = new ArrayList<>();

                    for (Contact originalContact : originalContacts) {
                        originalIds.add(originalContact.getId());
                    }

                    for (Contact selectedContact : selectedContacts) {
                        selectedIds.add(selectedContact.getId());
                    }

                    // Compares the string ids numerically so that "9" sorts before "10";
                    // binarySearch below needs lists sorted with this same comparator.
                    Comparator<String> cmp = new Comparator<String>() {
                        public int compare(String o1, String o2) {
                            return Integer.parseInt(o1) - Integer.parseInt(o2);
                        }
                    };

                    Collections.sort(originalIds, cmp);
                    Collections.sort(selectedIds, cmp);

                    // A contact is added if its id is not among the original ids, and removed if
                    // an original id is not selected. Example: original [3,5] and selected [5,8]
                    // add 8 and remove 3.
                    for (int i = 0; i < selectedContacts.size(); ++i) {
                        if (Collections.binarySearch(originalIds, selectedContacts.get(i).getId(), cmp) < 0) {
                            contactsToBeAdded.add(selectedContacts.get(i));
                        }
                    }

                    for (int i = 0; i < originalContacts.size(); ++i) {
                        if (Collections.binarySearch(selectedIds, originalContacts.get(i).getId(), cmp) < 0) {
                            contactsToBeRemoved.add(originalContacts.get(i));
                        }
                    }


                    //2. update group members
                    ContentResolver contentResolver = getContentResolver();
                    // A single ContentValues is reused, and each put overwrites the same three
                    // keys, so every insert carries only the current contact.
                    ContentValues memberValues = new ContentValues();

                    // Add to this group
                    if (contactsToBeAdded.size() > 0) {
                        // Logged once per save, and only if at least one contact is being added.
                        OCNApplication.logEvent("グループに連絡先を追加",
                                "グループに連絡先を追加", "Tap", "Group_Add");
                    }
                    for (int i = 0; i < contactsToBeAdded.size(); i++) {
                        try {
                            // DATA1 here gets the group id as a string, where createGroup stores
                            // an int.
                            memberValues.put(ContactsContract.Data.DATA1, groupId);
                            memberValues.put(ContactsContract.Data.RAW_CONTACT_ID, contactsToBeAdded.get(i).getSubLabel());
                            memberValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
                            contentResolver.insert(ContactsContract.Data.CONTENT_URI, memberValues);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Remove from this group
                    for (int i = 0; i < contactsToBeRemoved.size(); i++) {
                        try {
                            // The where clause matches the mimetype, group row id and raw contact
                            // id, so only this group's membership row for that raw contact is
                            // deleted and the contact's other data rows stay.
                            contentResolver.
                                    delete(ContactsContract.Data.CONTENT_URI,
                                            "mimetype='" + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'" +
                                                    " AND " + ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + "=?" +
                                                    " AND " + ContactsContract.Data.RAW_CONTACT_ID + "=?",
                                            new String[]{String.valueOf(groupId), String.valueOf(contactsToBeRemoved.get(i).getSubLabel())});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    //3. update group name
                    if (readOnly != 1) {
                        try {
                            ContentValues values = new ContentValues();
                            values.put(ContactsContract.Groups.TITLE, title);
                            contentResolver.update(ContactsContract.Groups.CONTENT_URI, values, ContactsContract.Groups._ID + "=? AND account_name=? AND account_type=?",
                                    new String[]{String.valueOf(groupId), String.valueOf(accountName), String.valueOf(accountType)});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Same completion as createGroup: dismiss, RESULT_OK, finish.
                    progressDialog.dismiss();
                    setResult(Activity.RESULT_OK);
                    finish();
                    super.onPostExecute(result);

                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

            }.execute();
        } else {
            Toast.makeText(this, StringRes.emptyGroupName, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from loadGroupContacts' onPostExecute on the UI thread to fill the form from the
     * intent values and bind selectedContacts to the list.
     */
    public void showGroupContacts(ArrayList<Contact> myContacts) {
        // groupColor is a color string from the intent extra, parsed with Color.parseColor; in
        // create mode it is null and the default look stays.
        if (groupColor != null && !groupColor.equals("")) {
            groupColorLayout.setBackgroundColor(Color.parseColor(groupColor));
            groupColorLabel.setTextColor(Color.parseColor(groupColor));
        }
        groupNameEdit.setText(groupName);
        // A read-only group name cannot be focused, touched into or clicked, and it is drawn in
        // the read-only text color.
        groupNameEdit.setFocusable(readOnly != 1);
        groupNameEdit.setFocusableInTouchMode(readOnly != 1);
        groupNameEdit.setClickable(readOnly != 1);

        if (readOnly == 1) {
            groupNameEdit.setTextColor(getResources().getColor(ColorRes.readOnlyText));
        }

        // Keeps the account-filtered contacts for loadSelectedContacts to filter later.
        allContacts = myContacts;

        contactsAdapter = new SelectedContactsAdapter(this, LayoutRes.selectedContactItem, selectedContacts);
        contactsListView.setAdapter(contactsAdapter);
    }

    /**
     * Rebuilds selectedContacts from every entry in allContacts whose marked flag is set, then
     * rebinds the list.
     */
    public void loadSelectedContacts() {
        progressDialog = ProgressDialog.show(GroupCreateActivity.this, "", getResources().getString(StringRes.progressMessage), true, false);
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // This assigns a new list object, so the old adapter still refers to the old list;
                // that is why onPostExecute builds a new adapter.
                selectedContacts = new ArrayList<Contact>();
                for (int i = 0; i < allContacts.size(); i++) {
                    if (allContacts.get(i).isMarked()) {
                        selectedContacts.add(allContacts.get(i));
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                contactsAdapter = new SelectedContactsAdapter(GroupCreateActivity.this, LayoutRes.selectedContactItem, selectedContacts);
                contactsListView.setAdapter(contactsAdapter);
                progressDialog.dismiss();
            }

        }.execute();
    }

    /**
     * Scans the account's raw contacts and the shared contact cache off the UI thread, then hands
     * the account's contacts to showGroupContacts.
     */
    public void loadGroupContacts() {
        progressDialog = ProgressDialog.show(GroupCreateActivity.this, "", getResources().getString(StringRes.progressMessage), true, false);
        new AsyncTask<Void, Void, ArrayList<Contact>>() {

            @Override
            protected ArrayList<Contact> doInBackground(Void... params) {
                ArrayList<Contact> result = new ArrayList<Contact>();

                ContentResolver contentResolver = getContentResolver();
                ArrayList<String> accountContactIds = new ArrayList<>();
                HashMap<String, String> rawContactIdMap = new HashMap<>();

                // Reads every raw contact of this account, ordered by CONTACT_ID, giving a contact
                // id to raw contact id mapping.
                Cursor cursor = contentResolver.query(
                        ContactsContract.RawContacts.CONTENT_URI,
                        new String[]{ContactsContract.RawContacts._ID, ContactsContract.RawContacts.CONTACT_ID},
                        ContactsContract.RawContacts.ACCOUNT_NAME + "= ? AND " + ContactsContract.RawContacts.ACCOUNT_TYPE + "= ?",
                        new String[]{String.valueOf(accountName), String.valueOf(accountType)},
                        ContactsContract.RawContacts.CONTACT_ID);

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int rawContactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.RawContacts._ID));
                        int contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID));
                        accountContactIds.add(Integer.toString(contactId));
                        // A contact with several raw contacts in this account appears more than
                        // once in accountContactIds, and the map keeps the last raw contact id read.
                        rawContactIdMap.put(Integer.toString(contactId), Integer.toString(rawContactId));
                    }
                    cursor.close();
                }

                Comparator<String> cmp = new Comparator<String>() {
                    public int compare(String o1, String o2) {
                        return Integer.parseInt(o1) - Integer.parseInt(o2);
                    }
                };

                // Sorted with the numeric comparator because the binarySearch below uses it, which
                // the query's own ordering does not promise.
                Collections.sort(accountContactIds, cmp);

                for (int i = 0; i < ContactListAdapter.contactCache.size(); i++) {
                    // The cached groups string holds group ids separated by "#". In create mode
                    // groupId is null and split never yields null, so every cached contact is
                    // unmarked.
                    if (Arrays.asList(ContactListAdapter.contactCache.get(i).getGroups().split("#")).contains(groupId)) {
                        ContactListAdapter.contactCache.get(i).setMarked(true);
                        selectedContacts.add(ContactListAdapter.contactCache.get(i));
                        originalContacts.add(ContactListAdapter.contactCache.get(i));
                    } else {
                        ContactListAdapter.contactCache.get(i).setMarked(false);
                    }

                    // Only contacts found in this account are returned, and their subLabel is set
                    // to that account's raw contact id for the membership writes.
                    if (Collections.binarySearch(accountContactIds, ContactListAdapter.contactCache.get(i).getId(), cmp) >= 0) {
                        ContactListAdapter.contactCache.get(i).setSubLabel(rawContactIdMap.get(ContactListAdapter.contactCache.get(i).getId()));
                        result.add(ContactListAdapter.contactCache.get(i));
                    }
                }

                return result;
            }

            @Override
            protected void onPostExecute(ArrayList<Contact> result) {
                super.onPostExecute(result);
                // showGroupContacts runs before the dialog is dismissed, so the form is filled
                // while the dialog is still up.
                showGroupContacts(result);
                progressDialog.dismiss();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == addMembersRequestCode) {
            if (resultCode == RESULT_OK) {
                //if group member added successfully
                loadSelectedContacts();
            }
        } else if (requestCode == colorRequestCode) {
            // -1 means the color picker sent no GROUP_COLOR extra. The extra is a resource id,
            // read once as a string for groupColorValue and once as a color for the preview.
            if (resultCode == RESULT_OK && data.getIntExtra("GROUP_COLOR", -1) != -1) {
                groupColorValue = getResources().getString(data.getIntExtra("GROUP_COLOR", -1));
                groupColorLayout.setBackgroundColor(getResources().getColor(data.getIntExtra("GROUP_COLOR", -1)));
                groupColorLabel.setTextColor(getResources().getColor(data.getIntExtra("GROUP_COLOR", -1)));
            }
        }
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        int requestCode = 0;
        if (view.getId() == IdRes.groupColorLayout) {
            // open Group Color Picker
            OCNApplication.trackScreen(this, "グループカラー選択", null);
            intent = new Intent(this, GroupColorSelectAcitvity.class);
            requestCode = colorRequestCode;
        } else if (view.getId() == IdRes.addMemberButton) {
            // open Group Member picker
            OCNApplication.trackScreen(this, "グループに連絡先を追加", null);
            intent = new Intent(this, GroupAddMemberAcitivity.class);
            intent.putExtra("ACCOUNT_NAME", accountName);
            intent.putExtra("ACCOUNT_TYPE", accountType);
            // Passes the current member count along with the account to the member picker.
            intent.putExtra("CURRENT_NUMBER_MEMBER", selectedContacts.size());
            requestCode = addMembersRequestCode;
        } else if (view.getId() == IdRes.doneButton) {
            if (editMode) {
                OCNApplication.logEvent("グループの編集",
                        "グループの編集", "Tap", "GroupEdit_Done");
                updateGroup();
            } else {
                createGroup();
            }
        }
        if (intent != null) {
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutRes.activityGroupCreate);

        init(this, IdRes.groupCreateContent);
        setSupportActionBar((Toolbar) findViewById(IdRes.toolbar));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // If the extras bundle is missing, the exception is logged and editMode stays false while
        // the account fields stay null.
        try {
            editMode = getIntent().getExtras().getBoolean("EDIT_MODE");
            accountName = getIntent().getExtras().getString("ACCOUNT_NAME");
            accountType = getIntent().getExtras().getString("ACCOUNT_TYPE");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The database is fetched before any background task that saves colors can run.
        database = DatabaseManager.getInstance(this).getDatabase();

        groupColorLayout = (RelativeLayout) findViewById(IdRes.groupColorLayout);
        groupColorLabel = (TextView) findViewById(IdRes.groupColorLabel);
        groupNameEdit = (EditText) findViewById(IdRes.groupNameEdit);
        contactsListView = (ListView) findViewById(IdRes.memberList);


        groupColorLayout.setOnClickListener(this);
        findViewById(IdRes.addMemberButton).setOnClickListener(this);
        findViewById(IdRes.doneButton).setOnClickListener(this);

        if (editMode) {
            getSupportActionBar().setTitle(getResources().getString(StringRes.editGroupTitle));
            try {
                // These extras are read only in edit mode; in create mode groupId, groupName and
                // groupColor stay null.
                groupId = getIntent().getExtras().getString("GROUP_ID");
                groupName = getIntent().getExtras().getString("GROUP_NAME");
                groupColor = getIntent().getExtras().getString("GROUP_COLOR");
                readOnly = getIntent().getExtras().getInt("IS_READ_ONLY");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // In create mode this still gathers the account's contacts, with none of them marked.
        loadGroupContacts();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow cancels, the same as back.
        if (item.getItemId() == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
