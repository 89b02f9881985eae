/*
 * Hosts the tutorial as a swipeable ViewPager with one fragment per TutorialPage value, and gives
 * each fragment a 1-based page number. The screen view is reported to analytics once in onCreate.
 * The activity registers itself as the page-change listener, but all of those callbacks are empty.
 */
package com.garrebex.ocndenwa.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garrebex.ocndenwa.OCNApplication;

import base.BaseActivity;
import app.contactgroups.FavoritesFragment;
import app.contactgroups.TutorialFragment;
import model.TutorialPage;
import res.IdRes;
import res.LayoutRes;

/**
 * チュートリアル画面を表すアクティビティ。
 * スワイプでページを切り替える。
 */
public class TutorialActivity extends BaseActivity implements ViewPager.OnPageChangeListener, FavoritesFragment.InteractionListener {

    /**************************************************************************
     * コールバックメソッド
     **************************************************************************/

    // ライフサイクル

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OCNApplication.trackScreen(TutorialActivity.this, "6-1 チュートリアル", null);

        setContentView(LayoutRes.activityTutorial);
        setupToolbar(this, IdRes.toolbarTutorial);

        // チュートリアルのページを設定する（ページ番号は1から）
        ViewPager viewPager = findViewById(IdRes.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                // Adding or removing a TutorialPage constant changes the page count directly.
                return TutorialPage.values().length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Returning null means the pager provides no page titles.
                return null;
            }

            @Override
            public Fragment getItem(int position) {
                // Position 0 maps to page 1, so the highest page number equals the count of
                // TutorialPage values.
                return TutorialFragment.newInstance(position + 1);
            }
        });
        // All three callbacks below are empty, so this registration adds no behaviour on page
        // changes.
        viewPager.addOnPageChangeListener(this);
    }
    // ページスクロールのコールバック
    @Override
    public void onPageScrolled(int i, float v, int i1)
    {
    }

    @Override
    public void onPageSelected(int i)
    {
    }

    @Override
    public void onPageScrollStateChanged(int i)
    {
    }
}
