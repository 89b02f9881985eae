/*
 * Drives the prefix-less call screens under Robolectric and checks them against the free-call
 * table and CallManager. Each test seeds contacts and table rows, then builds
 * FreeCallListActivity, FavoriteListAddActivity, ContactDetailsActivity and
 * FreeCallTimeSettingActivity from the intents the previous screen started. It reads the outcome
 * back through table(). setWindow turns the time picker the way a user does. nowPlus builds
 * "HH:mm" values relative to the current clock, so the window tests hold at any time of day. icon
 * reads which drawable resource a row's status icon was built from.
 */
package com.garrebex.ocndenwa;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.garrebex.ocndenwa.activity.ContactDetailsActivity;
import com.garrebex.ocndenwa.activity.FavoriteListAddActivity;
import com.garrebex.ocndenwa.activity.FreeCallListActivity;
import com.garrebex.ocndenwa.activity.FreeCallTimeSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.calldb.DatabaseManager;
import app.calldb.FreeCallRecord;
import app.calldb.FreeCallTable;
import app.common.CallManager;
import enums.IntentSource;
import res.IdRes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The prefix-less call list and its time setting. */
public class FreeCallTest extends HostTest {
    /**
     * Goes through DatabaseManager on every use, so each assertion reads the table the activities
     * wrote to.
     */
    private FreeCallTable table() {
        return DatabaseManager.getFreeCallTable(app);
    }

    private static int icon(View row) {
        // Finds the status_icon ImageView in a list row and returns the resource id that
        // Robolectric's drawable shadow recorded for its drawable; the tests compare it with
        // R.drawable.ic_free_call and ic_free_call_timed.
        return shadowOf(((ImageView) row.findViewById(IdRes.status_icon)).getDrawable()).getCreatedFromResId();
    }

    /** The current time shifted by the given minutes, as "HH:mm". */
    private static String nowPlus(int minutes) {
        // Expects at least two colon-separated fields, hours then minutes; a value without a colon
        // throws here or on the next line.
        String[] now = CallManager.currentTime().split(":");
        // Converts to minutes of the day and wraps into 0..1439; the extra +1440 and second % are
        // needed because Java's % keeps the sign. At 00:30 with -60: 30 - 60 = -30, -30 % 1440 =
        // -30, +1440 = 1410, 1410 % 1440 = 1410, giving "23:30"; at 23:30 with +60: 1470 % 1440 =
        // 30, giving "00:30".
        int m = ((Integer.parseInt(now[0]) * 60 + Integer.parseInt(now[1]) + minutes) % 1440 + 1440) % 1440;
        // Zero padding gives the fixed "HH:mm" form that setWindow's substring offsets and the
        // screen-text assertions rely on.
        return String.format("%02d:%02d", m / 60, m % 60);
    }

    /** Sets start and end as the user does: choose the side, turn the picker. */
    private static void setWindow(Activity screen, String start, String end) {
        // One picker serves both sides; which side it edits is chosen by clicking that side's
        // layout first.
        TimePicker picker = screen.findViewById(IdRes.timePicker);
        // The side must be clicked before the picker is turned, or the hour and minute would go to
        // whichever side was selected before.
        screen.findViewById(IdRes.startTimeLayout).performClick();
        // Relies on zero-padded "HH:mm": hours at indexes 0-1, minutes from index 3.
        picker.setHour(Integer.parseInt(start.substring(0, 2)));
        picker.setMinute(Integer.parseInt(start.substring(3)));
        screen.findViewById(IdRes.endTimeLayout).performClick();
        picker.setHour(Integer.parseInt(end.substring(0, 2)));
        picker.setMinute(Integer.parseInt(end.substring(3)));
    }

