/*
 * Settings list screen. onCreateView fills a list with SettingItem values in index order, drops
 * several entries, and shows the rest through SettingsAdapter. Tapping a row looks the item up by
 * position in that same list and takes one action: it ignores the item, opens the contact filter
 * or free-call list for a result, opens an external URL from a string resource, or starts an
 * in-app activity named by the item's target. An empty target instead launches a separate app,
 * falling back to its store page in the browser. The items field links the two steps and must stay
 * aligned with the adapter's rows.
 */
package com.garrebex.ocndenwa.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.garrebex.ocndenwa.OCNApplication;
import com.garrebex.ocndenwa.activity.ContactFilterActivity;
import com.garrebex.ocndenwa.activity.FreeCallListActivity;

import app.common.AppUtils;
import app.contacts.SettingsAdapter;
import model.SettingItem;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import java.util.ArrayList;

/**
 *  設定一覧画面
 */
public class ConfigurationFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**************************************************************************
     * メンバ変数
     **************************************************************************/

    private ArrayList<SettingItem> items;   // 設定項目リスト
    /**
     * Kept as a field so the click handler can pass it to AppUtils.disableTemporarily.
     */
    private ListView listView;              // リストビュー

    /**************************************************************************
     * 補助メソッド
     **************************************************************************/

    private void openMobileOneApp() {

        // インテントの発行
        Intent intent = new Intent();
        intent.setClassName("com.garrebex.ocnmobileone", "com.garrebex.ocnmobileone.HomeActivity");
        // resolveActivity returns null when no installed package provides this explicit component,
        // which selects the store-page branch.
        if (requireContext().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null)
        {
            // 遷移することができないなら、アプリをストアから取得する。

            // アナリティクス
            OCNApplication.sendEventHit(requireActivity(), "5-1 設定", "設定一覧"
                    , "Link", "OCNモバイルONEアプリを起動");

            AppUtils.openInBrowser(requireContext(), "https://play.google.com/store/apps/details?id=com.garrebex.ocnmobileone&hl=ja");
        } else {
            // 遷移が想定された場合。

            // インテント発行
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            requireContext().startActivity(intent);
        }
    }


    /*
     *  アクティビティ起動
     */
    private void openActivity(String target) {

        // インテントの発行
        Intent intent = new Intent();
        // target is a class name relative to com.garrebex.ocndenwa., so "activity.Foo" opens
        // com.garrebex.ocndenwa.activity.Foo in this package.
        intent.setClassName(requireActivity().getComponentName().getPackageName(), "com.garrebex.ocndenwa." + target);
        // Because the host activity starts it, request code 0 comes back to the activity's
        // onActivityResult, not to this fragment.
        requireActivity().startActivityForResult(intent, 0);
    }

    /**************************************************************************
     * コールバック
     **************************************************************************/
    // ライフサイクル

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // フラグメント−レイアウトのインフレート
        View contentView = inflater.inflate(LayoutRes.fragmentConfiguration, container, false);


        // 設定項目リストのリスト化
        items = new ArrayList<>();
        // Every index from 0 to the count of values minus one is passed to fromIndex.
        for(int i = 0; i < SettingItem.values().length; i++)
        {
            SettingItem temp = SettingItem.fromIndex(i);
            if(temp != null)
            {
                // 設定項目の追加
                items.add(temp);
            } else {
                // A single null from fromIndex aborts setup: the fragment gets no view and
                // listView stays unset.
                return null;
            }
        }

        // 使用しない項目を取り除く
        items.remove(SettingItem.LIST_FREE_CALL_LIST);
        // List.remove deletes only the first equal element. After these removals, row positions no
        // longer match SettingItem indexes, which is why onItemClick reads from items.
        items.remove(SettingItem.LIST_NUMBER_OF_OUTGOING_CALLS);
        items.remove(SettingItem.LIST_DESCRIPTION_INFO);
        items.remove(SettingItem.LIST_RELATED_APPS);
        items.remove(SettingItem.LIST_OCN_MOBILE_ONE_BOOT);

        // アダプターの作成
        SettingsAdapter adapter = new SettingsAdapter(requireActivity(), items);

        // View生成
        this.listView = (ListView)contentView.findViewById(IdRes.listView);

        // イベントリスナー設定
        listView.setOnItemClickListener(this);
        // アダプター設定
        listView.setAdapter(adapter);

        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**************************************************************************
     * イベントリスナー
     **************************************************************************/

    // アイテム選択
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // アイテム選択で区分
        SettingItem item = items.get(position);
        // For external items this is a decimal string resource ID. Otherwise it is the relative
        // class name that openActivity expects, or empty.
        String target = item.getTarget();
        if(item.isHeader())
        {
            // ヘッダーが押されても無処理
        } else if (SettingItem.LIST_CONTACT_AUTO_REGISTRATION.equals(item)) {
            // 連絡先自動登録が押されても無処理
        } else if (SettingItem.LIST_NUMBER_OF_OUTGOING_CALLS.equals(item)) {
            // 発信回数カウントが押されても無処理
        } else if (!getString(StringRes.supportInfo).isEmpty() && SettingItem.LIST_SUPPORT_INFO.equals(item)) {
            // サポート情報の文字列が空でなければ無処理
        } else if (SettingItem.LIST_CONTACT_FILTER.equals(item)) {
            // 連絡先フィルタ

            // アナリティクス
            OCNApplication.sendScreenView(requireContext(), "5-2 連絡先フィルタ");

            // インテント発行
            Intent intent = new Intent(requireActivity(), ContactFilterActivity.class);
            // Request codes 10 and 15 go to the host activity's onActivityResult, since the
            // activity starts them, not the fragment.
            requireActivity().startActivityForResult(intent, 10);
        } else if (SettingItem.LIST_FREE_CALL_LIST.equals(item)) {
            Intent intent = new Intent(requireActivity(), FreeCallListActivity.class);
            requireActivity().startActivityForResult(intent, 15);
        } else {

            // リストを一時的に無効にする
            AppUtils.disableTemporarily(listView);

            if (item.isExternal()) {
                if (SettingItem.LIST_SUPPORT_INFO.equals(item)) {
                    // アナリティクス
                    OCNApplication.sendEventHit(requireActivity(), "5-1 設定", "設定一覧"
                            , "Link", "サポート情報");
                }

                // 外部画面を開く
                AppUtils.openInBrowser(requireContext(), getString(Integer.valueOf(target)));
            } else {

                // A null or empty target is taken as the request to open the separate app.
                if (!TextUtils.isEmpty(target)) {
                    // アクティビティを開く
                    openActivity(target);
                } else {
                    // 起動先の指定がなければ外部アプリ
                    openMobileOneApp();
                }
            }
        }
    }
}
