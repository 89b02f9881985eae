/*
 * Checks the call history tab of MainActivity, CallHistoryDetailsActivity and
 * CallHistoryListEditActivity against calls written straight into the call history table. log
 * inserts a call at a time in seconds offset from T. historyTab builds MainActivity into the
 * shared main controller, switches to the history page and lays out its rows. openDetails, confirm
 * and assertCallPlaced follow the intents and dialogs the screens produce. Every lookup idles the
 * main looper first, so work the screens post has run before any view is checked.
 */
package com.garrebex.ocndenwa;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.garrebex.ocndenwa.activity.CallHistoryDetailsActivity;
import com.garrebex.ocndenwa.activity.CallHistoryListEditActivity;
import com.garrebex.ocndenwa.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.calldb.CallHistoryRecord;
import app.calldb.DatabaseManager;
import app.common.PrefsStore;
import res.IdRes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The call history tab, the history details and the history edit screen. */
public class HistoryTest extends HostTest {
    /**
     * Base call time in seconds; calls are spaced a few seconds past it so their order is fixed,
     * and it is multiplied by 1000 where it is formatted as a date.
     */
    private static final long T = 1700000000L;
    /**
     * Kept as a controller rather than an activity, so a test can pause and resume MainActivity.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void noIntro() {
        pastFirstStart();
        // Stored before any test starts MainActivity, so the call intro message stays off.
        new PrefsStore(app).putBoolean("IS_SHOW_CALL_INTRO_MSG", false);
    }

    /** Calls logged through the table show newest first, one row a number; the row's button opens its details. */
    @Test
    public void historyTabShowsCallsNewestFirst() {
        addContact("山田 太郎", "やまだ たろう", "090-1234-5678");
        // Two calls to this number and one to the contact's number, with this number's second call
        // the newest at T + 120.
        log("00360312345678", T);
        log("003609012345678", T + 60);
        log("00360312345678", T + 120);
        ListView list = historyTab();
        // Calls are grouped by number: three calls give two rows.
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals("03-1234-5678", text(first, IdRes.nameText));
        // The count appears only for a number with more than one call; the single-call row below
        // hides it.
        assertEquals("(2)", text(first, IdRes.countText));
        // The row shows the date of its newest call, formatted the same way in the default time
        // zone.
        assertEquals(new SimpleDateFormat("MM/dd").format(new Date((T + 120) * 1000)), text(first, IdRes.dateText));
        // A number with no contact gets a generic label, while the contact's row shows its own
        // label.
        assertEquals("電話番号", text(first, IdRes.labelText));
        assertEquals(View.VISIBLE, first.findViewById(IdRes.statusIcon).getVisibility());
        assertEquals("山田 太郎", text(second, IdRes.nameText));
        assertEquals(View.GONE, second.findViewById(IdRes.countText).getVisibility());
        assertEquals("携帯", text(second, IdRes.labelText));

        first.findViewById(IdRes.menuButton).performClick();
        Intent details = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(CallHistoryDetailsActivity.class.getName(), details.getComponent().getClassName());
    }

