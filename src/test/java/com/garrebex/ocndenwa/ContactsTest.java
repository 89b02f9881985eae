/*
 * Drives MainActivity's contacts tab under Robolectric against stub contacts data. It checks how
 * the list sorts names into sections, how search and the account and group filters narrow it, and
 * what the group panel shows and keeps across a restart. The shared setup runs first and makes
 * AsyncTask work run inline. Each test then seeds contacts through the inherited helpers before
 * start() builds the activity, because the list is loaded when the tab opens. start(), menu(),
 * choose() and search() each idle the main looper afterwards, so the assertions read views that
 * have already been refreshed.
 */
package com.garrebex.ocndenwa;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.garrebex.ocndenwa.activity.ContactDetailsActivity;
import com.garrebex.ocndenwa.activity.MainActivity;
import com.garrebex.ocndenwa.widget.quickscroll.QuickScroll;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import app.calldb.AccountTable;
import app.calldb.DatabaseManager;
import app.calldb.GroupColorTable;
import app.contacts.ContactListAdapter;
import res.IdRes;
import stubs.contacts.ContactsStubData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** MainActivity's contacts tab (list, search, group panel) and the rules beneath. */
public class ContactsTest extends HostTest {

    @Before
    public void runTasksInline() {
        // The executor is swapped before any activity exists, so every AsyncTask the activity
        // later starts runs to completion on the test thread instead of waiting on a background
        // pool.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        pastFirstStart();
    }

    /** Kana rows, digits, letters, others with headers, own number on top; a tap opens the details; changes show. */
    @Test
    public void contactsTabListsSortedContacts() {
        // The line number is set on the shadow TelephonyManager before the activity starts; the
        // header row is expected to show it grouped with spaces, as 090 1111 2222.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("09011112222");
        addContact("山田 太郎", "やまだ たろう", "090-1234-5678");
        // Contacts given an empty reading are sectioned by their name: a Latin initial gives its
        // letter, a leading digit gives that digit, and a kanji name with no reading falls under
        // #.
        addContact("Alice", "", "+81 80 1111 2222");
        addContact("田中", "", "0120-2");
        addContact("7イレブン", "", "0120-1");
        // Only this id is kept, because the tap below is expected to open this contact's details.
        long sato = addContact("佐藤 花子", "さとう はなこ", "03-1234-5678");
        MainActivity activity = start().get();
        ListView list = activity.findViewById(IdRes.contactListView);
        // Child 0 is the list's header row, read as bracketed texts: the own-number label, the
        // formatted number, then the section title.
        assertEquals("[自分の番号][090 1111 2222][連絡先]", texts(list.getChildAt(0)));
        // Expected order is kana sections first in kana-row order, then digits, then Latin
        // letters, then # for the rest; each row pairs its section letter with the name.
        assertEquals(Arrays.asList("[さ][佐藤 花子]", "[や][山田 太郎]", "[7][7イレブン]", "[A][Alice]", "[#][田中]"),
                contactRows(activity));

        // Child 1 is the first contact row after the header, the さ row, so the started intent must
        // carry that contact's id.
        list.getChildAt(1).findViewById(IdRes.click_area).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The id travels as an int extra under KEY_INTENT_CONTACT_ID and is read back with -1 as
        // the default when it is absent.
        assertEquals(sato, details.getIntExtra("KEY_INTENT_CONTACT_ID", -1));

        // Adding a contact after start checks that the list follows provider changes without a
        // restart.
        addContact("伊藤", "いとう");
        // Idling one second of fake time lets any delayed refresh run; the new あ row then sorts
        // ahead of さ.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[あ][伊藤]", contactRows(activity).get(0));
    }

    /** Each kana row is one section, voiced and half-width kana included, and sorted by row. */
    @Test
    public void kanaReadingsGoToTheirRows() {
        // The readings cover every kana row, plus a voiced katakana, half-width katakana with a
        // handakuten, a full-width digit and full-width lower-case Latin letters; each reading
        // doubles as the name.
        for (String reading : new String[] {"をかし", "ﾊﾟﾝ", "りく", "ゆき", "まき", "なな", "ちば", "さと", "ガッツ", "あい", "３号", "ｂｅｎ"}) {
            addContact(reading, reading);
        }
        List<String> rows = contactRows(start().get());
        // Each reading lands in the row of its base kana: ガ under か, ﾊﾟ under は, を under わ.
        // Full-width ３ and ｂ fold into the half-width headers 3 and B, and the letter header is
        // upper-case.
        assertEquals(Arrays.asList("[あ][あい]", "[か][ガッツ]", "[さ][さと]", "[た][ちば]", "[な][なな]", "[は][ﾊﾟﾝ]",
                "[ま][まき]", "[や][ゆき]", "[ら][りく]", "[わ][をかし]", "[3][３号]", "[B][ｂｅｎ]"), rows);
    }

