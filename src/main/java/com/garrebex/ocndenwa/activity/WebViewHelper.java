/*
 * Builds the web screen for a BaseActivity. setUp inflates the layout and toolbar, reads the "url"
 * and "title" extras from the launching intent, shows the title, loads the URL and wires the close
 * button to finish the activity. It calls setContentView before looking up views, so it has to run
 * from the activity's onCreate.
 */
package com.garrebex.ocndenwa.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import base.BaseActivity;
import app.common.WebViewSecurityClient;
import res.IdRes;
import res.LayoutRes;

/**
 * Web画面クラス。Intentに指定されたURLをWebViewで表示する。
 */

class WebViewHelper {

    /**************************************************************************
     * メンバ変数
     **************************************************************************/
    private final BaseActivity activity;
    private WebView webView;        // WebView
    private TextView titleView;     // タイトル
    /**
     * Stays "" if reading the extras throws, and becomes null if the intent has extras but lacks
     * this key.
     */
    private String url = "";        // URL
    private String title = "";      // タイトル文字列

    /**************************************************************************
     * メソッド
     **************************************************************************/
    /**
     * コンストラクタ
     * @param activity アクティビティクラス
     */
    WebViewHelper(final BaseActivity activity) {
        this.activity = activity;
    }
    /**
     * セットアップ
     * @param savedInstanceState 保存済み
     */
    void setUp(Bundle savedInstanceState) {
        activity.setContentView(LayoutRes.activityWebView);
        BaseActivity.setupToolbar(activity, IdRes.toolbarWebView);
        try {
            // getExtras() is null when the intent carries no extras. The resulting
            // NullPointerException is caught below, which leaves both fields at "".
            url = activity.getIntent().getExtras().getString("url");
            title = activity.getIntent().getExtras().getString("title");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // タイトル
        titleView = activity.findViewById(IdRes.titleView);
        // The null checks here and for the URL cover the missing-key case, so the layout's
        // existing text stays and nothing is loaded.
        if(title != null) titleView.setText(title);
        // WebView
        webView = (WebView)activity.findViewById(IdRes.webViewPage);
        if (url != null) webView.loadUrl(url);

        activity.findViewById(IdRes.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        WebViewSecurityClient pClient = new WebViewSecurityClient(activity, webView);
        webView.setWebViewClient(pClient);
    }
}