    /** The 184/186 and prefix marks of a row. */
    @Test
    public void rowMarks() {
        // Three calls, newest last, so on screen the 186 call is the middle row and the plain one
        // the bottom row.
        log("0312345678", T);
        log("1860312345678", T + 1);
        log("18400360312345678", T + 2);
        ListView list = historyTab();
        View withheld = list.getChildAt(0), sent = list.getChildAt(1), plain = list.getChildAt(2);
        // The top row's number is shown without the leading marks it was logged with.
        assertEquals("0312345678", text(withheld, IdRes.nameText));
        // Flags in assertMarks order: expandArea, topDivider, bottomDivider, detailArea,
        // statusIcon.
        assertMarks(withheld, View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE);
        assertMarks(sent, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
        // -1 skips the two dividers, which are not checked for the plain row.
        assertMarks(plain, View.GONE, -1, -1, View.GONE, View.GONE);
    }

    /** A call to a number that has since become a contact shows the contact's name. */
    @Test
    public void numberNowAContactShowsName() {
        log("003609012345678", T);
        // Before the contact exists, the row shows the number in its dialled form.
        assertEquals("090-1234-5678", text(historyTab().getChildAt(0), IdRes.nameText));
        addContact("山田 太郎", "やまだ たろう", "090-1234-5678");
        // Pausing and resuming makes the tab reload, so the new contact is picked up without
        // rebuilding the activity.
        main.pause().resume();
        assertEquals("山田 太郎", text(populated(historyList()).getChildAt(0), IdRes.nameText));
    }

    /** A contact's number shows the contact with its calls, an unknown number the number and its calls; tapping a call places it. */
    @Test
    public void detailsShowCallsAndTapCalls() {
        addContact("山田 太郎", "やまだ たろう", "090-1234-5678");
        log("003609012345678", T);
        log("00360312345678", T + 1);
        log("003609012345678", T + 2);
        ListView tab = historyTab();

        // Row 1 is the unknown number, because the contact's call at T + 2 is the newest.
        Activity unknown = openDetails(tab, 1);
        assertEquals("03-1234-5678", ((TextView) unknown.findViewById(R.id.unknown_number_text)).getText().toString());
        ListView calls = populated((ListView) unknown.findViewById(R.id.unknown_number_history_list));
        assertEquals(1, calls.getChildCount());
        assertEquals(View.VISIBLE, calls.getChildAt(0).findViewById(IdRes.detailArea).getVisibility());
        // Tapping the call places it with the number exactly as it was logged, leading digits
        // included.
        assertCallPlaced(unknown, calls, "tel:00360312345678");

        Activity contact = openDetails(tab, 0);
        assertEquals("山田 太郎", ((TextView) contact.findViewById(R.id.contact_name)).getText().toString());
        calls = populated((ListView) contact.findViewById(R.id.history_list));
        // Both calls to the contact's number are listed.
        assertEquals(2, calls.getChildCount());
        assertCallPlaced(contact, calls, "tel:003609012345678");
    }

    /** Select rows and delete their calls; delete all after confirmation. */
    @Test
    public void editDeletesSelectedThenAll() {
        log("00360312345678", T);
        log("0312345678", T + 1);
        log("00360312345678", T + 2);
        // Four calls on three numbers; the tab lists them newest first: 09011112222,
        // 00360312345678, 0312345678.
        log("09011112222", T + 3);
        historyTab();
        // The edit item is dispatched as a RoboMenuItem that carries only its id.
        main.get().onOptionsItemSelected(new RoboMenuItem(IdRes.menu_history_edit));
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        CallHistoryListEditActivity edit = Robolectric.buildActivity(CallHistoryListEditActivity.class, intent).setup().get();
        ListView list = populated((ListView) edit.findViewById(IdRes.call_history_list_activity_listview));
        assertEquals(3, list.getChildCount());
        View bottomBar = edit.findViewById(IdRes.bottom_bar);
        // Row 1 is the number with two calls; selecting it shows the bottom bar.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(View.VISIBLE, bottomBar.getVisibility());
        // The bar asks first; confirming deletes both calls of the selected number.
        bottomBar.performClick();
        confirm();
        ArrayList<CallHistoryRecord> left = DatabaseManager.getCallHistoryTable(app).getCallHistory();
        assertEquals(2, left.size());
        // The remaining records come back newest first.
        assertEquals("09011112222", left.get(0).getTellNumber());
        assertEquals("0312345678", left.get(1).getTellNumber());
        assertEquals(2, populated(list).getChildCount());

        // This menu item deletes every call after confirmation and then finishes the screen.
        shadowOf(edit).clickMenuItem(IdRes.action_contacts_edit);
        confirm();
        assertEquals(0, DatabaseManager.getCallHistoryTable(app).getCallHistory().size());
        assertTrue(edit.isFinishing());
    }

    private void log(String number, long seconds) {
        DatabaseManager.getCallHistoryTable(app).insertCall(number, seconds);
    }

    /** MainActivity on the history tab; its list with the rows laid out. */
    private ListView historyTab() {
        // setup runs through resume; page 1 of the pager is the history tab.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) main.get().findViewById(IdRes.view_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        return populated(historyList());
    }

    private ListView historyList() {
        // Idles before the lookup, so any reload posted by resume or a page change has run.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) main.get().findViewById(R.id.history_tab_list);
    }

    private static ListView populated(ListView list) {
        // Lays out the adapter's rows so getChildAt and getChildCount reflect them.
        shadowOf(list).populateItems();
        return list;
    }

    private Activity openDetails(ListView tab, int row) {
        tab.getChildAt(row).findViewById(IdRes.menuButton).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        Activity details = Robolectric.buildActivity(CallHistoryDetailsActivity.class, intent).setup().get();
        // Lets the details screen finish loading before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        return details;
    }

    private static void assertCallPlaced(Activity activity, ListView calls, String uri) {
        // Taps the first call and expects the next started intent to be ACTION_CALL with the given
        // tel: URI.
        calls.performItemClick(calls.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(uri, call.getDataString());
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** expandArea, topDivider (184), bottomDivider (186), detailArea and statusIcon (prefix); -1 = not checked. */
    private static void assertMarks(View row, int... visibility) {
        // visibility needs at least five entries in this order; an entry below 0 skips that view,
        // and the message "mark i" names the view that failed.
        int[] ids = { IdRes.expandArea, IdRes.topDivider, IdRes.bottomDivider, IdRes.detailArea, IdRes.statusIcon };
        for (int i = 0; i < ids.length; i++) {
            if (visibility[i] >= 0) {
                assertEquals("mark " + i, visibility[i], row.findViewById(ids[i]).getVisibility());
            }
        }
    }
}
