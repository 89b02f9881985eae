/*
 * Shows the details of one call history entry passed in the launching intent, picking the fragment
 * that fits the entry. When an activity started with request code 10 returns RESULT_OK, the
 * resultChanged flag is raised. Both the back key and the toolbar up button then report RESULT_OK
 * to the caller, so it can refresh; otherwise the default result is left in place.
 */
package com.garrebex.ocndenwa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import base.BaseActivity;

import com.garrebex.ocndenwa.OCNApplication;
import com.garrebex.ocndenwa.fragment.ContactDetailsFragment;

import contactgroups.UnknownNumberHistoryFragment;

import model.CallHistoryItem;

import res.IdRes;
import res.LayoutRes;

public class CallHistoryDetailsActivity extends BaseActivity {

	/**
	 * Only set to true by onActivityResult; read when leaving via back or the up button.
	 */
	public boolean resultChanged = false;

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == 10 && resultCode == RESULT_OK) {
			resultChanged = true;
		}
	}

	@Override
	public void onBackPressed() {
		// Without a change, no result is set and the caller receives the default RESULT_CANCELED.
		if (resultChanged) {
			setResult(RESULT_OK);
		}
		super.onBackPressed();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		OCNApplication.trackScreen(CallHistoryDetailsActivity.this, "2-3 発信履歴詳細", null);

	    setContentView(LayoutRes.activity_call_history_details);

		BaseActivity.init(this, IdRes.call_history_details_activity_layout);

	    Toolbar toolbar = findViewById(IdRes.toolbar);
	    setSupportActionBar(toolbar);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    getSupportActionBar().setDisplayShowHomeEnabled(true);

	    // On recreation the fragment manager restores the existing fragment itself, so adding one
	    // again here would stack a duplicate.
	    if (savedInstanceState == null) {
	        // Create the detail fragment and add it to the activity
		    // using a fragment transaction
	        Intent intent = getIntent();
	        // The intent must carry a CallHistoryItem under this key; if it is absent, callLog is
	        // null and getContactId throws.
	        CallHistoryItem callLog = (CallHistoryItem) intent.getSerializableExtra("KEY_INTENT_CALL_HISTORY_MODEL");

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// A contact id of -1 shows UnknownNumberHistoryFragment; any other id shows
			// ContactDetailsFragment.
			if ( callLog.getContactId() == -1 ){
				ft.add(IdRes.call_history_details_fragment, new UnknownNumberHistoryFragment());
			} else {
				ft.add(IdRes.call_history_details_fragment, new ContactDetailsFragment());
			}

			ft.commit();
	    }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	        //respond to menu item selection
		switch (item.getItemId()) {
			// The up button follows the same result rule as onBackPressed before finishing.
			case android.R.id.home:
				if (resultChanged) {
					setResult(RESULT_OK);
				}
				this.finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
    }
}
