package com.garrebex.ocndenwa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import app.contacts.GridAdapter;

import base.BaseActivity;

import res.ResIds;
import res.ResLayouts;

/**
 * Returns the picked drawable and color under "GROUP_DRAWABLE" and "GROUP_COLOR" with result -1.
 * Back and cancel both return 0 with no data.
 */
public class GroupColorSelectAcitvity extends BaseActivity {
    @Override
    public void onBackPressed() {
        setResult(0);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance is finished instead of being shown again.
        if (savedInstanceState != null) {
            finish();
        }
        requestWindowFeature(1);
        setContentView(ResLayouts.activityGroupColorSelect);
        setupRootView(this, ResIds.groupColorSelectRoot);
        ((GridView) findViewById(ResIds.colorGrid)).setAdapter(new GridAdapter(this, new GridAdapter.OnGridItemClickListener() {
            @Override
            public void onGridItemClick(int drawable, int color) {
                Intent intent = new Intent();
                intent.putExtra("GROUP_DRAWABLE", drawable);
                intent.putExtra("GROUP_COLOR", color);
                GroupColorSelectAcitvity.this.setResult(-1, intent);
                GroupColorSelectAcitvity.this.finish();
            }
        }));
        findViewById(ResIds.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupColorSelectAcitvity.this.setResult(0);
                GroupColorSelectAcitvity.this.finish();
            }
        });
    }
}
