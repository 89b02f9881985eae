/*
 * Hosts the settings screen and remembers what its child activities changed: a RESULT_OK for
 * request code 10 marks the group as changed, and one for request code 15 marks other settings as
 * changed. On back or up, the caller receives RESULT_OK if either flag is set, otherwise
 * RESULT_CANCELED. The extra UpdateCurrentSelectedGroup is set to true only when the group
 * changed.
 */
package com.garrebex.ocndenwa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

import res.IdRes;
import res.LayoutRes;

public class ConfigurationActivity extends BaseActivity {

	private boolean groupChanged = false;
	private boolean settingsChanged = false;

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only successful child results raise a flag; a cancelled child leaves both flags as they
		// were.
		if (resultCode == RESULT_OK){
			switch (requestCode) {
			case 10:
				groupChanged = true;
				break;
			case 15:
				settingsChanged = true;
				break;
			default:break;
			}
		}
	}

	/**
	 * Builds the same result as the up button. Example: only settingsChanged is set, so RESULT_OK
	 * is returned with an intent that has no extra.
	 */
	@Override
	public void onBackPressed() {
		int result = RESULT_CANCELED;
		Intent intent = new Intent();
		if (groupChanged) {
			result = RESULT_OK;
			intent.putExtra("UpdateCurrentSelectedGroup", true);
		}
		if (settingsChanged) {
			result = RESULT_OK;
		}
		setResult(result, intent);
		super.onBackPressed();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(LayoutRes.activity_configuration);
	        
	    BaseActivity.init(this, IdRes.configuration_activity_layout);

	    Toolbar toolbar = findViewById(IdRes.configuration_activity_toolbar);
	    setSupportActionBar(toolbar);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//respond to menu item selection
		switch (item.getItemId()) {
		// Mirrors onBackPressed's result logic before finishing.
		case android.R.id.home:
			int result = RESULT_CANCELED;
			Intent intent = new Intent();
			if (groupChanged) {
				result = RESULT_OK;
				intent.putExtra("UpdateCurrentSelectedGroup", true);
			}
			if (settingsChanged) {
				result = RESULT_OK;
			}
			setResult(result, intent);
			this.finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
    }
}
