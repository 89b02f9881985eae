/*
 * Robolectric tests for the settings screen and the screens it opens. openSettings starts
 * ConfigurationActivity and keeps its ListView, and row and tap then find rows by their
 * SettingItem in that list. Each test drives the list as a user would and checks three things: the
 * values saved in PrefsStore, the intents the screen starts, and the contact ids that
 * ContactDetailsLoader returns for the saved account choice. The qualifiers select Japanese text
 * and a tall screen, so that all eleven rows are laid out at the same time. This matters because
 * row can only return rows that the list has created as child views.
 */
package com.garrebex.ocndenwa;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.garrebex.ocndenwa.activity.ConfigurationActivity;
import com.garrebex.ocndenwa.activity.ContactFilterActivity;
import com.garrebex.ocndenwa.activity.CopyrightActivity;
import com.garrebex.ocndenwa.activity.HistoryHelpActivity;
import com.garrebex.ocndenwa.activity.TutorialActivity;
import com.garrebex.ocndenwa.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.common.PrefsStore;
import contacts.lookup.ContactDetailsLoader;
import model.SettingItem;
import res.IdRes;
import stubs.contacts.ContactsStubData;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The settings screen, the account filter and the settings' links. */
@Config(qualifiers = "ja-w360dp-h1000dp")
public class SettingsTest extends HostTest {
    /**
     * openSettings sets both fields, and row and tap read them, so every test opens the screen
     * before it looks up a row. Opening the screen again replaces both fields with the new
     * activity and its list.
     */
    private ConfigurationActivity settings;
    private ListView list;

    private void openSettings() {
        // setup() runs the activity through create, start and resume. Idling the main looper
        // afterwards runs any work posted during start-up, so the list is filled before rows are
        // looked up.
        settings = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
        idleMainLooper();
        list = settings.findViewById(IdRes.listView);
    }

