/*
 * Delegates layout, URL loading and close handling to WebViewHelper, passing itself as the
 * activity to configure.
 */
package com.garrebex.ocndenwa.activity;

import android.os.Bundle;

import base.BaseActivity;

/**
 * Web画面を表すアクティビティ。
 * Intentに指定されたURLをWebViewで表示する。
 */
public class WebViewActivity extends BaseActivity  {

    // ライフサイクル

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebViewHelper helper = new WebViewHelper(this);
        helper.setUp(savedInstanceState);
    }
}
