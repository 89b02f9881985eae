package com.garrebex.ocndenwa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

import app.common.AppUtils;

import com.garrebex.ocndenwa.OCNApplication;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;

public class CopyrightActivity extends  BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OCNApplication.trackScreen(this, "5-3 バージョン", null);

        setContentView(LayoutRes.activity_copyright);

        BaseActivity.init(this, IdRes.copyright_activity_layout);
        Toolbar toolbar = findViewById(IdRes.common_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ((TextView) findViewById(IdRes.version)).setText("Ver 1.1.5");

        findViewById(IdRes.copyrightnoticelayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs the notice screen view before launching the viewer.
                OCNApplication.trackScreen(CopyrightActivity.this, "5-3-2 著作権情報", null);
                Intent intent = new Intent(CopyrightActivity.this, WebViewActivity.class);
                intent.putExtra("url", "file:///android_asset/htmls/copyrightnotice.html");
                intent.putExtra("title", CopyrightActivity.this.getResources().getString(StringRes.title_copyright_notices));
                startActivity(intent);
            }
        });

        findViewById(IdRes.applicationlayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OCNApplication.logEvent("5-3 バージョン", "バージョン", "Link", "アプリケーションプライバシーポリシー");
                // The link comes from a string resource, so it can be changed without touching
                // this code.
                AppUtils.openInBrowser(CopyrightActivity.this, CopyrightActivity.this.getResources().getString(StringRes.applicationprivacy_policy_url));
            }
        });
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	        //respond to menu item selection
		switch (item.getItemId()) {
		// Reports cancellation and finishes, then still falls through to the superclass handler.
		case android.R.id.home:
			setResult(RESULT_CANCELED);
			this.finish();
		}
		return super.onOptionsItemSelected(item);
    }
}
