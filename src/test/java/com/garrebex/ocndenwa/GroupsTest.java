/*
 * Drives group management from the contacts tab of MainActivity under Robolectric and checks each
 * change in the contacts provider, GroupColorTable and GroupPriorityTable. startMain builds
 * MainActivity into the shared main field, which menu, choose and groupList then act on. The group
 * panel lists two fixed rows first, so choose(2) picks the first stored group. Child screens are
 * built by start from the intents that main or a form recorded, and their results are handed back
 * by hand through receiveResult, because nothing delivers them between separately built
 * activities. pickColour and pickMember do that round trip for the colour grid and the member
 * picker; title and members read the provider directly.
 */
package com.garrebex.ocndenwa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Parcel;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.garrebex.ocndenwa.activity.GroupAddMemberAcitivity;
import com.garrebex.ocndenwa.activity.GroupColorSelectAcitvity;
import com.garrebex.ocndenwa.activity.GroupCreateActivity;
import com.garrebex.ocndenwa.activity.GroupSortActivity;
import com.garrebex.ocndenwa.activity.MainActivity;
import com.garrebex.ocndenwa.widget.quickscroll.QuickScroll;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.calldb.DatabaseManager;
import app.calldb.GroupColorTable;
import app.calldb.GroupPriorityTable;
import app.contacts.ContactPickerAdapter;
import app.contacts.GroupListAdapter;
import res.IdRes;
import stubs.contacts.ContactsStubData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** Groups from MainActivity's contacts tab - create, edit, delete and info, sort. */
public class GroupsTest extends HostTest {

    /**
     * Set by startMain; menu, groupList and choose throw a NullPointerException if a test calls
     * them before it.
     */
    private MainActivity main;

    @Before
    public void runTasksInline() {
        // Runs before every test, so AsyncTasks started by any screen finish inline before the
        // next step reads the views.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        pastFirstStart();
    }