    /** Entries with name, label, time icon; a number that left its contact; a deleted contact dropped; delete. */
    @Test
    public void freeCallList() {
        long yamada = addContact("山田 太郎", "やまだ たろう", "090-1234-5678");
        long sato = addContact("佐藤 花子", "さとう はなこ", "03-1234-5678");
        // This entry keeps the contact's own number and has the time flag set with a 22:00-06:00
        // window, so its row should show the timed icon.
        table().saveFreeCall(String.valueOf(yamada), 3, "090-1234-5678", "2", "携帯", 1, "22:00", "06:00");
        // This entry points at an existing contact, but with a number that contact does not have,
        // so its row shows the bare number and the not_registered label.
        table().saveFreeCall(String.valueOf(sato), 2, "03-9999-0000", "2", "携帯", 0, "00:00", "00:00");
        // Contact id "999" was never added, so the list leaves this entry out, and it is gone from
        // the table once the list has loaded.
        table().saveFreeCall("999", 1, "06-1111-2222", "2", "携帯", 0, "00:00", "00:00");

        FreeCallListActivity activity = Robolectric.buildActivity(FreeCallListActivity.class).setup().get();
        ListView list = activity.findViewById(IdRes.drag_list);
        // Lays out the adapter's rows so getChildAt returns real row views.
        shadowOf(list).populateItems();
        // Only two rows: the entry without a contact is not listed.
        assertEquals(2, list.getCount());
        assertEquals("山田 太郎", text(list.getChildAt(0), IdRes.name));
        assertEquals("携帯", text(list.getChildAt(0), IdRes.phone_type));
        assertEquals(R.drawable.ic_free_call_timed, icon(list.getChildAt(0)));
        assertEquals("03-9999-0000", text(list.getChildAt(1), IdRes.name));
        assertEquals(app.getString(R.string.not_registered), text(list.getChildAt(1), IdRes.phone_type));
        assertEquals(R.drawable.ic_free_call, icon(list.getChildAt(1)));
        // The dropped entry is deleted from the table, not just hidden from the screen.
        assertNull(table().findByPhoneNumber("06-1111-2222"));

        shadowOf(activity).clickMenuItem(IdRes.item_delete);
        // After switching to delete mode, the list is looked up and laid out again before any row
        // is clicked.
        list = activity.findViewById(IdRes.drag_list);
        shadowOf(list).populateItems();
        // Selects the second row, the entry with the unregistered number, then deletes it.
        list.performItemClick(list.getChildAt(1), 1, 1);
        activity.findViewById(IdRes.button_delete).performClick();
        assertEquals(1, list.getCount());
        assertNull(table().findByPhoneNumber("03-9999-0000"));
        // Both the screen and the table lose that row; only the timed entry remains.
        assertEquals(1, table().getFreeCalls().size());
    }

