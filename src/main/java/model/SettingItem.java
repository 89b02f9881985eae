/*
 * Describes each row of the settings list by a fixed index, a title string resource, a target, and
 * flags for header rows and rows opened outside the app. Rows are looked up with fromIndex, which
 * scans every constant and returns null for an index no constant has, so indexes must stay unique.
 * isExternal tells how target is to be read: as a string resource id written in decimal when true,
 * otherwise as a class name or null.
 */
package model;

import com.garrebex.ocndenwa.R;

/**
 * 設定一覧の項目。並び順はインデックス順。
 * target は、画面内の遷移なら "com.garrebex.ocndenwa." からのクラス名、
 * 外部（ブラウザ）なら URL の文字列リソースIDの10進表記。空なら関連アプリを起動する。
 */
public enum SettingItem {
    /** ヘッダー：発信 */
    LIST_HEADER_CALL(0, R.string.setting_header_call, null, true, false),
    /** 発信時に連絡先へ自動登録 */
    LIST_CONTACT_AUTO_REGISTRATION(1, R.string.setting_contact_auto_registration, null, false, false),
    /** 発信直前メッセージ表示 */
    LIST_CALL_INTRO_MSG_SHOW(2, R.string.setting_call_intro_msg_show, null, false, false),
    /** 発信回数の表示 */
    LIST_NUMBER_OF_OUTGOING_CALLS(3, R.string.setting_number_of_outgoing_calls, null, false, false),
    /** プレフィックスなし発信リスト */
    LIST_FREE_CALL_LIST(4, R.string.setting_free_call_list, null, false, false),
    /** ヘッダー：連絡先 */
    LIST_HEADER_CONTACTS(5, R.string.setting_header_contacts, null, true, false),
    /** 連絡先フィルタ */
    LIST_CONTACT_FILTER(6, R.string.setting_contact_filter, null, false, false),
    /** ヘッダー：ヘルプ */
    LIST_HEADER_HELP(7, R.string.setting_header_help, null, true, false),
    /** チュートリアル */
    LIST_TUTORIAL(8, R.string.setting_tutorial, "activity.TutorialActivity", false, false),
    /** 着信履歴からの発信方法 */
    LIST_HISTORY_HELP(9, R.string.setting_history_help, "activity.HistoryHelpActivity", false, false),
    /** サービスの説明（ブラウザ） */
    LIST_DESCRIPTION_INFO(10, R.string.setting_description_info, String.valueOf(R.string.setting_description_url), false, true),
    /** サポート情報（ブラウザ） */
    LIST_SUPPORT_INFO(11, R.string.setting_support_info, String.valueOf(R.string.setting_support_url), false, true),
    /** ヘッダー：このアプリについて */
    LIST_HEADER_ABOUT(12, R.string.setting_header_about, null, true, false),
    /** バージョン情報（著作権情報・プライバシーポリシー） */
    LIST_VERSION_INFO(13, R.string.setting_version_info, "activity.CopyrightActivity", false, false),
    /** ヘッダー：関連アプリ */
    LIST_RELATED_APPS(14, R.string.setting_related_apps, null, true, false),
    /** 関連アプリを起動 */
    LIST_OCN_MOBILE_ONE_BOOT(15, R.string.setting_ocn_mobile_one_boot, null, false, false);

    /**
     * List position; fromIndex matches on this value, not on the ordinal, though the two are equal
     * for every constant here.
     */
    private final int index;
    /**
     * Boxed, though every constant here passes a resource id, so getTitleRes returns null for none
     * of them.
     */
    private final Integer titleRes;
    /**
     * Example: LIST_SUPPORT_INFO holds the decimal text of the id R.string.setting_support_url,
     * not the URL text.
     */
    private final String target;
    private final boolean header;
    private final boolean external;

    SettingItem(int index, Integer titleRes, String target, boolean header, boolean external) {
        this.index = index;
        this.titleRes = titleRes;
        this.target = target;
        this.header = header;
        this.external = external;
    }

    /**
     * @return インデックスに対応する項目。範囲外は null
     */
    public static SettingItem fromIndex(int index) {
        // Linear scan over values(), which returns a new array on each call; example: fromIndex(9)
        // gives LIST_HISTORY_HELP, while 16 or -1 give null.
        for (SettingItem item : values()) {
            if (item.index == index) {
                return item;
            }
        }
        return null;
    }

    /**
     * @return タイトルの文字列リソースID。タイトルがなければ null
     */
    public Integer getTitleRes() {
        return titleRes;
    }

    public String getTarget() {
        return target;
    }

    public boolean isHeader() {
        return header;
    }

    public boolean isExternal() {
        return external;
    }
}
