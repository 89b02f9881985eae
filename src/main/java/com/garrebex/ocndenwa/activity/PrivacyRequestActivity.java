/*
 * Shows the privacy policy in a WebView and records consent when the accept button is tapped.
 * After consent it routes to the main screen if the tutorial flag is set, or to the tutorial
 * otherwise, and then finishes. Each resume checks the network: with a connection the policy URL
 * is loaded and shown, and without one the WebView is hidden and a dialog offers Wi-Fi settings.
 */
package com.garrebex.ocndenwa.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import base.BaseActivity;
import app.common.AppUtils;
import app.common.PrefsStore;
import app.common.WebViewSecurityClient;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

/**
 * プライバシーポリシー確認画面を表すアクティビティ。
 *
 * プライバシーポリシーを表示し、同意ボタンをタップすると同意済みを記録して次の画面へ遷移する。
 */
public class PrivacyRequestActivity extends BaseActivity {

    Button acceptButton;
    Button helpButton;
    WebView webView;

    /**************************************************************************
     * メソッド
     **************************************************************************/

    // ライフサイクル

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityPrivacyRequest);
        setupToolbar(this, IdRes.toolbarPrivacyRequest);

        // 同意ボタン
        acceptButton = findViewById(IdRes.buttonAccept);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // プライバシーポリシー同意済みを記録
                PrefsStore prefs = new PrefsStore(PrivacyRequestActivity.this);
                // The flag must be written before routing, because the splash screen reads the
                // same key on the next launch to decide whether to show this screen again.
                prefs.putBoolean("IS_PRIVACY_ACCEPTED", true);

                // 既読の場合はメイン画面へ、未読の場合はチュートリアル画面へ
                boolean isReadTutorial = prefs.getBoolean("IS_READ_TUTORIAL", false);
                // Uses the same rule as the splash screen: a true tutorial flag opens
                // MainActivity, and a false or missing flag opens TutorialActivity.
                Intent intent = new Intent();
                intent.setClass(PrivacyRequestActivity.this
                        , isReadTutorial ? MainActivity.class : TutorialActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 0);

                // Finishing takes this screen off the back stack, so Back from the next screen
                // does not return to the policy.
                finish();
            }
        });

        // ヘルプボタン
        helpButton = findViewById(IdRes.buttonHelp);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showAlertAndFinish(PrivacyRequestActivity.this
                        , getString(StringRes.networkErrorMessage));
            }
        });

        // WebView
        webView = (WebView)findViewById(IdRes.webViewPrivacy);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        WebViewSecurityClient pClient = new WebViewSecurityClient(this, webView
                , null, null
                , new WebViewSecurityClient.PageFinishedListener() {
            @Override
            public void onFinished(WebView pWebView, String fileUrl)
            {
                // Runs after each finished load, so if the device is offline at that moment the
                // button stays disabled until a later load finishes online.
                acceptButton.setEnabled(AppUtils.isNetworkConnected(getApplicationContext()));
            }
        });
        webView.setWebViewClient(pClient);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // WebViewの表示
        if (!AppUtils.isNetworkConnected(this)) {
            // ネットワークに接続していない場合

            webView.setVisibility(View.INVISIBLE);

            // Only the positive button has a listener. Coming back from Wi-Fi settings triggers
            // onResume again, which repeats this check and loads the page once online.
            AppUtils.showConfirmDialog(this
                    , getString(StringRes.noNetworkMessage)
                    , getString(StringRes.buttonWifiSettings)
                    , getString(StringRes.button_cancel)
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            startActivity(intent);
                        }
                    });
        } else {
            // ネットワークに接続している場合

            webView.loadUrl(getString(StringRes.privacyPolicyUrl));
            // Visibility has to be restored here because the offline branch may have hidden the
            // WebView on an earlier resume.
            webView.setVisibility(View.VISIBLE);
        }
    }
}