    /** "select contact" → contact in add mode → its number → time setting saved → back in the list. */
    @Test
    public void selectContactThenTimeSetting() {
        // AsyncTasks run inline on the calling thread, so contact loading finishes before the
        // following lines read any views.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // Stored before any screen is built, so the screens find it when they start.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("ACCOUNT_SELECT_ALL", 1).commit();
        long yamada = addContact("山田 太郎", "やまだ たろう", "090-1234-5678");
        FreeCallListActivity list = Robolectric.buildActivity(FreeCallListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(IdRes.item_select_contact);
        Intent select = shadowOf(list).getNextStartedActivity();
        // The picker intent is tagged with the list as its source; the picker then passes
        // FREE_CALL_ADD on to the details screen.
        assertEquals(IntentSource.FREE_CALL_LIST.getValue(), select.getIntExtra("KEY_INTENT_FROM_ACTIVITY", -1));

        Activity picker = Robolectric.buildActivity(FavoriteListAddActivity.class, select).setup().get();
        // Lets work posted during setup run, so the contact list is filled before it is laid out.
        idleMainLooper();
        ListView contacts = picker.findViewById(IdRes.contactListView);
        shadowOf(contacts).populateItems();
        // Rows are matched by their name text rather than by a fixed index; rows without a name
        // view are skipped.
        for (int i = 0; i < contacts.getChildCount(); i++) {
            View name = contacts.getChildAt(i).findViewById(IdRes.name);
            if (name != null && "山田 太郎".equals(((TextView) name).getText().toString())) {
                contacts.getChildAt(i).findViewById(IdRes.click_area).performClick();
            }
        }
        Intent details = shadowOf(picker).getNextStartedActivity();
        assertEquals(ContactDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(IntentSource.FREE_CALL_ADD.getValue(), details.getIntExtra("KEY_INTENT_FROM_ACTIVITY", -1));
        assertEquals(yamada, details.getIntExtra("KEY_INTENT_CONTACT_ID", -1));

        Activity contact = Robolectric.buildActivity(ContactDetailsActivity.class, details).setup().get();
        idleMainLooper();
        ((View) contact.findViewById(R.id.phone_number).getParent().getParent()).performClick();
        Intent timeSetting = shadowOf(contact).getNextStartedActivity();
        assertEquals(FreeCallTimeSettingActivity.class.getName(), timeSetting.getComponent().getClassName());

        // Built from the intent the details screen started, so it carries the chosen contact and
        // number.
        Activity screen = Robolectric.buildActivity(FreeCallTimeSettingActivity.class, timeSetting).setup().get();
        // The switch starts off for a new entry; one click turns it on and shows the window
        // fields.
        screen.findViewById(IdRes.timeSettingSwitch).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(IdRes.timeSettingLayout).getVisibility());
        // The start is after the end, so this window crosses midnight; it must be stored exactly
        // as entered.
        setWindow(screen, "22:00", "06:30");
        screen.findViewById(IdRes.addButton).performClick();

        FreeCallRecord saved = table().findByPhoneNumber("090-1234-5678");
        assertEquals(String.valueOf(yamada), saved.getContactId());
        assertEquals(1, saved.getIsTimeSetting());
        assertEquals("22:00", saved.getTimeSettingStart());
        assertEquals("06:30", saved.getTimeSettingEnd());
        // After saving, the screen starts the list again and finishes itself.
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(FreeCallListActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        list = Robolectric.buildActivity(FreeCallListActivity.class, back).setup().get();
        ListView entries = list.findViewById(IdRes.drag_list);
        shadowOf(entries).populateItems();
        assertEquals("山田 太郎", text(entries.getChildAt(0), IdRes.name));
        // The new entry shows the contact's name, and the timed icon because the flag was saved as
        // 1.
        assertEquals(R.drawable.ic_free_call_timed, icon(entries.getChildAt(0)));
    }

    /** The stored window (across midnight too) and the switch decide the prefix-less call. */
    @Test
    public void timeWindowFollowsCallRules() {
        long yamada = addContact("山田 太郎", "やまだ たろう", "090-1234-5678");
        // All three times are computed once, so the saved window and the screen texts compare
        // against the same strings.
        String twoHoursOn = nowPlus(120), oneHourOn = nowPlus(60), oneHourAgo = nowPlus(-60);
        // From two hours on round the clock to one hour on (start after end, so over midnight): holds now.
        table().saveFreeCall(String.valueOf(yamada), 1, "090-1234-5678", "2", "携帯", 1, twoHoursOn, oneHourOn);
        // The same CallManager instance is asked again after each save, so the test relies on it
        // reading the stored window when it is called.
        CallManager rules = new CallManager(app);
        assertTrue(rules.isResolvedNumber("090-1234-5678"));

        FreeCallListActivity list = Robolectric.buildActivity(FreeCallListActivity.class).setup().get();
        ListView entries = list.findViewById(IdRes.drag_list);
        shadowOf(entries).populateItems();
        // Tapping an entry opens a choice dialog; its first item starts the time setting for that
        // entry.
        entries.performItemClick(entries.getChildAt(0), 0, 0);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 0, 0);
        idleMainLooper();
        Intent open = shadowOf(list).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(FreeCallTimeSettingActivity.class, open).setup().get();
        // The screen loads the stored flag and both stored times unchanged.
        assertTrue(((android.widget.Switch) screen.findViewById(IdRes.timeSettingSwitch)).isChecked());
        assertEquals(twoHoursOn, ((TextView) screen.findViewById(IdRes.startTimeText)).getText().toString());
        assertEquals(oneHourOn, ((TextView) screen.findViewById(IdRes.endTimeText)).getText().toString());

        // From one hour on round the clock to one hour ago: leaves now out.
        setWindow(screen, oneHourOn, oneHourAgo);
        // Saving updates the existing record with the new window.
        screen.findViewById(IdRes.addButton).performClick();
        // Now is outside the new window, so isResolvedNumber turns false and isOtherNumber true
        // for the same number.
        assertFalse(rules.isResolvedNumber("090-1234-5678"));
        assertTrue(rules.isOtherNumber("090-1234-5678"));

        // Reopened from the same intent; the stored flag is on, so one click turns the switch off.
        screen = Robolectric.buildActivity(FreeCallTimeSettingActivity.class, open).setup().get();
        screen.findViewById(IdRes.timeSettingSwitch).performClick();
        screen.findViewById(IdRes.addButton).performClick();
        // The flag is saved as 0, and without a window the number resolves again at any time; the
        // record is updated, not added, so the table still holds one entry.
        assertEquals(0, table().findByPhoneNumber("090-1234-5678").getIsTimeSetting());
        assertTrue(rules.isResolvedNumber("090-1234-5678"));
        assertEquals(1, table().getFreeCalls().size());
    }
}
