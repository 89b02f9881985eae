/*
 * Lets the user choose which groups of one contact's account the contact belongs to. onCreate, on
 * the main thread, finds the contact's account, its current group ids, the account's groups and
 * its raw contact id in that account, preselects matching groups and binds them to the list.
 * Tapping a row only flips its selected flag through groupClickListener, and nothing is written
 * until the save button runs saveMembership. saveMembership diffs the selections against
 * existingGroupIds in the background, inserts or deletes GroupMembership rows for rawContactId,
 * and finishes with RESULT_OK.
 */
package com.garrebex.ocndenwa.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import app.contacts.GroupListAdapter.GroupInfo;
import app.contacts.GroupMemberAdapter;
import app.contacts.GroupMemberAdapter.SelectionListener;

import base.BaseActivity;

import contacts.lookup.ContactDetailsLoader;
import contacts.lookup.GroupLoader;

import java.util.ArrayList;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;

public class GroupSettingActivity extends BaseActivity {

	private ProgressDialog progressDialog;
	
	/**
	 * Group ids the contact belonged to when the screen opened; saveMembership compares the
	 * current selections against it.
	 */
	private ArrayList<String> existingGroupIds = new ArrayList<String>();
	private ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>();
	
	private GroupMemberAdapter groupsAdapter;

	private int contactId;
	/**
	 * All membership rows are written for this single raw contact in the contact's account, not
	 * for the contact's other raw contacts.
	 */
	private int rawContactId;
	private String accountName;
	private String accountType;
	
	private ListView groupsListView;
	
	public void saveMembership() {
		progressDialog = ProgressDialog.show(this, "", this.getResources().getString(StringRes.progressMessage), true, false);
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				
				ArrayList<GroupInfo> groupsToBeAdded = new ArrayList<GroupInfo>();
				ArrayList<GroupInfo> groupsToBeRemoved = new ArrayList<GroupInfo>();
				
				//1. check for new-selected group
				for (GroupInfo group : groups) {
					// Selected groups not in existingGroupIds are added, and unselected groups
					// that are in it are removed. Example: existing [2,4] with 4 and 7 selected
					// adds 7 and removes 2.
					if (group.isSelected()) {
						if (!existingGroupIds.contains(group.getId())) {
							groupsToBeAdded.add(group);
						}
					}
				}
				
				for (GroupInfo group : groups) {
					if (!group.isSelected()) {
						if (existingGroupIds.contains(group.getId())) {
							groupsToBeRemoved.add(group);
						}
					}
				}	
					
				for (GroupInfo group : groupsToBeAdded) {
		    		try {
		    			//2. Add to this new group
		    			ContentResolver contentResolver = getContentResolver();
		    			ContentValues values = new ContentValues();
		    			// DATA1 is the group row id of a GroupMembership row.
		    			values.put(ContactsContract.Data.DATA1, group.getId());
		    			values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
		    			values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
		    			contentResolver.insert(ContactsContract.Data.CONTENT_URI, values);
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
				}
				
				for (GroupInfo group : groupsToBeRemoved) {
					try {
						ContentResolver contentResolver = getContentResolver();
						// The delete matches mimetype, group row id and raw contact id, so only
						// this contact's membership in that group is removed.
						contentResolver.
						delete(ContactsContract.Data.CONTENT_URI, 
								"mimetype='"+ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE+"'" +
										" AND " + ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + "=?" +
												" AND " + ContactsContract.Data.RAW_CONTACT_ID  + "=?",
												new String[]{String.valueOf(group.getId()), String.valueOf(rawContactId)});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Dismisses the dialog, reports RESULT_OK and closes after every insert and delete
				// has been tried.
				progressDialog.dismiss();
				setResult(Activity.RESULT_OK);
				finish();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		
		}.execute();
	}
	
	@Override
	public void onBackPressed() {
		// The result is set to RESULT_CANCELED before the default back handling finishes the
		// activity.
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activityGroupSetting);

		init(this, IdRes.groupSettingContent);
		setSupportActionBar((Toolbar) findViewById(IdRes.toolbar));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		
		groupsListView = (ListView) findViewById(IdRes.groupList);
		try {
			// The contact id stays -1 when the EXTRAS_CONTACT_ID extra is absent.
			contactId = this.getIntent().getIntExtra("EXTRAS_CONTACT_ID", -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ContentResolver contentResolver = getContentResolver();
		// The returned array holds the account name at index 0 and the account type at index 1.
		String[] accountDetails = ContactDetailsLoader.getAccount(contentResolver, Integer.toString(contactId));
		accountName = accountDetails[0];
		accountType = accountDetails[1];
		
		existingGroupIds = GroupLoader.getGroupIds(contentResolver, Integer.toString(contactId));
		groups = GroupLoader.getGroups(contentResolver, accountName, accountType);
		rawContactId = ContactDetailsLoader.getRawContactId(contentResolver, contactId, accountName, accountType);
		
		for (GroupInfo group : groups) {
			// Preselects each group the contact is already in, so an unchanged save adds and
			// removes nothing.
			if (existingGroupIds.contains(group.getId())) {
				group.setSelected(true);
			} else {
				group.setSelected(false);
			}
		}	
		
        groupsAdapter = new GroupMemberAdapter(this, LayoutRes.groupSettingItem, groups, groupClickListener);
        groupsListView.setAdapter(groupsAdapter);
        
        findViewById(IdRes.saveButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveMembership();
			}
		});
			}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Flips the selected flag of the tapped group in place; the change is saved only by
	 * saveMembership.
	 */
	SelectionListener groupClickListener = new SelectionListener() {

		@Override
		public void onItemToggled(int position) {
			groups.get(position).setSelected(!groups.get(position).isSelected());
		}
		
	};
	
	
	
}
