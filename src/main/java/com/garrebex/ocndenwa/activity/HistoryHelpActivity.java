/*
 * Shows a fixed help screen explaining how to place a call from the phone's call history. onCreate
 * sets a Japanese toolbar title, fills the intro message and the step five text with the app name
 * from resources, and hides the step six text and its image. The up button simply finishes the
 * activity.
 */
package com.garrebex.ocndenwa.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import base.BaseActivity;

public class HistoryHelpActivity extends BaseActivity {
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_history_help);

        // Base-class setup with this screen's own root layout id, done before the toolbar is
        // configured.
        BaseActivity.init(this, IdRes.historyHelpRootLayout);
        final Toolbar toolbar = (Toolbar) findViewById(IdRes.historyHelpToolbar);
        toolbar.setTitle("着信履歴からの発信方法");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        TextView messageTV = (TextView) findViewById(IdRes.message);
        TextView stepFiveTV = (TextView) findViewById(IdRes.history_txt_step5);
        TextView stepSixTV = (TextView) findViewById(IdRes.history_txt_step6);
        ImageView stepSixImage = (ImageView) findViewById(IdRes.img_calllog_operation_search);

        // The app name is read from resources, so the message follows whatever name the build
        // defines.
        messageTV.setText(getString(StringRes.app_name)
                + "では、アプリ上に着信履歴が残りません。着信履歴から発信したい場合は、以下の手順で発信して下さい。\n1．電話アプリの「電話」を起動してください。");

        stepFiveTV.setText("5．" + getString(StringRes.app_name) + "を起動します。");

        // Step six and its illustration are hidden, so the guide on this screen ends at step five.
        stepSixTV.setVisibility(View.GONE);
        stepSixImage.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Returning true marks the up event as handled, so it is not passed on to the
            // superclass.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
