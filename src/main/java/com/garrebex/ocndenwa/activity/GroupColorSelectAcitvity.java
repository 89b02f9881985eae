/*
 * Shows a grid of colour choices from GridAdapter and hands the tapped item's drawable and colour
 * back to the caller. The screen has no title bar and closes as soon as a choice is made or it is
 * dismissed.
 */
package com.garrebex.ocndenwa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridView;

import app.contacts.GridAdapter;

import base.BaseActivity;

import res.IdRes;
import res.LayoutRes;

/**
 * Returns the picked drawable and color under "GROUP_DRAWABLE" and "GROUP_COLOR" with RESULT_OK.
 * Back and cancel both return RESULT_CANCELED with no data.
 */
public class GroupColorSelectAcitvity extends BaseActivity {
    @Override
    public void onBackPressed() {
        // The result is set before super so it is already in place when the default back handling
        // finishes the activity.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A recreated instance asks to close rather than show the grid again; the caller then
            // gets RESULT_CANCELED.
            finish();
        }
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutRes.activityGroupColorSelect);
        init(this, IdRes.groupColorSelectRoot);
        ((GridView) findViewById(IdRes.colorGrid)).setAdapter(new GridAdapter(this, new GridAdapter.OnGridItemClickListener() {
            @Override
            public void onGridItemClick(int drawable, int color) {
                Intent intent = new Intent();
                intent.putExtra("GROUP_DRAWABLE", drawable);
                intent.putExtra("GROUP_COLOR", color);
                // Both values are whatever ints GridAdapter passes for the tapped cell; the result
                // is set before finish so the caller receives it.
                GroupColorSelectAcitvity.this.setResult(RESULT_OK, intent);
                GroupColorSelectAcitvity.this.finish();
            }
        }));
        findViewById(IdRes.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupColorSelectAcitvity.this.setResult(RESULT_CANCELED);
                GroupColorSelectAcitvity.this.finish();
            }
        });
    }
}