    /**
     * The match uses identity (==) on the adapter item, which works because SettingItem values are
     * enum constants. An adapter position becomes a child index by subtracting the first visible
     * position: position 5 with first visible 0 is child 5. A row that is listed but off screen
     * gives null. A row that is not listed fails the test and names the item.
     */
    private View row(SettingItem item) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == item) {
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError(item + " not listed");
    }

    /** A finger tap on the row, as the list sees it; returns the screen it starts, or null. */
    private Intent tap(SettingItem item) {
        View row = row(item);
        // getTop is the row's offset inside the list, so the point is in the list's coordinates.
        // For example, a row at top 120 with height 80 is touched at y = 160, a quarter of the way
        // across.
        float x = row.getWidth() / 4f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A DOWN event and then an UP event 50 ms later at the same point is far shorter than a
        // long press. The list handles it as a tap on that row through its own click handling.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The list posts its click instead of running it during the UP event. Advancing the clock
        // by two seconds runs that click and anything the click posts in turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // getNextStartedActivity removes the intent it returns. Each tap therefore reports only
        // what it started itself, and null means it started nothing.
        return shadowOf(settings).getNextStartedActivity();
    }

    /** Toggles show their stored state and save changes; version and support rows. */
    @Test
    public void settingsList() {
        // Auto registration is stored as true before the screen opens. The intro key is left
        // unset, so its checked switch shows the default used for a missing value.
        new PrefsStore(app).putBoolean("IS_CONTACT_AUTO_REGISTRATION", true);
        openSettings();
        Switch autoRegistration = row(SettingItem.LIST_CONTACT_AUTO_REGISTRATION).findViewById(IdRes.settingSwitch);
        Switch callIntro = row(SettingItem.LIST_CALL_INTRO_MSG_SHOW).findViewById(IdRes.settingSwitch);
        assertTrue(autoRegistration.isChecked());
        assertTrue(callIntro.isChecked());

        autoRegistration.performClick();
        callIntro.performClick();
        // The reads pass true as their default, so they return false only if the click wrote
        // false, not merely if the key is absent.
        assertFalse(new PrefsStore(app).getBoolean("IS_CONTACT_AUTO_REGISTRATION", true));
        assertFalse(new PrefsStore(app).getBoolean("IS_SHOW_CALL_INTRO_MSG", true));

        // A new activity builds new switches, so the state checked here comes from storage and not
        // from the old views.
        openSettings();
        assertFalse(((Switch) row(SettingItem.LIST_CALL_INTRO_MSG_SHOW).findViewById(IdRes.settingSwitch)).isChecked());
        assertEquals("1.1.5", ((TextView) row(SettingItem.LIST_VERSION_INFO).findViewById(IdRes.versionText)).getText().toString());
        assertEquals("サポート情報", ((TextView) row(SettingItem.LIST_SUPPORT_INFO).findViewById(IdRes.settingTitle)).getText().toString());
    }

    /** The rows shown (removed ones stay out); headers and toggle rows open nothing. */
    @Test
    public void rowsOpenTheirTargetsOnly() {
        openSettings();
        List<SettingItem> shown = new ArrayList<>();
        // These are adapter items, not views, so rows below the screen would be counted as well.
        for (int i = 0; i < list.getCount(); i++) {
            shown.add((SettingItem) list.getItemAtPosition(i));
        }
        // This compares the exact order, so adding, removing or moving a row fails here.
        assertEquals(Arrays.asList(SettingItem.LIST_HEADER_CALL, SettingItem.LIST_CONTACT_AUTO_REGISTRATION,
                SettingItem.LIST_CALL_INTRO_MSG_SHOW, SettingItem.LIST_HEADER_CONTACTS, SettingItem.LIST_CONTACT_FILTER,
                SettingItem.LIST_HEADER_HELP, SettingItem.LIST_TUTORIAL, SettingItem.LIST_HISTORY_HELP,
                SettingItem.LIST_SUPPORT_INFO, SettingItem.LIST_HEADER_ABOUT, SettingItem.LIST_VERSION_INFO), shown);
        // A null result means the tap started no screen; headers and rows that hold a switch do
        // not navigate.
        assertNull(tap(SettingItem.LIST_HEADER_CALL));
        assertNull(tap(SettingItem.LIST_CONTACT_AUTO_REGISTRATION));
        assertNull(tap(SettingItem.LIST_CALL_INTRO_MSG_SHOW));
        assertNull(tap(SettingItem.LIST_HEADER_ABOUT));
    }

    /** Some accounts chosen; the contacts follow and the caller is told to reload. */
    @Test
    public void accountFilter() {
        // A second account of another type means the filter lists two accounts. The contact from
        // addContact is in the first row, as the next test shows.
        Account other = new Account("other@example.jp", "com.example");
        shadowOf(AccountManager.get(app)).addAccount(other);
        addContact("山田 太郎", "やまだ たろう", "090-1234-5678");
        long theirs = ContactsStubData.addContact(resolver, other.name, other.type, "佐藤 花子", "さとう はなこ", "03-1234-5678");
        openSettings();
        Intent open = tap(SettingItem.LIST_CONTACT_FILTER);
        assertEquals(ContactFilterActivity.class.getName(), open.getComponent().getClassName());

        // The intent that the tap returned starts the filter screen, and the same intent later
        // answers the settings screen.
        ContactFilterActivity filter = Robolectric.buildActivity(ContactFilterActivity.class, open).setup().get();
        ListView accounts = filter.findViewById(IdRes.filter_lvGroup);
        // populateItems makes the list create its row views, so getChildAt works without a full
        // layout pass.
        shadowOf(accounts).populateItems();
        assertTrue(((CheckBox) filter.findViewById(IdRes.filter_cbSelectAll)).isChecked());
        // The filter starts with every account chosen. Clicking one account's box from that state
        // leaves only that account chosen: here the second row, and the check below ties it to the
        // other account's contact.
        accounts.getChildAt(1).findViewById(IdRes.itemCheckBox).performClick();
        filter.findViewById(IdRes.filter_btSave).performClick();

        assertTrue(filter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // getSelection builds the query from the saved choice, and getContactIds runs it, so only
        // the contact in the chosen account is returned.
        assertArrayEquals(new String[] {String.valueOf(theirs)},
                ContactDetailsLoader.getContactIds(resolver, ContactDetailsLoader.getSelection(app)));
        // This passes the filter's RESULT_OK back to the settings screen. After that, going back
        // ends settings with RESULT_OK and the reload flag set to true.
        shadowOf(settings).receiveResult(open, Activity.RESULT_OK, null);
        settings.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("UpdateCurrentSelectedGroup", false));
    }

    /** The stored choice comes back; none is refused; "all" shows every contact. */
    @Test
    public void accountFilterNoneRefusedAllKept() {
        Account other = new Account("other@example.jp", "com.example");
        shadowOf(AccountManager.get(app)).addAccount(other);
        long mine = addContact("山田 太郎", "やまだ たろう", "090-1234-5678");
        long theirs = ContactsStubData.addContact(resolver, other.name, other.type, "佐藤 花子", "さとう はなこ", "03-1234-5678");
        ContactFilterActivity filter = Robolectric.buildActivity(ContactFilterActivity.class).setup().get();
        ListView accounts = filter.findViewById(IdRes.filter_lvGroup);
        shadowOf(accounts).populateItems();
        // Starting from "all", this click leaves only the first account chosen, and the save
        // stores that choice.
        accounts.getChildAt(0).findViewById(IdRes.itemCheckBox).performClick();
        filter.findViewById(IdRes.filter_btSave).performClick();

        // A new instance has to rebuild its checkboxes from the stored choice, not from the
        // earlier screen.
        filter = Robolectric.buildActivity(ContactFilterActivity.class).setup().get();
        accounts = filter.findViewById(IdRes.filter_lvGroup);
        shadowOf(accounts).populateItems();
        CheckBox all = filter.findViewById(IdRes.filter_cbSelectAll);
        assertFalse(all.isChecked());
        CheckBox first = accounts.getChildAt(0).findViewById(IdRes.itemCheckBox);
        assertTrue(first.isChecked());
        assertFalse(((CheckBox) accounts.getChildAt(1).findViewById(IdRes.itemCheckBox)).isChecked());

        // Unchecking the only chosen account leaves none. The save is refused: a toast is shown,
        // the screen stays open, and the stored choice still returns only this account's contact.
        first.performClick();
        filter.findViewById(IdRes.filter_btSave).performClick();
        assertFalse(filter.isFinishing());
        assertEquals(app.getString(res.StringRes.plist_error_msg_no_group_selected), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[] {String.valueOf(mine)},
                ContactDetailsLoader.getContactIds(resolver, ContactDetailsLoader.getSelection(app)));

        all.performClick();
        filter.findViewById(IdRes.filter_btSave).performClick();
        assertTrue(filter.isFinishing());
        String[] ids = ContactDetailsLoader.getContactIds(resolver, ContactDetailsLoader.getSelection(app));
        // Sorting removes any dependence on query order. The expected array lists the first
        // contact first, so the check relies on its id also sorting first as a string.
        Arrays.sort(ids);
        assertArrayEquals(new String[] {String.valueOf(mine), String.valueOf(theirs)}, ids);
    }

    /** Tutorial, history help, version/copyright (web view, policy in the browser), support. */
    @Test
    public void links() {
        openSettings();
        // Each tap takes its own intent off the queue, so the links can be checked one after
        // another on one screen.
        assertEquals(TutorialActivity.class.getName(), tap(SettingItem.LIST_TUTORIAL).getComponent().getClassName());
        Intent help = tap(SettingItem.LIST_HISTORY_HELP);
        assertEquals(HistoryHelpActivity.class.getName(), help.getComponent().getClassName());
        Intent support = tap(SettingItem.LIST_SUPPORT_INFO);
        // Support opens an outside app through a VIEW intent for the URL in resources; no screen
        // of this app is involved.
        assertEquals(Intent.ACTION_VIEW, support.getAction());
        assertEquals(app.getString(R.string.setting_support_url), support.getDataString());

        Activity helpScreen = Robolectric.buildActivity(HistoryHelpActivity.class, help).setup().get();
        assertTrue(((TextView) helpScreen.findViewById(IdRes.message)).getText().toString().startsWith(app.getString(R.string.app_name)));

        Intent version = tap(SettingItem.LIST_VERSION_INFO);
        Activity copyright = Robolectric.buildActivity(CopyrightActivity.class, version).setup().get();
        assertEquals("Ver 1.1.5", ((TextView) copyright.findViewById(IdRes.version)).getText().toString());
        copyright.findViewById(IdRes.copyrightnoticelayout).performClick();
        Intent page = shadowOf(copyright).getNextStartedActivity();
        Activity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals("file:///android_asset/htmls/copyrightnotice.html",
                shadowOf((WebView) web.findViewById(IdRes.webViewPage)).getLastLoadedUrl());
        assertEquals(app.getString(R.string.title_copyright_notices), ((TextView) web.findViewById(IdRes.titleView)).getText().toString());
        copyright.findViewById(IdRes.applicationlayout).performClick();
        Intent policy = shadowOf(copyright).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(app.getString(R.string.applicationprivacy_policy_url), policy.getDataString());
    }
}