    /** The fast-scroll bar shows the section letter of the row at the touched height. */
    @Test
    public void fastScrollShowsSectionText() {
        addContact("佐藤", "さとう");
        addContact("山田", "やまだ");
        addContact("Bob", "");
        MainActivity activity = start().get();
        // touch() is inherited and is expected to return the indicator text the bar shows for a
        // touch at the given y.
        QuickScroll bar = activity.findViewById(IdRes.quickscroll);
        // y = 0 maps to the first section, さ, which sorts before や. The last pixel row, height -
        // 1, maps to the last section, B.
        assertEquals("さ", touch(bar, 0));
        assertEquals("B", touch(bar, bar.getHeight() - 1));
    }

    /** Contacts of an account left out by the account filter are not listed. */
    @Test
    public void unselectedAccountIsHidden() {
        Account other = new Account("other@example.jp", "com.example");
        // Added to the shadow AccountManager so that the device lists a second account.
        shadowOf(AccountManager.get(app)).addAccount(other);
        // With ACCOUNT_SELECT_ALL stored as 0, the per-account flags saved below are expected to
        // decide which contacts show.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("ACCOUNT_SELECT_ALL", 0).commit();
        SQLiteDatabase db = DatabaseManager.getInstance(app).getDatabase();
        // The last argument is the selection flag: 1 keeps the test account's contacts, 0 hides
        // the other account's.
        AccountTable.saveAccount(db, ACCOUNT.name, ACCOUNT.type, 1);
        AccountTable.saveAccount(db, other.name, other.type, 0);
        addContact("佐藤", "さとう");
        // This contact is stored in the stub provider under the other account, so it must be left
        // out of the list.
        ContactsStubData.addContact(resolver, other.name, other.type, "山田", "やまだ");
        assertEquals(Arrays.asList("[さ][佐藤]"), contactRows(start().get()));
    }

