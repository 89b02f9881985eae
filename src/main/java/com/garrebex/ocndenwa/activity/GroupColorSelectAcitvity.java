package com.garrebex.ocndenwa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import app.contacts.GridAdapter;

import base.BaseActivity;

import res.IdRes;
import res.LayoutRes;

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
        setContentView(LayoutRes.activityGroupColorSelect);
        init(this, IdRes.groupColorSelectRoot);
        ((GridView) findViewById(IdRes.colorGrid)).setAdapter(new GridAdapter(this, new GridAdapter.OnGridItemClickListener() {
            @Override
            public void onGridItemClick(int drawable, int color) {
                Intent intent = new Intent();
                intent.putExtra("GROUP_DRAWABLE", drawable);
                intent.putExtra("GROUP_COLOR", color);
                GroupColorSelectAcitvity.this.setResult(-1, intent);
                GroupColorSelectAcitvity.this.finish();
            }
        }));
        findViewById(IdRes.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupColorSelectAcitvity.this.setResult(0);
                GroupColorSelectAcitvity.this.finish();
            }
        });
    }
}
