/*
 * Hosts the app's main screen: four tabbed pages in a pager, an options menu whose items change
 * with the page, and the group actions for the contacts page. onCreate checks permissions, and the
 * screen is built in initializeScreen only after every permission is granted, either at once or in
 * onRequestPermissionsResult. The pager adapter keeps references to the fragments it creates so
 * that menu handlers can call into them. The contacts-group fragment reports back through
 * groupListener, which sets currentGroup and currentGroupIndex. Group actions, the dialogs and
 * onActivityResult all read that shared selection.
 */
package com.garrebex.ocndenwa.activity;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.garrebex.ocndenwa.OCNApplication;

import app.contacts.AccountListAdapter;
import app.contacts.GroupListAdapter;
import base.BaseActivity;
import enums.IntentSource;
import constant.TabType;
import app.calldb.AccountTable;
import app.calldb.DatabaseManager;
import app.contactgroups.CallHistoryFragment;
import app.contactgroups.ContactGroupFragment;
import app.contactgroups.DialerFragment;
import app.contactgroups.FavoritesFragment;
import model.AccountEntry;
import model.VersionInfo;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import res.MenuRes;
import res.StringRes;
import task.VersionCheckTask;
import app.common.AppUtils;
import app.common.ContactIntents;
import app.common.PrefsStore;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Listens to its own pager for page changes and acts as the favorites fragment's interaction
 * listener.
 */