    /** Account, name, colour and members (picked after a search) are saved; an empty name is refused. */
    @Test
    public void createGroup() {
        addContact("山田", "やまだ");
        long sato = addContact("佐藤", "さとう");
        startMain();
        menu(IdRes.menu_group_create);
        ListView accountList = ShadowDialog.getLatestDialog().findViewById(IdRes.account_list);
        // The account dialog lists each account as name then type; tapping its first row starts
        // the create form.
        assertEquals(Arrays.asList("[" + ACCOUNT.name + "][" + ACCOUNT.type + "]"), rows(accountList));
        // getView with a null convert view builds a fresh row to hand to performItemClick.
        accountList.performItemClick(accountList.getAdapter().getView(0, null, accountList), 0, 0);
        Intent create = shadowOf(main).getNextStartedActivity();
        GroupCreateActivity form = start(GroupCreateActivity.class, create);

        // An empty name is refused with a toast, and the form stays open.
        form.findViewById(IdRes.doneButton).performClick();
        assertEquals("グループ名を入力してください", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        ((EditText) form.findViewById(IdRes.groupNameEdit)).setText("家族");
        // Cell 2 ends up as gridColor3, as the colour check below shows: cells count from 0,
        // colour names from 1.
        pickColour(form, 2);
        // The search narrows the picker to one row, and that row is the one ticked.
        assertEquals(Arrays.asList("[佐藤]"), pickMember(form, "さとう"));
        assertEquals(Arrays.asList("[佐藤][削除]"), rows((ListView) form.findViewById(IdRes.memberList)));
        form.findViewById(IdRes.doneButton).performClick();
        idleMainLooper();

        // The form sets RESULT_OK; main only refreshes its panel once that result is passed to it
        // by hand.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(main).receiveResult(create, Activity.RESULT_OK, null);
        idleMainLooper();
        // Index 2 is the first row after the two fixed rows, and "(1)" is the group's member
        // count.
        assertEquals("[家族][(1)]", rows(groupList()).get(2));
        GroupListAdapter.GroupInfo group = (GroupListAdapter.GroupInfo) groupList().getAdapter().getItem(2);
        assertEquals(ACCOUNT.name, group.getAccountName());
        // Only the picked contact is a member; the other contact was added but never picked.
        assertEquals(Arrays.asList(sato), members(Long.parseLong(group.getId())));
        assertEquals(app.getString(R.color.gridColor3), GroupColorTable.getColor(db(), group.getId()));
    }

    /** The edit screen renames, recolours, removes and adds members. */
    @Test
    public void editGroup() {
        // The group and its one member are written straight into the provider, so the edit form
        // starts with stored data.
        long family = ContactsStubData.addGroup(resolver, ACCOUNT.name, ACCOUNT.type, "家族");
        long yamada = addContact("山田", "やまだ");
        long sato = addContact("佐藤", "さとう");
        ContactsStubData.addToGroup(resolver, yamada, family);
        startMain();
        // Selecting the group first makes the edit menu open the form for that group.
        choose(2);
        Intent edit = menu(IdRes.menu_group_edit);
        GroupCreateActivity form = start(GroupCreateActivity.class, edit);
        EditText name = form.findViewById(IdRes.groupNameEdit);
        ListView members = form.findViewById(IdRes.memberList);
        assertEquals("家族", name.getText().toString());
        assertEquals(Arrays.asList("[山田][削除]"), rows(members));

        name.setText("親戚");
        pickColour(form, 0);
        // Removes the only existing member before picking a new one.
        members.getChildAt(0).findViewById(IdRes.remove_button).performClick();
        // Without a search the picker rows carry a section letter, and both contacts are offered
        // because the removed one is no longer a member; the first row is ticked.
        assertEquals(Arrays.asList("[さ][佐藤]", "[や][山田]"), pickMember(form, null));
        form.findViewById(IdRes.doneButton).performClick();
        idleMainLooper();

        // Done writes the name and membership to the provider, and the colour to GroupColorTable,
        // before main is told.
        assertEquals("親戚", title(family));
        assertEquals(Arrays.asList(sato), members(family));
        assertEquals(app.getString(R.color.gridColor1), GroupColorTable.getColor(db(), String.valueOf(family)));
        // The form's own result code is passed on rather than a fixed RESULT_OK, so the panel
        // refresh follows whatever the form set.
        shadowOf(main).receiveResult(edit, shadowOf(form).getResultCode(), null);
        idleMainLooper();
        assertEquals("[親戚][(1)]", rows(groupList()).get(2));
    }

    /**
     * The member picker has no header row: its fast scroll shows the letter of the row scrolled to, the
     * last one included. A search cleared before it finishes adds nothing to the full list.
     */
    @Test
    public void pickerFastScrollShowsRowLetter() {
        ContactsStubData.addGroup(resolver, ACCOUNT.name, ACCOUNT.type, "家族");
        addContact("佐藤", "さとう");
        // Contacts with an empty reading and names that are not kana are indexed under "#", which
        // therefore holds the last rows.
        addContact("Bob", "");
        addContact("☆", "");
        startMain();
        choose(2);
        GroupCreateActivity form = start(GroupCreateActivity.class, menu(IdRes.menu_group_edit));
        GroupAddMemberAcitivity picker = start(GroupAddMemberAcitivity.class, click(form, IdRes.addMemberButton));
        QuickScroll bar = picker.findViewById(IdRes.quickScroll);
        // The top of the bar shows the first row's letter; the bottom pixel row (height - 1) shows
        // the last row's "#".
        assertEquals("さ", touch(bar, 0));
        assertEquals("#", touch(bar, bar.getHeight() - 1));

        ContactPickerAdapter adapter = (ContactPickerAdapter) ((ListView) picker.findViewById(IdRes.memberList)).getAdapter();
        // A search is started and cleared before the looper runs; after idling, the full list of
        // three rows remains, so the late search result neither added rows nor replaced the list.
        adapter.filter("さとう");
        adapter.filter("");
        idleMainLooper();
        assertEquals(3, adapter.getCount());
    }

    /** A read-only group keeps its name when edited and cannot be deleted. */
    @Test
    public void readOnlyGroupIsLocked() {
        long system = ContactsStubData.addGroup(resolver, ACCOUNT.name, ACCOUNT.type, "マイコンタクト");
        ContentValues readOnly = new ContentValues();
        readOnly.put(Groups.GROUP_IS_READ_ONLY, 1);
        // Marks the stored group read-only through a provider update before any screen loads it.
        resolver.update(ContentUris.withAppendedId(Groups.CONTENT_URI, system), readOnly, null, null);
        startMain();
        choose(2);
        Intent edit = menu(IdRes.menu_group_edit);
        GroupCreateActivity form = start(GroupCreateActivity.class, edit);
        EditText name = form.findViewById(IdRes.groupNameEdit);
        // The name field cannot take focus, but setText still changes its text; the save must keep
        // the stored title anyway.
        assertFalse(name.isFocusable());
        name.setText("別名");
        form.findViewById(IdRes.doneButton).performClick();
        idleMainLooper();
        assertEquals("マイコンタクト", title(system));

        // Delete is refused with a toast naming the group, and the provider keeps the row.
        menu(IdRes.menu_group_delete);
        assertEquals("グループ「マイコンタクト」は削除できません", ShadowToast.getTextOfLatestToast());
        assertEquals("マイコンタクト", title(system));
    }

    /** The info dialog shows name and account; delete asks, then the group leaves the provider and the panel. */
    @Test
    public void groupInfoAndDelete() {
        ContactsStubData.addGroup(resolver, ACCOUNT.name, ACCOUNT.type, "家族");
        long work = ContactsStubData.addGroup(resolver, ACCOUNT.name, ACCOUNT.type, "仕事");
        startMain();
        // Position 3 is the second stored group, because the two fixed rows come first.
        choose(3);
        menu(IdRes.menu_group_info);
        Dialog info = ShadowDialog.getLatestDialog();
        // The dialog's visible strings are read in order: heading, name label and value, account
        // name label and value, account type label and value, close button.
        assertEquals("[グループ情報][グループ名][仕事][アカウント名][" + ACCOUNT.name + "][アカウントの種類]["
                + ACCOUNT.type + "][閉じる]", texts(info.getWindow().getDecorView()));
        info.findViewById(IdRes.button_close).performClick();
        assertFalse(info.isShowing());

        menu(IdRes.menu_group_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("グループ「仕事」を削除しますか？", shadowOf(confirm).getMessage().toString());
        // After confirming, two seconds of looper time let delayed work posted by the delete run
        // before the provider and the panel are checked.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // title returns null once the group's row is gone from the provider.
        assertEquals(null, title(work));
        assertEquals(Arrays.asList("[すべての連絡先][(0)]", "[グループ未設定][(0)]", "[家族][(0)]"), rows(groupList()));
    }

    /** Dragging a group and saving stores the order; the panel follows and keeps the chosen group. */
    @Test
    public void sortGroups() {
        long family = ContactsStubData.addGroup(resolver, ACCOUNT.name, ACCOUNT.type, "家族");
        ContactsStubData.addGroup(resolver, ACCOUNT.name, ACCOUNT.type, "仕事");
        ContactsStubData.addGroup(resolver, ACCOUNT.name, ACCOUNT.type, "趣味");
        startMain();
        choose(2);
        Intent sort = menu(IdRes.menu_group_sort);
        GroupSortActivity sorter = start(GroupSortActivity.class, sort);
        ListView list = sorter.findViewById(IdRes.dragListView);
        // The sort list shows each group as its name then its account name; this is the shared
        // tail of each row.
        String account = "][" + ACCOUNT.name + "]";
        assertEquals(Arrays.asList("[家族" + account, "[仕事" + account, "[趣味" + account), rows(list));
        // Drags the first group to position 2, so the other two move up one place.
        drag(list, 0, 2, true);
        assertEquals(Arrays.asList("[仕事" + account, "[趣味" + account, "[家族" + account), rows(list));
        sorter.findViewById(IdRes.buttonConfirm).performClick();
        idleMainLooper();

        assertEquals(Activity.RESULT_OK, shadowOf(sorter).getResultCode());
        // The stored priority is the group's new zero-based position: it was dragged from 0 to 2.
        assertEquals(2, GroupPriorityTable.getPriority(db(), String.valueOf(family)));
        shadowOf(main).receiveResult(sort, Activity.RESULT_OK, null);
        idleMainLooper();
        assertEquals(Arrays.asList("[すべての連絡先][(0)]", "[グループ未設定][(0)]", "[仕事][(0)]", "[趣味][(0)]", "[家族][(0)]"),
                rows(groupList()));
        // Position 4 now holds the moved group, and it stays selected even though its row moved
        // from 2.
        GroupListAdapter.GroupInfo chosen = (GroupListAdapter.GroupInfo) groupList().getAdapter().getItem(4);
        assertEquals("家族", chosen.getTitle());
        assertTrue(chosen.isSelected());
    }

    /** MainActivity on the contacts tab, group panel shown. */
    private void startMain() {
        // setup runs create, start and resume; idling lets posted work finish before the pager
        // moves.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleMainLooper();
        ((ViewPager) main.findViewById(IdRes.view_pager)).setCurrentItem(2);
        idleMainLooper();
        // Opens the group panel that groupList reads.
        menu(IdRes.menu_group_display);
    }

    /** Starts the activity with the intent parcelled, as the system delivers it. */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Writing the intent to a parcel and reading it back gives the activity a copy, as a
        // system-delivered one would be; extras that cannot be parcelled fail here.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start; without it, reading would begin at the end of the written data.
        parcel.setDataPosition(0);
        T activity = Robolectric.buildActivity(type, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        // The copy is already built, so recycling the parcel leaves the intent intact.
        parcel.recycle();
        idleMainLooper();
        return activity;
    }

    /** Chooses the menu item; returns the activity it started, if any. */
    private Intent menu(int id) {
        // The toolbar's own menu item is passed straight to onOptionsItemSelected instead of being
        // clicked.
        main.onOptionsItemSelected(((Toolbar) main.findViewById(IdRes.toolbar)).getMenu().findItem(id));
        // 500 ms of looper time lets work posted with short delays run before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Returns null when the item started no activity, as with the info and delete items.
        return shadowOf(main).getNextStartedActivity();
    }

    private static Intent click(Activity activity, int id) {
        // Returns the intent the click started, or null if it started none.
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private ListView groupList() {
        return main.findViewById(IdRes.groupList);
    }

    private void choose(int position) {
        // Builds a fresh row view for the position, clicks it, then idles so the selection takes
        // effect.
        groupList().performItemClick(groupList().getAdapter().getView(position, null, groupList()), position, position);
        idleMainLooper();
    }

    /** Opens the colour grid from the form, taps the cell and hands the result back. */
    private static void pickColour(GroupCreateActivity form, int cell) {
        // The same intent is passed back below, so the form can match the result to its request.
        Intent intent = click(form, IdRes.groupColorLayout);
        GroupColorSelectAcitvity colours = start(GroupColorSelectAcitvity.class, intent);
        ((GridView) colours.findViewById(IdRes.colorGrid)).getChildAt(cell).findViewById(IdRes.gridCell).performClick();
        // Hands the grid's result code and data intent back to the form, as the system would on
        // return.
        shadowOf(form).receiveResult(intent, shadowOf(colours).getResultCode(), shadowOf(colours).getResultIntent());
    }

    /** Opens the member picker, searches (query not null), ticks the first row shown, OK; returns the rows shown. */
    private static List<String> pickMember(GroupCreateActivity form, String query) {
        Intent intent = click(form, IdRes.addMemberButton);
        GroupAddMemberAcitivity picker = start(GroupAddMemberAcitivity.class, intent);
        // A null query skips the search, and the rows are returned as the picker first lists them.
        if (query != null) {
            MenuItem item = ((Toolbar) picker.findViewById(IdRes.groupAddMemberToolbar)).getMenu().findItem(IdRes.searchItem);
            item.expandActionView();
            ((SearchView) item.getActionView()).setQuery(query, false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        ListView list = picker.findViewById(IdRes.memberList);
        // Rows are captured before ticking, so the returned list shows what the search left.
        List<String> rows = rows(list);
        // Builds a fresh view of row 0 and clicks its check box.
        list.getAdapter().getView(0, null, list).findViewById(IdRes.check_box).performClick();
        picker.findViewById(IdRes.okButton).performClick();
        // Passes the picker's result code back with no data intent.
        shadowOf(form).receiveResult(intent, shadowOf(picker).getResultCode(), null);
        idleMainLooper();
        return rows;
    }

    private SQLiteDatabase db() {
        return DatabaseManager.getInstance(app).getDatabase();
    }

    private String title(long id) {
        try (Cursor c = resolver.query(ContentUris.withAppendedId(Groups.CONTENT_URI, id), new String[] {Groups.TITLE},
                null, null, null)) {
            // Returns null when the provider has no group with that id; the tests use this to
            // check a deletion.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private List<Long> members(long groupId) {
        List<Long> ids = new ArrayList<>();
        // Selects the group-membership data rows for this group, ordered by contact id so the
        // returned list is the same on every run.
        try (Cursor c = resolver.query(Data.CONTENT_URI, new String[] {Data.CONTACT_ID},
                Data.MIMETYPE + " = ? AND " + GroupMembership.GROUP_ROW_ID + " = ?",
                new String[] {GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(groupId)}, Data.CONTACT_ID)) {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        }
        return ids;
    }

}
