/*
 * Gives each screen two static helpers to call after setContentView: one makes the root view pad
 * itself for the system bars, the other installs the layout's toolbar as the support action bar.
 */
package base;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * 各画面の基底アクティビティ。
 * レイアウト設定後に呼ぶ共通処理を持つ。
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * ルートビューの内容がステータスバー・ナビゲーションバーに重ならないようにする。
     * setContentView の後に呼ぶこと。
     *
     * @param activity アクティビティ
     * @param rootId   ルートビューのID
     */
    public static void init(Activity activity, int rootId) {
        activity.findViewById(rootId).setFitsSystemWindows(true);
    }

    /**
     * レイアウト内のツールバーをアクションバーとして設定する。
     *
     * @param activity  アクティビティ
     * @param toolbarId ツールバーのID
     */
    public static void setupToolbar(AppCompatActivity activity, int toolbarId) {
        Toolbar toolbar = activity.findViewById(toolbarId);
        activity.setSupportActionBar(toolbar);
    }
}