    /** The search finds contacts by name, reading, e-mail, nickname and address; closing it (also mid-search) shows all again. */
    @Test
    public void searchFindsByEveryField() {
        long yamada = addContact("山田 太郎", "やまだ たろう");
        long sato = addContact("佐藤 花子", "さとう はなこ");
        long suzuki = addContact("鈴木", "すずき");
        // Each extra data row gives one contact a field that is searchable only this way: an
        // e-mail, a nickname or a formatted postal address.
        ContactsStubData.addData(resolver, sato, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, "hanako@example.jp");
        ContactsStubData.addData(resolver, suzuki, Nickname.CONTENT_ITEM_TYPE, Nickname.NAME, "すーさん");
        ContactsStubData.addData(resolver, yamada, StructuredPostal.CONTENT_ITEM_TYPE,
                StructuredPostal.FORMATTED_ADDRESS, "東京都港区1-2-3");
        MainActivity activity = start().get();
        MenuItem item = ((Toolbar) activity.findViewById(IdRes.toolbar)).getMenu().findItem(IdRes.action_search);
        // The search item must be visible on this tab before it can be expanded into the
        // SearchView that search() types into.
        assertTrue(item.isVisible());
        item.expandActionView();
        // Each pair is a query and the only name it should find. The upper-case e-mail fragment
        // checks that matching ignores case, and the kana query finds a contact whose name is in
        // kanji.
        String[][] cases = {{"太郎", "山田 太郎"}, {"すずき", "鈴木"}, {"HANAKO@", "佐藤 花子"}, {"すーさん", "鈴木"}, {"港区", "山田 太郎"}};
        for (String[] c : cases) {
            search(item, c[0]);
            // The query is passed as the assertion message, so a failure names the case that
            // failed.
            assertEquals(c[0], Arrays.asList("[" + c[1] + "]"), contactRows(activity));
        }
        // A query that matches nothing leaves no rows, and the empty view shows the no-contacts
        // text.
        search(item, "該当なし");
        assertEquals(0, contactRows(activity).size());
        assertEquals("該当する連絡先はありません", ((TextView) activity.findViewById(android.R.id.empty)).getText().toString());
        item.collapseActionView();
        idleMainLooper();
        assertEquals(3, contactRows(activity).size());

        ListView list = activity.findViewById(IdRes.contactListView);
        // The ListView wraps the adapter in a HeaderViewListAdapter because of the header row, so
        // it is unwrapped to call filter() directly.
        ContactListAdapter adapter = (ContactListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Filtering and then clearing before the looper idles checks that a search abandoned
        // mid-way still ends with the full list rather than the stale filtered result.
        adapter.filter("山田");
        adapter.filter("");
        idleMainLooper();
        assertEquals(3, contactRows(activity).size());
    }

    /** With a group chosen, only its members are searched. */
    @Test
    public void searchStaysInChosenGroup() {
        // Only one contact joins the group, but both have e-mails containing the query, so a
        // single result proves the group limits the search.
        long family = ContactsStubData.addGroup(resolver, ACCOUNT.name, ACCOUNT.type, "家族");
        long sato = addContact("佐藤", "さとう");
        long suzuki = addContact("鈴木", "すずき");
        ContactsStubData.addData(resolver, sato, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, "sato@example.jp");
        ContactsStubData.addData(resolver, suzuki, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, "suzuki@example.jp");
        ContactsStubData.addToGroup(resolver, sato, family);
        MainActivity activity = start().get();
        // Opens the group panel. choose(activity, 2) then picks the first real group, after the
        // all-contacts and ungrouped rows.
        menu(activity, IdRes.menu_group_display);
        choose(activity, 2);
        MenuItem item = ((Toolbar) activity.findViewById(IdRes.toolbar)).getMenu().findItem(IdRes.action_search);
        item.expandActionView();
        search(item, "example");
        assertEquals(Arrays.asList("[佐藤]"), contactRows(activity));
    }

    /**
     * The panel shows the groups with counts and colours (also of an account of the same type that the device
     * does not list); a choice filters; choice and panel survive a restart.
     */
    @Test
    public void groupPanelFiltersAndIsKept() {
        long family = ContactsStubData.addGroup(resolver, ACCOUNT.name, ACCOUNT.type, "家族");
        ContactsStubData.addGroup(resolver, ACCOUNT.name, ACCOUNT.type, "仕事");
        // This group's account name is not in the shadow AccountManager, but it shares the test
        // account's type and is still expected in the panel.
        ContactsStubData.addGroup(resolver, "old@example.jp", ACCOUNT.type, "旧");
        // The colour is keyed by the group id cast to int; the panel should draw "#ff0000" as the
        // opaque colour 0xffff0000.
        GroupColorTable.saveColor(DatabaseManager.getInstance(app).getDatabase(), (int) family, "#ff0000");
        long yamada = addContact("山田", "やまだ");
        addContact("鈴木", "すずき");
        ContactsStubData.addToGroup(resolver, yamada, family);
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        ListView groups = activity.findViewById(IdRes.groupList);
        View panel = activity.findViewById(IdRes.groupPanel);
        // Closed, the panel's left margin is 0; after the menu toggles it, the margin equals the
        // group list width.
        assertEquals(0, ((ViewGroup.MarginLayoutParams) panel.getLayoutParams()).leftMargin);
        menu(activity, IdRes.menu_group_display);
        int width = activity.getResources().getDimensionPixelSize(res.DimenRes.group_list_width);
        assertEquals(width, ((ViewGroup.MarginLayoutParams) panel.getLayoutParams()).leftMargin);
        // Counts are: all contacts 2, ungrouped 1 (the contact outside every group), the coloured
        // group 1, and 0 for the two empty groups.
        assertEquals(Arrays.asList("[すべての連絡先][(2)]", "[グループ未設定][(1)]", "[家族][(1)]", "[仕事][(0)]", "[旧][(0)]"), rows(groups));
        // Child 2 is the coloured group's row, whose colour bar background is a ColorDrawable.
        assertEquals(0xffff0000, ((ColorDrawable) groups.getChildAt(2).findViewById(IdRes.color_bar).getBackground()).getColor());

        choose(activity, 2);
        // With a group chosen, the header row shows the group name before the section title.
        assertEquals("[家族][連絡先]", texts(((ListView) activity.findViewById(IdRes.contactListView)).getChildAt(0)));
        assertEquals(Arrays.asList("[や][山田]"), contactRows(activity));
        // Position 1 is the ungrouped row, which leaves only the contact that belongs to no group.
        choose(activity, 1);
        assertEquals(Arrays.asList("[さ][鈴木]"), contactRows(activity));

        // A full teardown and a fresh activity check that both the chosen group and the open panel
        // are stored, not just held in memory.
        controller.pause().stop().destroy();
        activity = start().get();
        panel = activity.findViewById(IdRes.groupPanel);
        assertEquals(width, ((ViewGroup.MarginLayoutParams) panel.getLayoutParams()).leftMargin);
        assertEquals(Arrays.asList("[さ][鈴木]"), contactRows(activity));
        // Toggling the panel shut also brings back every contact, so closing the panel clears the
        // group filter.
        menu(activity, IdRes.menu_group_display);
        assertEquals(0, ((ViewGroup.MarginLayoutParams) panel.getLayoutParams()).leftMargin);
        assertEquals(2, contactRows(activity).size());
    }

    /** A contact's "#"-joined groups put it in each of them, matched as whole ids (group 1 is not 11). */
    @Test
    public void contactInSeveralGroups() {
        // Eleven groups give ids whose decimal forms share a prefix (for example 1 and 11), which
        // a plain substring match on the #-joined list would confuse.
        long[] ids = new long[11];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ContactsStubData.addGroup(resolver, ACCOUNT.name, ACCOUNT.type, "G" + (i + 1));
        }
        long sato = addContact("佐藤", "さとう");
        long suzuki = addContact("鈴木", "すずき");
        ContactsStubData.addToGroup(resolver, sato, ids[0]);
        ContactsStubData.addToGroup(resolver, sato, ids[1]);
        ContactsStubData.addToGroup(resolver, suzuki, ids[10]);
        MainActivity activity = start().get();
        menu(activity, IdRes.menu_group_display);
        List<String> counts = rows((ListView) activity.findViewById(IdRes.groupList));
        // Panel positions are offset by two for the all-contacts and ungrouped rows, so G1 sits at
        // 2, G2 at 3 and G11 at 12.
        assertEquals(Arrays.asList("[G1][(1)]", "[G2][(1)]", "[G11][(1)]"),
                Arrays.asList(counts.get(2), counts.get(3), counts.get(12)));
        for (int position : new int[] {2, 3}) {
            choose(activity, position);
            assertEquals(Arrays.asList("[さ][佐藤]"), contactRows(activity));
        }
        // Choosing G11 must list only the contact in it, not the one in G1.
        choose(activity, 12);
        assertEquals(Arrays.asList("[さ][鈴木]"), contactRows(activity));
    }