public class MainActivity
  extends BaseActivity
  implements ViewPager.OnPageChangeListener, FavoritesFragment.InteractionListener
{
  private DialerFragment dialerFragment;
  private CallHistoryFragment callHistoryFragment;
  private Menu optionsMenu;
  private TabLayout tabLayout;
  private Toolbar toolbar;
  /**
   * Position of the selected page; refreshMenuItems uses it to pick which menu list is shown.
   */
  private int currentTab;
  private TabType selectedTab;
  private RelativeLayout bannerLayout;
  private TextView bannerText;
  private ContactGroupFragment groupListFragment;
  private ProgressDialog progressDialog;
  private GroupListAdapter.GroupInfo currentGroup;
  /**
   * Set when the search action is tapped; dismissSearch and setSearchVisible collapse the search
   * only while it is set.
   */
  private boolean searchPending = false;
  /**
   * False until the group fragment calls onRefresh; while false, page changes do not touch search
   * visibility.
   */
  private boolean menuUpdatable = false;
  /**
   * Whether the group sidebar and group menu items are shown; seeded from the DISPLAY_GROUP
   * preference and flipped by the display menu item.
   */
  private boolean displayGroup = false;
  /**
   * Index of the selected group in the group fragment's list; used for removal, reapplying and
   * sorting.
   */
  private int currentGroupIndex;
  /**
   * One list of menu items per page, stored at positions 0 to 3 by onCreateOptionsMenu in the same
   * order as the tab icons; it stays empty until the menu is created.
   */
  private ArrayList<ArrayList<MenuItem>> menuItemGroups = new ArrayList();
  
  private void checkPermissions() {
    // The screen is built directly only when every listed permission is already held; otherwise a
    // request with code 0 is made and onRequestPermissionsResult continues from there.
    if (AppUtils.hasPermission(this, "android.permission.READ_CONTACTS") && AppUtils.hasPermission(this, "android.permission.READ_PHONE_STATE") && AppUtils.hasPermission(this, "android.permission.READ_PHONE_NUMBERS") && AppUtils.hasPermission(this, "android.permission.CALL_PHONE") && AppUtils.hasPermission(this, "android.permission.GET_ACCOUNTS") && AppUtils.hasPermission(this, "android.permission.WRITE_CONTACTS") && AppUtils.hasPermission(this, "android.permission.READ_PHONE_NUMBERS")) {
      initializeScreen();
    } else {
      // Until the result arrives no content view is set, because setContentView runs only inside
      // initializeScreen.
      ActivityCompat.requestPermissions(this, new String[] { "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE", "android.permission.GET_ACCOUNTS", "android.permission.READ_PHONE_NUMBERS" }, 0);
    }
  }

  private void saveOwnPhoneNumber() {
    TelephonyManager telephonyManager = (TelephonyManager)getSystemService("phone");
    // Returns early only when none of the three permissions is granted; holding any one of them
    // lets the number be read.
    if (ContextCompat.checkSelfPermission(this, "android.permission.READ_SMS") != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_NUMBERS") != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
      return;
    }
    String phoneNumber = telephonyManager.getLine1Number();
    // A null or empty line number is stored as a fixed placeholder text instead of a formatted
    // number, so MY_PHONE_NUMBER always receives a value.
    String myPhoneNumber = TextUtils.isEmpty(phoneNumber) ? "なし" : AppUtils.formatPhoneNumber(phoneNumber);
    new PrefsStore(this).putString("MY_PHONE_NUMBER", myPhoneNumber);
  }

  private void updateBanner() {
  }

  private void setupBanner() {
    bannerLayout = (RelativeLayout)findViewById(IdRes.banner_layout);
    bannerText = (TextView)findViewById(IdRes.banner_text);
    bannerText.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // The dialog text is the banner message string formatted with the number 300.
        AppUtils.showDialog(MainActivity.this, MainActivity.this.getResources().getString(StringRes.banner_message, Integer.valueOf(300)), true, true);
      }
    });
    updateBanner();
    // The banner starts hidden even though its click handler is set.
    bannerLayout.setVisibility(View.GONE);
  }

  private void setupViewPager() {
    // Page count follows the number of TabType values, and getItem maps each pager index to a
    // fragment type through TabType.fromIndex.
    FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
      public int getCount()
      {
        return TabType.values().length;
      }

      public Fragment getItem(int index)
      {
        TabType type = TabType.fromIndex(index);
        if (type == null) {
          return null;
        }
        switch (type) {
                  
          case TITLE_03:
            // The created fragments are kept in fields so menu handlers can call them later, such
            // as addAccess, getCallHistories or applyGroup.
            dialerFragment = DialerFragment.newInstance();
            return dialerFragment;
          case TITLE_02:
            groupListFragment = ContactGroupFragment.newInstance();
            // Wires the group fragment to groupListener so group selection and refresh events
            // reach this activity.
            groupListFragment.setGroupListener(groupListener);
            return groupListFragment;
          case TITLE_01:
            callHistoryFragment = CallHistoryFragment.newInstance();
            return callHistoryFragment;
          case TITLE_00:
            return FavoritesFragment.newInstance(index);
        }
        // An index that matches no handled type yields no fragment.
        return null;
      }

      public CharSequence getPageTitle(int index)
      {
        // No titles are returned, so the tabs show only the icons set in setupTabIcons.
        return null;
      }
    };

    ViewPager viewPager = (ViewPager)findViewById(IdRes.view_pager);
    viewPager.setAdapter(adapter);
    viewPager.addOnPageChangeListener(this);
    // A limit equal to the page count keeps every page alive when it is scrolled away, so the
    // stored fragment references stay attached.
    viewPager.setOffscreenPageLimit(TabType.values().length);
    // setupWithViewPager builds the tabs from the adapter, so icons can be set only after it,
    // which is why setupTabIcons comes next.
    tabLayout.setupWithViewPager(viewPager);
    setupTabIcons();
    // The pager opens on the TITLE_03 page, the dialer fragment.
    viewPager.setCurrentItem(TabType.TITLE_03.getIndex());
    // A second listener that only reports a screen name for each page position; the activity's own
    // onPageSelected handles state.
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

      public void onPageSelected(int position) {
        switch (position) {
          case 0:
            OCNApplication.trackScreen(MainActivity.this, "1-1 お気に入り", null);
            break;
          case 1:
            OCNApplication.trackScreen(MainActivity.this, "2-1 発信履歴", null);
            break;
          case 2:
            OCNApplication.trackScreen(MainActivity.this, "3-1 電話帳一覧表示", null);
            break;
          case 3:
            OCNApplication.trackScreen(MainActivity.this, "4-1 ダイヤル", null);
            break;
        }
      }

      public void onPageScrollStateChanged(int state) {
      }
    });
  }

  /**
   * Used as the per-result test in onRequestPermissionsResult.
   */
  private static boolean isGranted(int result) {
    return result == PackageManager.PERMISSION_GRANTED;
  }

  private void initializeScreen() {
    // Accounts and the own number are saved before the layout is inflated; neither needs views.
    syncAccounts();
    saveOwnPhoneNumber();
    setContentView(LayoutRes.activity_main);
    // Passes the main content view id to the base class's shared setup.
    BaseActivity.init(this, IdRes.main_content);
    tabLayout = ((TabLayout)findViewById(IdRes.tab_layout));
    toolbar = ((Toolbar)findViewById(IdRes.toolbar));
    // The toolbar becomes the action bar before the options menu is created, so menu items are
    // placed on it.
    setSupportActionBar(toolbar);

    // Runs asynchronously; any update dialog appears later, on top of the finished screen.
    checkForUpdate();

    // Needs tabLayout assigned above, because it attaches the pager to it and sets its icons.
    setupViewPager();

    displayGroup = AppUtils.getPrefs().getBoolean("DISPLAY_GROUP", false);
    setupBanner();
  }

  /**
   * Shows only the current page's menu list, then narrows the contacts page's group items. This
   * requires onCreateOptionsMenu to have filled menuItemGroups.
   */
  private void refreshMenuItems() {
    for (int position = 0; position < menuItemGroups.size(); position++) {
      boolean visible = (position == currentTab);
      ArrayList items = menuItemGroups.get(position);
      for (int i = 0; i < items.size(); i++) {
        ((MenuItem)items.get(i)).setVisible(visible);
      }
    }

    setGroupItemsVisible((currentTab == TabType.TITLE_02.getIndex()) && (displayGroup));
    // Group edit, delete and info need the contacts page, the group display on and a selected
    // group whose numeric id is above 0.
    setGroupActionsVisible((currentTab == TabType.TITLE_02.getIndex()) && (currentGroup != null) && (Integer.parseInt(currentGroup.getId()) > 0) && (displayGroup));
  }

  private void setupTabIcons() {
    tabLayout.getTabAt(0).setIcon(DrawableRes.tab_favorite);
    tabLayout.getTabAt(1).setIcon(DrawableRes.tab_history);
    tabLayout.getTabAt(2).setIcon(DrawableRes.tab_contacts);
    tabLayout.getTabAt(3).setIcon(DrawableRes.tab_dialer);
  }

  private void checkForUpdate() {
    new VersionCheckTask(this, new VersionCheckTask.Callback() {
      public void onResult(VersionInfo result) {
        if (result != null) {
          // Versions are compared as integers with dots removed: the built-in 1.1.5 becomes 115,
          // and a server version of 1.2.0 becomes 120, which is larger and shows the update
          // dialog.
          int newVer = Integer.valueOf(result.versionName.replaceAll("\\.", "")).intValue();
          if (newVer > Integer.valueOf("1.1.5".replaceAll("\\.", "")).intValue()) {
            VersionCheckTask.showUpdateDialog(MainActivity.this, result);
          }
        }
      }
    }).execute(new Void[0]);
  }

  public void confirmDeleteGroup()
  {
    // A group whose read-only flag is 1 is not offered for deletion; a toast names it instead.
    if (currentGroup.getReadOnly() == 1) {
      String message = getResources().getString(StringRes.group_delete_read_only, currentGroup.getTitle());
      Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
      return;
    }

    // Create an AlertDialog with title, message, positive and negative text labels
    new AlertDialog.Builder(this).setTitle(getResources().getString(StringRes.group_delete_title))
    .setMessage(getResources().getString(StringRes.group_delete_message, currentGroup.getTitle()))
    .setPositiveButton(getResources().getString(StringRes.button_ok), new DialogInterface.OnClickListener() {

      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Indeterminate and not cancelable, so the user waits until onPostExecute dismisses it.
        progressDialog = ProgressDialog.show(MainActivity.this, "", getResources().getString(StringRes.group_deleting), true, false);
        new AsyncTask<Void, Void, Void>() {
          @Override
          protected void onPreExecute() {
            super.onPreExecute();
          }

          @Override
          protected Void doInBackground(Void... params) {
            // currentGroup is read when the background work runs, not when the dialog opened. The
            // id is parsed as an int before it goes into the selection, so a non-numeric id throws
            // here.
            getContentResolver().delete(ContactsContract.Groups.CONTENT_URI, "_id=" + Integer.parseInt(MainActivity.this.currentGroup.getId()), null);
            return null;
          }

          @Override
          protected void onPostExecute(Void result) {
            progressDialog.dismiss();

            // onPostExecute already runs on the UI thread, so this block runs immediately; it
            // drops the group at currentGroupIndex from the list and resets the view.
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                groupListFragment.removeGroup(currentGroupIndex);
                groupListFragment.resetView();
              }
            });
            super.onPostExecute(result);
          };

          }.execute(new Void[0]);
      } })
        .setNegativeButton(getResources().getString(StringRes.button_cancel), new DialogInterface.OnClickListener() {

      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      } }).setCancelable(true).show();
  }

  public void syncAccounts() {
    SQLiteDatabase db = DatabaseManager.getInstance(this).getDatabase();
    Account[] accounts = AppUtils.getAccounts(this);
    // The default of -1 detects a missing preference; on first run it is stored as 1, meaning
    // select all.
    if (AppUtils.getPrefs().getInt("ACCOUNT_SELECT_ALL", -1) == -1) {
      AppUtils.getPrefs().edit().putInt("ACCOUNT_SELECT_ALL", 1).commit();
    }

    // Any stored value other than 1 gives a selection of 0 for every account saved below.
    int defaultSelection = AppUtils.getPrefs().getInt("ACCOUNT_SELECT_ALL", 0) == 1 ? 1 : 0;

    for (Account account : accounts) {
      // Each device account is written to the local account table with the same selection flag.
      AccountTable.saveAccount(db, account.name, account.type, defaultSelection);
    }
  }

  public void dismissSearch()
  {
    // Acts only after the menu exists and a search was opened; it collapses search by clicking the
    // toolbar's second child view.
    if ((optionsMenu != null) && (searchPending)) {
      toolbar.getChildAt(1).performClick();
      searchPending = false;
    }
  }

  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
  {
  }

  public void setSearchVisible(boolean visible)
  {
    if (optionsMenu != null) {
      MenuItem searchItem = optionsMenu.findItem(IdRes.action_search);
      SearchView searchView = (SearchView)MenuItemCompat.getActionView(searchItem);
      // Collapses an open search before hiding it, so the search is not left expanded behind an
      // invisible item.
      if ((searchPending) && (!visible)) {
        toolbar.getChildAt(1).performClick();
      }
      searchView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
      searchItem.setVisible(visible);
    }
  }

  public void setGroupItemsVisible(boolean visible) {
    // Positions refer to the contacts list built in onCreateOptionsMenu: 1 create, 2 edit, 3
    // delete, 4 info and 5 sort are toggled, and 6, the display item, is only retitled.
    menuItemGroups.get(TabType.TITLE_02.getIndex()).get(1).setVisible(visible);

    menuItemGroups.get(TabType.TITLE_02.getIndex()).get(2).setVisible(visible);
    menuItemGroups.get(TabType.TITLE_02.getIndex()).get(3).setVisible(visible);
    menuItemGroups.get(TabType.TITLE_02.getIndex()).get(4).setVisible(visible);
    menuItemGroups.get(TabType.TITLE_02.getIndex()).get(5).setVisible(visible);
    menuItemGroups.get(TabType.TITLE_02.getIndex()).get(6).setTitle(getResources().getString(visible ? StringRes.group_display_hide : StringRes.group_display_show));
  }

  public void onPageScrollStateChanged(int state)
  {
  }

  public void setGroupActionsVisible(boolean visible) {
    // The size check skips the call when the options menu has not been created yet.
    if ((menuItemGroups != null) && (menuItemGroups.size() > 0)) {
      menuItemGroups.get(TabType.TITLE_02.getIndex()).get(2).setVisible(visible);
      menuItemGroups.get(TabType.TITLE_02.getIndex()).get(3).setVisible(visible);
      menuItemGroups.get(TabType.TITLE_02.getIndex()).get(4).setVisible(visible);
    }
  }

  public void showCreateGroupDialog() {
    // Only the selected accounts are offered; the chosen one fills the account extras for the
    // create screen.
    ArrayList accounts = AppUtils.getSelectedAccounts(this);
    final Dialog dialog = new Dialog(this);
    // FEATURE_NO_TITLE must be requested before setContentView.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(LayoutRes.dialog_account_list);

    ListView listView = (ListView)dialog.findViewById(IdRes.account_list);

    AccountListAdapter adapter = new AccountListAdapter(this, LayoutRes.item_account, accounts);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long aid) {
        Intent intent = new Intent(MainActivity.this, GroupCreateActivity.class);
        intent.putExtra("EDIT_MODE", false);
        intent.putExtra("ACCOUNT_NAME", ((AccountEntry)accounts.get(position)).getName());
        intent.putExtra("ACCOUNT_TYPE", ((AccountEntry)accounts.get(position)).getType());
        // Request code 11 brings the result to onActivityResult, which reapplies the current
        // group.
        startActivityForResult(intent, 11);
        dialog.dismiss();
      }
    });
    dialog.findViewById(IdRes.button_close).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  public void onPageSelected(int position)
  {
    // The search item is shown only on the TITLE_02 page, and only once the group fragment has
    // refreshed, meaning menuUpdatable is true.
    selectedTab = TabType.fromIndex(position);

    if (menuUpdatable) {
      setSearchVisible(selectedTab == TabType.TITLE_02);
    }
    // Recorded for refreshMenuItems, which reads it the next time the menu is refreshed.
    currentTab = position;
    updateBanner();
  }

  /**
   * Requires currentGroup to be set; the info item is visible only after a group with an id above
   * 0 has been selected.
   */
  public void showGroupInfoDialog() {
    Dialog dialog = new Dialog(this);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(LayoutRes.dialog_group_info);

    TextView etGroupName = (TextView)dialog.findViewById(IdRes.group_name);
    TextView etAccountName = (TextView)dialog.findViewById(IdRes.account_name);
    TextView etAccountType = (TextView)dialog.findViewById(IdRes.account_type);

    etGroupName.setText(currentGroup.getTitle());
    etAccountName.setText(currentGroup.getAccountName());
    etAccountType.setText(currentGroup.getAccountType());

    dialog.findViewById(IdRes.button_close).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request codes: 11 group create, 12 group edit, 13 settings, 14 group sort. Anything but
    // RESULT_OK returns before the view is reset.
    if (requestCode == 11) {
      if (resultCode != RESULT_OK) {
        return;
      }

      groupListFragment.applyGroup(currentGroupIndex);
    } else if (requestCode == 12) {
      if (resultCode != RESULT_OK) {
        return;
      }

      groupListFragment.applyGroup(currentGroupIndex);
    } else if (requestCode == 13) {
      if (resultCode != RESULT_OK) {
        return;
      }

      // The settings screen can ask for the group list to reset; the index then returns to 0, the
      // first group.
      boolean updateGroupList = (data != null) && (data.getBooleanExtra("UpdateCurrentSelectedGroup", false));
      if (updateGroupList) {
        currentGroupIndex = 0;
      }
      groupListFragment.applyGroup(currentGroupIndex);
    } else if (requestCode == 14) {
      if (resultCode != RESULT_OK) {
        return;
      }

      // After sorting, the selected group's new position is read from the CURRENT_GROUP
      // preference, with 0 if it is absent.
      currentGroupIndex = AppUtils.getPrefs().getInt("CURRENT_GROUP", 0);
      groupListFragment.applyGroup(currentGroupIndex);
    } else if (requestCode == 15) {
      if (resultCode != RESULT_OK) {
        return;
      }
      groupListFragment.applyGroup(currentGroupIndex);
    } else {
      return;
    }

    // Reached only after a handled code with RESULT_OK; each of those branches ends here.
    groupListFragment.resetView();
  }

  protected void onCreate(Bundle savedInstanceState) {
    // Passes null rather than savedInstanceState, so the base class receives no saved state to
    // restore.
    super.onCreate(null);

    checkPermissions();
  }

  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(MenuRes.menu_main, menu);
    optionsMenu = menu;

    ArrayList favoriteItems = new ArrayList();

    favoriteItems.add(menu.findItem(IdRes.menu_favorite_edit));
    favoriteItems.add(menu.findItem(IdRes.menu_favorite_add));
    ArrayList historyItems = new ArrayList();
    historyItems.add(menu.findItem(IdRes.menu_history_edit));
    ArrayList contactItems = new ArrayList();
    contactItems.add(menu.findItem(IdRes.menu_contact_add));
    contactItems.add(menu.findItem(IdRes.menu_group_create));
    contactItems.add(menu.findItem(IdRes.menu_group_edit));
    contactItems.add(menu.findItem(IdRes.menu_group_delete));
    contactItems.add(menu.findItem(IdRes.menu_group_info));
    contactItems.add(menu.findItem(IdRes.menu_group_sort));
    contactItems.add(menu.findItem(IdRes.menu_group_display));
    ArrayList dialerItems = new ArrayList();
    dialerItems.add(menu.findItem(IdRes.menu_dialer));

    // Positions 0 to 3 match the tab order, so refreshMenuItems can compare a position with
    // currentTab.
    menuItemGroups.add(0, favoriteItems);
    menuItemGroups.add(1, historyItems);
    menuItemGroups.add(2, contactItems);
    menuItemGroups.add(3, dialerItems);

    MenuItem searchItem = menu.findItem(IdRes.action_search);
    // Search is wired only when the group fragment is already attached; otherwise it has no search
    // item yet.
    if ((groupListFragment != null) && (groupListFragment.isAdded())) {
      groupListFragment.setupSearch(searchItem);
    }
    return true;
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // The hardware menu key refreshes item visibility before the menu shows.
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      refreshMenuItems();
      // Returning true consumes the key, so the default menu handling does not run.
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  public boolean onOptionsItemSelected(MenuItem item)
  {
    // One intent object is shared by the branches that start activities from it.
    Intent intent = new Intent();

    if (item.getItemId() == IdRes.action_settings) {
      // Closes an open search before leaving for settings; request code 13 lets onActivityResult
      // reapply groups.
      if (searchPending) {
        dismissSearch();
      }
      OCNApplication.trackScreen(this, "5-1 設定", null);
      intent.setClass(this, ConfigurationActivity.class);
      startActivityForResult(intent, 13);
      return true;
    }if (item.getItemId() == IdRes.action_menu) {
      refreshMenuItems();
      return true;
    }if (item.getItemId() == IdRes.action_search) {
      // Only records that search was opened; the action view handles the search itself.
      searchPending = true;
      return true;
    }
    if (item.getItemId() == IdRes.menu_favorite_edit) {
      intent.putExtra("KEY_INTENT_FROM_ACTIVITY", IntentSource.MAIN.getValue());
      intent.setClass(this, FavoriteListEditActivity.class);
      startActivity(intent);
      return true;
    }if (item.getItemId() == IdRes.menu_favorite_add) {
      OCNApplication.logEvent("1-1 お気に入り", "お気に入り一覧", "Tap", "AddFavorite");
      intent.putExtra("KEY_INTENT_FROM_ACTIVITY", IntentSource.MAIN.getValue());
      intent.setClass(this, FavoriteListAddActivity.class);
      startActivity(intent);
      return true;
    }if (item.getItemId() == IdRes.menu_contact_add) {
      OCNApplication.trackScreen(this, "3-3 新しい連絡先を追加", null);
      startActivity(ContactIntents.createInsertContactIntent());
      return true;
    }if (item.getItemId() == IdRes.menu_history_edit) {
      OCNApplication.logEvent("2-1 発信履歴", "履歴一覧", "Tap", "Edit");
      ArrayList callHistories = callHistoryFragment.getCallHistories();
      // With no call history, nothing opens, but the tap still counts as handled.
      if ((callHistories == null) || (callHistories.size() == 0)) {
        return true;
      }
      intent.putExtra("KEY_INTENT_CALL_HISTORY_MODEL_LIST", callHistories);
      intent.setClass(this, CallHistoryListEditActivity.class);
      startActivity(intent);
      return true;
    }if (item.getItemId() == IdRes.menu_group_create) {
      OCNApplication.trackScreen(this, "グループ作成", null);
      showCreateGroupDialog();
      return true;
    }if (item.getItemId() == IdRes.menu_group_edit) {
      OCNApplication.trackScreen(this, "グループの編集", null);
      Intent gcIntent = new Intent(this, GroupCreateActivity.class);
      gcIntent.putExtra("EDIT_MODE", true);
      // The current group's fields prefill the editor, and request code 12 reapplies the group on
      // return.
      gcIntent.putExtra("GROUP_ID", currentGroup.getId());
      gcIntent.putExtra("GROUP_NAME", currentGroup.getTitle());
      gcIntent.putExtra("GROUP_COLOR", currentGroup.getColor());
      gcIntent.putExtra("IS_READ_ONLY", currentGroup.getReadOnly());
      gcIntent.putExtra("ACCOUNT_NAME", currentGroup.getAccountName());
      gcIntent.putExtra("ACCOUNT_TYPE", currentGroup.getAccountType());
      startActivityForResult(gcIntent, 12);
      return true;
    }if (item.getItemId() == IdRes.menu_group_delete) {
      confirmDeleteGroup();
    }

    else if (item.getItemId() == IdRes.menu_group_display) {
      // XOR with true flips the flag.
      displayGroup ^= true;
      if (displayGroup) {
        OCNApplication.trackScreen(this, "3-1 電話帳一覧表示（グループ）", null);
      }
      setGroupItemsVisible(displayGroup);
      if (!displayGroup) {
        // Turning the display off selects group 0 in the fragment.
        groupListFragment.selectGroup(0);
      }
      // The sidebar slides in or out over 200 milliseconds.
      groupListFragment.animateSidebar(displayGroup, 200L);
      return true;
    }if (item.getItemId() == IdRes.menu_group_info) {
      showGroupInfoDialog();
      return true;
    }if (item.getItemId() == IdRes.menu_group_sort) {
      if (groupListFragment.getGroups() != null) {
        OCNApplication.trackScreen(this, "グループの並び替え", null);
        Intent sortIntent = new Intent(this, GroupSortActivity.class);
        // Sends the id of the group at currentGroupIndex along with the full list, and request
        // code 14 reads the new position back.
        sortIntent.putExtra("CURRENT_GROUP", groupListFragment.getGroups().get(currentGroupIndex).getId());
        sortIntent.putParcelableArrayListExtra("PARAMS_GROUPS_LIST", groupListFragment.getGroups());
        startActivityForResult(sortIntent, 14);
      }
      return true;
    }if (item.getItemId() == IdRes.menu_dialer) {
      dialerFragment.addAccess();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  protected void onPause()
  {
    super.onPause();
    // Closes the menu so it is not left open while the activity is paused.
    if (optionsMenu != null)
      optionsMenu.close();
  }

  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    if (requestCode == 0) {
      // An empty result array, which a cancelled request returns, counts as denied and finishes
      // the activity with an alert.
      if ((grantResults.length) > 0 && Arrays.stream(grantResults).allMatch(MainActivity::isGranted))
      {
        initializeScreen();
      } else {
        AppUtils.showAlertAndFinish(this, getString(StringRes.permission_denied));
      }
      return;
    }

    // Only request code 0 is handled here; other codes go to the base class.
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  public void onResume()
  {
    super.onResume();
    updateBanner();
  }

  public void onStart() {
    super.onStart();
  }

  public ContactGroupFragment.ContactGroupListener groupListener = new ContactGroupFragment.ContactGroupListener()
  {
    // Hides search and blocks onPageSelected from showing it again until onRefresh.
    public void onReset() {
      menuUpdatable = false;
      setSearchVisible(false);
    }

    public void onRefresh() {
      // Search reappears only when the contacts page is the selected one.
      setSearchVisible(selectedTab == TabType.TITLE_02);
      menuUpdatable = true;
    }

    public void onGroupSelected(int index, GroupListAdapter.GroupInfo group) {
      currentGroup = group;
      currentGroupIndex = index;
      // Group edit, delete and info become visible only for ids above 0, and any open search is
      // collapsed.
      setGroupActionsVisible(Integer.parseInt(currentGroup.getId()) > 0);
      dismissSearch();
    }
  };
}
