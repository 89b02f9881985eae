/*
 * Hosts the contact details screen and shows its title in an auto-resizing TextView inside the
 * toolbar, not the default action bar title. setTitle stores the text and blanks the built-in
 * title, and setupTitle copies the stored text into the custom view during onCreate. A RESULT_OK
 * for request code 10 sets resultChanged, which turns into RESULT_OK for the caller on back or up.
 */
package com.garrebex.ocndenwa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

import com.garrebex.ocndenwa.OCNApplication;
import com.garrebex.ocndenwa.widget.AutoResizeTextView;

import res.IdRes;
import res.LayoutRes;

public class ContactDetailsActivity extends BaseActivity {
	
	/**
	 * Copied into the toolbar only by setupTitle, so a setTitle call after onCreate is not shown
	 * unless setupTitle runs again.
	 */
	private CharSequence titleText;
	public boolean resultChanged = false;

    private void setupToolbar() {
        Toolbar toolbar = findViewById(IdRes.contact_details_activity_toolbar);
	    setSupportActionBar(toolbar);

        // Guarded because getSupportActionBar() may be null here.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    private void setupTitle() {
    	Toolbar toolbar = findViewById(IdRes.contact_details_activity_toolbar);
	    AutoResizeTextView autoSizeTextView = toolbar.findViewById(IdRes.toolbar_title_text);
	    autoSizeTextView.setText(titleText);
    }

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == 10 && resultCode == RESULT_OK) {
			resultChanged = true;
		}
	}

	@Override
	public void onBackPressed() {
		if (resultChanged) {
			setResult(RESULT_OK);
		}
		super.onBackPressed();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(LayoutRes.activity_contact_details);

	    BaseActivity.init(this, IdRes.contact_details_activity_layout);

        // The toolbar must be installed as the action bar before the title view inside it is
        // filled.
        setupToolbar();
        setupTitle();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Blanks the built-in title so it does not show alongside the custom title view.
        super.setTitle("");
        titleText = title;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	        //respond to menu item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			if (resultChanged) {
				setResult(RESULT_OK);
			}
			this.finish();
			break;
		default: {
			// Any item other than home logs a screen view before being handed to the superclass.
			OCNApplication.trackScreen(ContactDetailsActivity.this, "3-2-2 連絡先編集（連絡先）", null);
			return super.onOptionsItemSelected(item);
		}
		}
		return true;
    }
}
