/*
 * Checks the favourites features under Robolectric: the favourites tab in MainActivity,
 * FavoriteListAddActivity for adding one, and FavoriteListEditActivity for reordering and
 * deleting. Favourites are seeded straight into FavoriteTable with an indexing number, where a
 * higher number is listed higher. The screens are then built and read through their row names.
 * Each test moves past first start and routes AsyncTask work inline before building any activity.
 * The tab, add and edit screens all work on the one table, so edits show once the tab resumes.
 */
package com.garrebex.ocndenwa;

import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.garrebex.ocndenwa.activity.ContactDetailsActivity;
import com.garrebex.ocndenwa.activity.FavoriteListAddActivity;
import com.garrebex.ocndenwa.activity.FavoriteListEditActivity;
import com.garrebex.ocndenwa.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.calldb.DatabaseManager;
import app.calldb.FavoriteTable;
import res.IdRes;
import res.StringRes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The favourites tab, adding a favourite, editing the favourites. */
public class FavoritesTest extends HostTest {

    private FavoriteTable favorites() {
        // Fetched from DatabaseManager on every call; all the screens are expected to see the same
        // rows.
        return DatabaseManager.getFavoriteTable(app);
    }

    /** The names the list shows, top to bottom. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Only attached children are read, so every row must be laid out on screen for the list to
        // be complete.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(IdRes.name)).getText().toString());
        }
        return names;
    }

    private static void tap(ListView list, int position) {
        // Clicks the attached child at that position and passes the position as the id too.
        list.performItemClick(list.getChildAt(position), position, position);
        idleMainLooper();
    }

    /** The tab lists the favourites highest indexing first (a drag moves nothing), drops a deleted contact's, opens details on a tap. */
    @Test
    public void tabShowsFavourites() {
        pastFirstStart();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        long yamada = addContact("山田 太郎", "やまだ たろう", "090-1234-5678");
        long sato = addContact("佐藤 花子", "さとう はなこ", "03-1234-5678");
        long gone = addContact("鈴木 一郎", "すずき いちろう", "080-1111-2222");
        // The second argument is the indexing, and higher is listed first: the second contact (2)
        // sorts above the first (1), and the third (3) would top the list.
        favorites().insertFavorite("" + yamada, 1);
        favorites().insertFavorite("" + sato, 2);
        favorites().insertFavorite("" + gone, 3);
        // The top favourite's contact is deleted before start; the tab should skip it and remove
        // its row from the table.
        resolver.delete(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, gone), null, null);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(IdRes.view_pager)).setCurrentItem(0);
        idleMainLooper();
        ListView list = main.findViewById(IdRes.fAccess_list);
        assertEquals(Arrays.asList("佐藤 花子", "山田 太郎"), names(list));
        // drag() is inherited; on the tab a drag must leave the order as it was.
        drag(list, 0, 1, true);
        assertEquals(Arrays.asList("佐藤 花子", "山田 太郎"), names(list));
        assertFalse(favorites().containsUserId("" + gone));

        // Row 1 is the lower row, so the details intent must carry the first contact's id.
        tap(list, 1);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals((int) yamada, details.getIntExtra("KEY_INTENT_CONTACT_ID", -1));
    }

    /** A contact tapped in the add screen becomes a favourite; tapping it again, on the screen rebuilt as after a rotation, is refused with a notice. */
    @Test
    public void addFavourite() {
        pastFirstStart();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        long yamada = addContact("山田 太郎", "やまだ たろう", "090-1234-5678");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A RoboMenuItem carrying only the id is enough for onOptionsItemSelected; the intent it
        // starts is used for both rounds of the add screen.
        main.onOptionsItemSelected(new RoboMenuItem(IdRes.menu_favorite_add));
        Intent intent = shadowOf(main).getNextStartedActivity();
        for (int round = 0; round < 2; round++) {
            ActivityController<FavoriteListAddActivity> controller = Robolectric.buildActivity(FavoriteListAddActivity.class, intent).setup();
            // Round 1 recreates the activity as a configuration change would, so the duplicate
            // check must hold across it.
            FavoriteListAddActivity add = (round == 0 ? controller : controller.recreate()).get();
            idleMainLooper();
            ListView contacts = add.findViewById(IdRes.contactListView);
            shadowOf(contacts).populateItems();
            // Unlike the contacts tab, child 0 must not show the contacts section header.
            assertFalse(texts(contacts.getChildAt(0)).contains("[" + app.getString(R.string.header_contacts) + "]"));
            View row = null;
            // Takes the first child that has a click area, skipping any row that lacks one.
            for (int i = 0; i < contacts.getChildCount() && row == null; i++) {
                row = contacts.getChildAt(i).findViewById(IdRes.click_area);
            }
            row.performClick();
            idleMainLooper();
            assertTrue(favorites().containsUserId("" + yamada));
            // The first tap adds the favourite and finishes the screen; the second tap is refused
            // and the screen stays open.
            assertEquals(round == 0, add.isFinishing());
        }
        assertEquals(app.getString(StringRes.favorite_duplicate), ShadowToast.getTextOfLatestToast());
        assertEquals(1, favorites().getFavorites().size());
    }

    /** The edit screen, opened from the tab's menu. */
    private FavoriteListEditActivity openEdit(MainActivity main) {
        main.onOptionsItemSelected(new RoboMenuItem(IdRes.menu_favorite_edit));
        // The edit screen is built from the intent that MainActivity started.
        FavoriteListEditActivity edit = Robolectric.buildActivity(FavoriteListEditActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idleMainLooper();
        return edit;
    }

    /** MainActivity over favourites A, B, C (indexing 3, 2, 1). */
    private ActivityController<MainActivity> mainWithThree() {
        pastFirstStart();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Indexing 3, 2, 1 gives the tab order A, B, C.
        favorites().insertFavorite("" + addContact("Aさん", "あ", "090-0000-0001"), 3);
        favorites().insertFavorite("" + addContact("Bさん", "び", "090-0000-0002"), 2);
        favorites().insertFavorite("" + addContact("Cさん", "し", "090-0000-0003"), 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleMainLooper();
        return controller;
    }

    /** Drag a row to reorder, select and delete one; back in the tab the list is as shown. */
    @Test
    public void editFavourites() {
        ActivityController<MainActivity> controller = mainWithThree();
        ListView tab = controller.get().findViewById(IdRes.fAccess_list);
        assertEquals(Arrays.asList("Aさん", "Bさん", "Cさん"), names(tab));

        FavoriteListEditActivity edit = openEdit(controller.get());
        // Main is paused and stopped as it would be behind the edit screen, so its later restart
        // reloads the list.
        controller.pause().stop();
        ListView list = edit.findViewById(IdRes.drag_list);
        // Dragging row 0 onto the last position moves A to the bottom.
        drag(list, 0, 2, true);
        assertEquals(Arrays.asList("Bさん", "Cさん", "Aさん"), names(list));
        // The tap checks the middle row, C, which delete then removes.
        tap(list, 1);
        edit.findViewById(IdRes.button_delete).performClick();
        idleMainLooper();
        assertEquals(Arrays.asList("Bさん", "Aさん"), names(list));
        // Home finishes the edit screen; the changes must already be stored, because only the
        // table carries them back to the tab.
        edit.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(edit.isFinishing());

        // Restart and resume make the tab reload from the table.
        controller.restart().resume();
        idleMainLooper();
        assertEquals(Arrays.asList("Bさん", "Aさん"), names(tab));
        assertEquals(2, favorites().getFavorites().size());
    }

    /** A move before the long-press time is no drag; checked rows follow a drag and go with a delete. */
    @Test
    public void dragAndCheckStates() {
        ListView list = openEdit(mainWithThree().get()).findViewById(IdRes.drag_list);
        // Passing false moves the pointer before the long-press time, so no drag starts and the
        // order stays.
        drag(list, 0, 2, false);
        assertEquals(Arrays.asList("Aさん", "Bさん", "Cさん"), names(list));

        tap(list, 0);
        tap(list, 2);
        // Rows 0 and 2 (A and C) are checked, then C is dragged to the top; the checks move with
        // their rows, giving true, true, false.
        drag(list, 2, 0, true);
        assertEquals(Arrays.asList("Cさん", "Aさん", "Bさん"), names(list));
        assertEquals(Arrays.asList(true, true, false), checks(list));

        // Delete removes both checked rows, leaving B unchecked and the checked count at zero.
        list.getRootView().findViewById(IdRes.button_delete).performClick();
        idleMainLooper();
        assertEquals(Arrays.asList("Bさん"), names(list));
        assertEquals(Arrays.asList(false), checks(list));
        assertEquals(0, list.getCheckedItemCount());
    }

    /** The check boxes the rows show, top to bottom. */
    private static List<Boolean> checks(ListView list) {
        List<Boolean> checks = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row view must itself implement Checkable, or the cast throws.
            checks.add(((Checkable) list.getChildAt(i)).isChecked());
        }
        return checks;
    }
}
