/*
 * Entry screen that extracts a phone number from the launch intent's data URI and stores it when
 * it matches Android's phone pattern. It then forwards to exactly one of three screens and
 * finishes. Routing reads two stored flags: without privacy consent it opens
 * PrivacyRequestActivity, and with consent it opens MainActivity if the tutorial flag is set or
 * TutorialActivity otherwise. Parsing and routing both happen in onResume, not onCreate.
 */
package com.garrebex.ocndenwa.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import base.BaseActivity;
import app.common.PrefsStore;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

/**
 * スプラッシュ画面を表すアクティビティ。
 *
 * 起動時のインテントから電話番号を解析し、電話番号の形式であれば保存する。
 * プライバシーポリシーの同意状態およびチュートリアルの既読状態に応じて、
 * プライバシーポリシー画面、チュートリアル画面またはメイン画面(MainActivity)へ遷移する。
 */
public class SplashActivity extends BaseActivity {

    /**************************************************************************
     * 補助メソッド
     **************************************************************************/

    /**
     * 引数が電話番号の形式か否かを判定する。
     *
     * @param phoneNumber 電話番号
     * @return 電話番号の形式ならtrue、それ以外はfalse
     */
    private boolean isPhoneNumber(String phoneNumber) {
        // parsePhoneNumber returns null for a missing URI, an unknown scheme or an empty result,
        // so null here means no number was supplied.
        if (phoneNumber == null) {
            return false;
        }
        return Patterns.PHONE.matcher(phoneNumber).matches();
    }

    /**************************************************************************
     * メソッド
     **************************************************************************/
    /**
     * スキーム（telおよび独自スキーム）のデータ（電話番号）を受け取り、解析を行う
     * @param intent インテント
     * @return 電話番号
     */
    public String parsePhoneNumber(final Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // The custom scheme name comes from a string resource, so changing that resource changes
        // which URIs are accepted.
        String scnemeValue = getResources().getString(StringRes.schemeOcn);
        String phoneNumber;
        // telスキームの場合
        if("tel".equals(scheme)){
            phoneNumber = uri.getSchemeSpecificPart();
            // 独自スキームの場合
        } else if(scnemeValue.equals(scheme)){
            phoneNumber = uri.getSchemeSpecificPart();
            // 8文字より長い場合、先頭8文字を削除
            if (phoneNumber.length() > 8) {
                phoneNumber = phoneNumber.substring(8);
            }

        } else {
            return null;
        }
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            return null;
        }
        try {
            // URLエンコードされている場合、デコードする
            phoneNumber = URLDecoder.decode(phoneNumber, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // A null result makes onResume skip storing a number and go straight to routing.
            return null;
        }
        // 全角数字の場合半角に変換する
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < phoneNumber.length(); i++) {
            char c = phoneNumber.charAt(i);
            // Full-width digits are shifted by the same offset onto ASCII '0' to '9', so '３'
            // becomes '3'. Every other character is appended unchanged.
            if (('０' <= c) && (c <= '９')) {
                c -= '０';
                c += '0';
            }
            sb.append(c);
        }
        String target = sb.toString();
        // Removes every character that is not an ASCII digit, so "０３-1234" ends as "031234". Input
        // with no digits at all returns null below.
        String normalizedNumber = target.replaceAll("[^0-9]", "");
        if (normalizedNumber.isEmpty()) {
            return null;
        }

        return normalizedNumber;
    }

    // ライフサイクルのコールバック

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activitySplash);
        setupToolbar(this, IdRes.toolbarSplash);

        // A launcher start while other activities sit below this one in the task means the app is
        // being brought back. Calling finish in onCreate skips onResume, so no second routing
        // happens.
        if(!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent intent;
        PrefsStore prefs = new PrefsStore(this);

        // 電話番号をパース
        String phoneNumber = parsePhoneNumber(getIntent());
        // A number that fails the check is dropped, and any value stored earlier under this key is
        // left unchanged.
        if (isPhoneNumber(phoneNumber)) {
            // プリファレンスに保存
            prefs.putString("PHONE_NUMBER_FROM_SCHEME", phoneNumber);
        }

        // プライバシーポリシーの同意状態を取得
        boolean isPrivacyAccepted = prefs.getBoolean("IS_PRIVACY_ACCEPTED", false);
        if (isPrivacyAccepted) {
            // チュートリアルの既読情報を取得
            boolean isReadTutorial = prefs.getBoolean("IS_READ_TUTORIAL", false);
            if (isReadTutorial) {
                intent = new Intent(this, MainActivity.class);
            } else {
                intent = new Intent(this, TutorialActivity.class);
            }
        } else {
            intent = new Intent(this, PrivacyRequestActivity.class);
        }

        // 上位のアクティビティをクリアする
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 0);

        // Finishing right after starting the target keeps the splash screen off the back stack.
        finish();
    }
}