    private ActivityController<MainActivity> start() {
        // Builds and sets up MainActivity and idles so the initial loads post their results. It
        // then moves the ViewPager to page 2, the contacts tab, and idles again so that tab's list
        // is filled before returning.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleMainLooper();
        ((ViewPager) controller.get().findViewById(IdRes.view_pager)).setCurrentItem(2);
        idleMainLooper();
        return controller;
    }

    private static void menu(MainActivity activity, int id) {
        // Calls the options handler directly with the toolbar's menu item, then advances 500 ms of
        // fake time so any work the handler posts with a delay up to that long has run.
        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(IdRes.toolbar)).getMenu().findItem(id));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Taps the group panel's row. */
    private static void choose(MainActivity activity, int position) {
        ListView groups = activity.findViewById(IdRes.groupList);
        // getView is called with no convertView to get a row for the click, because the panel's
        // rows need not be attached; the position also serves as the id.
        groups.performItemClick(groups.getAdapter().getView(position, null, groups), position, position);
        idleMainLooper();
    }

    /** Types the text into the search box and waits out the typing delay. */
    private static void search(MenuItem item, String text) {
        ((SearchView) item.getActionView()).setQuery(text, false);
        // One second of fake time covers the search box's typing delay; the extra idle runs
        // whatever the delayed filter then posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleMainLooper();
    }

    /** The contact list's rows (header row left out) as their visible texts. */
    private static List<String> contactRows(MainActivity activity) {
        ListView list = activity.findViewById(IdRes.contactListView);
        // rows() is inherited and gives each child's bracketed texts; the header rows are cut off
        // the front so that index 0 is the first contact.
        List<String> rows = rows(list);
        return rows.subList(list.getHeaderViewsCount(), rows.size());
    }

}
