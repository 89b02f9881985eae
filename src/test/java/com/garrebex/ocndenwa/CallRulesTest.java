/*
 * Checks how CallManager rewrites and dials numbers by placing calls on a bare AppCompatActivity
 * and reading back the call intent it starts. call and callContact place the calls. dialled
 * settles the main looper and takes the next started intent. dialog and answer check and press a
 * dialog the call raised instead. Each test starts with the intro prompt off and AsyncTasks
 * running inline. clockAt moves the default time zone, and restoreZone puts it back.
 */
package com.garrebex.ocndenwa;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import app.calldb.FreeCallTable;
import app.common.CallManager;
import app.common.PrefsStore;
import enums.LookupResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The calling rules of CallManager, driven as DialerFragment and ContactDetailsFragment call it. */
public class CallRulesTest extends HostTest {
    private AppCompatActivity activity;
    /**
     * The default zone from before the test, restored after it because clockAt replaces it.
     */
    private TimeZone zone;

    @Before
    public void host() {
        zone = TimeZone.getDefault();
        // With the intro prompt off, a call dials at once unless a rule asks first.
        new PrefsStore(app).putBoolean("IS_SHOW_CALL_INTRO_MSG", false);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // AsyncTask work runs on the calling thread, so the next idleMainLooper also delivers its
        // results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Places the call as the keypad does; returns the number dialled, or null when nothing was dialled (yet). */
    private String call(String number) {
        new CallManager(activity).placeCall(number, LookupResult.RESULT_NOTHING);
        return dialled();
    }

    private String dialled() {
        // getNextStartedActivity consumes the intent, so each check sees only what this call
        // started. A started intent must be ACTION_CALL, and the number returned is the part of
        // its data after the scheme.
        idleMainLooper();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(next == null ? null : Intent.ACTION_CALL, next == null ? null : next.getAction());
        return next == null ? null : next.getData().getSchemeSpecificPart();
    }

    private AlertDialog dialog(int message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog is identified by its message text, which must equal the given string
        // resource.
        assertEquals(activity.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    private String answer(int message, int button) {
        // The button may start the call, which dialled then reads.
        dialog(message).getButton(button).performClick();
        return dialled();
    }

    /** The local time now reads hh:mm (the zone is moved, the clock stays). */
    private void clockAt(int hour, int minute) {
        long day = 86400000L;
        // A day is 86,400,000 ms. The offset is the wanted local time of day minus the current UTC
        // time of day, taken modulo one day. For example, at 03:00 UTC, asking for 12:00 gives 9 h
        // (UTC+9), and asking for 02:00 gives 23 h, which the next step folds to -1 h. Folding
        // keeps the offset within ±12 h, which fits in an int.
        long offset = Math.floorMod((hour * 60 + minute) * 60000L - System.currentTimeMillis() % day, day);
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "test"));
    }

    /** The prefix goes in front once; 184/186 stay in front of it. */
    @Test
    public void prefix() {
        // Separators are dropped before the prefix goes in front: 03-1234-5678 becomes 0312345678,
        // then 00360312345678. A number already starting with 0036 keeps a single copy.
        assertEquals("00360312345678", call("03-1234-5678"));
        assertEquals("00360312345678", call("0036 03-1234-5678"));
        assertEquals("18400360312345678", call("184 03-1234-5678"));
        assertEquals("18600360312345678", call("186-0036-03-1234-5678"));
    }

    /** Regulatory numbers are asked first and dialled without the prefix; 3-digit lines match whole only. */
    @Test
    public void regulatoryNumbers() {
        // null means a confirmation dialog is up and nothing has been dialled yet. Its positive
        // answer dials the number without the prefix.
        assertNull(call("110"));
        assertEquals("110", answer(R.string.confirmCallMessage, DialogInterface.BUTTON_POSITIVE));
        assertNull(call("0120-123-456"));
        assertEquals("0120123456", answer(R.string.confirmCallMessage, DialogInterface.BUTTON_POSITIVE));
        assertNull(call("184 0570-123-456"));
        assertEquals("1840570123456", answer(R.string.confirmCallMessage, DialogInterface.BUTTON_POSITIVE));
        // The negative answer dials nothing.
        assertNull(call("0033 03-1234-5678"));
        assertNull(answer(R.string.confirmCallMessage, DialogInterface.BUTTON_NEGATIVE));
        assertNull(call("#7119"));
        assertEquals("#7119", answer(R.string.confirmCallMessage, DialogInterface.BUTTON_POSITIVE));
        // 1101 has four digits, so it does not match 110 and falls to the choice dialog.
        assertNull(call("1101"));
        dialog(R.string.multiNumberTitle);
    }

    /** A number with several "+" is refused with a notice. */
    @Test
    public void severalPlusRefused() {
        assertNull(call("++81 3-1234-5678"));
        assertNull(answer(R.string.noticeTitle, DialogInterface.BUTTON_POSITIVE));
    }

    /** Without an area code the user chooses with or without the prefix. */
    @Test
    public void choiceDialog() {
        assertNull(call("1234"));
        // The positive button dials with the prefix, and the neutral button dials the number as
        // written, without it.
        assertEquals("00361234", answer(R.string.multiNumberTitle, DialogInterface.BUTTON_POSITIVE));
        assertNull(call("+81 3-1234-5678"));
        assertEquals("+81312345678", answer(R.string.multiNumberTitle, DialogInterface.BUTTON_NEUTRAL));
    }

    /** A listed number goes without the prefix, a timed one only inside its window (also across midnight). */
    @Test
    public void freeCallWindow() {
        FreeCallTable table = new FreeCallTable(app);
        // The first row has no window. The other two have 09:00–18:00 and 22:00–06:00, the second
        // one crossing midnight.
        table.insertFreeCall("1", 0, "03-1234-5678", "2", "", 0, "00:00", "00:00");
        table.insertFreeCall("1", 1, "090-1111-2222", "2", "", 1, "09:00", "18:00");
        table.insertFreeCall("1", 2, "090-3333-4444", "2", "", 1, "22:00", "06:00");
        assertEquals("0312345678", call("03-1234-5678"));
        // At 12:00 only the 09:00–18:00 entry is inside its window, so only that number skips the
        // prefix. At 02:00 and at 23:30 only the overnight entry does.
        clockAt(12, 0);
        assertEquals("09011112222", call("090-1111-2222"));
        assertEquals("0036" + "09033334444", call("090-3333-4444"));
        clockAt(2, 0);
        assertEquals("0036" + "09011112222", call("090-1111-2222"));
        assertEquals("09033334444", call("090-3333-4444"));
        clockAt(23, 30);
        assertEquals("09033334444", call("090-3333-4444"));
    }

    /** While IS_SHOW_CALL_INTRO_MSG is on, the call waits for the confirmation dialog. */
    @Test
    public void introDialog() {
        new PrefsStore(app).putBoolean("IS_SHOW_CALL_INTRO_MSG", true);
        assertNull(call("03-1234-5678"));
        AlertDialog intro = (AlertDialog) ShadowDialog.getLatestDialog();
        // The prompt shows the number as it would be dialled, prefix included.
        assertEquals(activity.getString(R.string.call_intro_message, "00360312345678"),
                ((TextView) intro.findViewById(android.R.id.message)).getText().toString());
        intro.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(dialled());
        // The setting is still on, so the next call asks again after a refusal.
        assertNull(call("03-1234-5678"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("00360312345678", dialled());
    }

    /** The dialled number is added only for a known contact lacking it, with the setting on and the prefix used. */
    @Test
    public void autoRegistration() {
        long id = addContact("山田 太郎", "やまだ たろう", "090-1234-5678", "090-5555-6666");
        new FreeCallTable(app).insertFreeCall(String.valueOf(id), 0, "090-5555-6666", "2", "", 0, "00:00", "00:00");
        // With the setting still off, calling a resolved contact adds nothing.
        callContact(id, "090-1234-5678", LookupResult.RESULT_RESOLUTION);
        assertEquals(2, phones(id));
        new PrefsStore(app).putBoolean("IS_CONTACT_AUTO_REGISTRATION", true);
        // With the setting on, nothing is added for an unresolved lookup, for a call with no
        // contact id, or for a listed number dialled without the prefix.
        callContact(id, "090-1234-5678", LookupResult.RESULT_NOTHING);
        callContact(-1, "090-1234-5678", LookupResult.RESULT_RESOLUTION);
        callContact(id, "090-5555-6666", LookupResult.RESULT_RESOLUTION);
        assertEquals(2, phones(id));
        callContact(id, "090-1234-5678", LookupResult.RESULT_RESOLUTION);
        // The first prefixed call adds 003609012345678. The second call dials the same digits and
        // finds them already present, so the count rises by one only.
        callContact(id, "0036 090-1234-5678", LookupResult.RESULT_RESOLUTION);
        assertEquals(3, phones(id));
        try (Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] { "data1", "data2", "data3" },
                "contact_id = " + id + " AND data1 = '003609012345678'", null, null)) {
            c.moveToFirst();
            // Type 0 is Phone.TYPE_CUSTOM, so the label column holds the app's phoneLabel string.
            assertEquals("0", c.getString(1));
            assertEquals(activity.getString(R.string.phoneLabel), c.getString(2));
        }
    }

    /** Calls as ContactDetailsFragment does (a contact id of -1 is none set). */
    private void callContact(long id, String number, LookupResult result) {
        CallManager manager = new CallManager(activity);
        manager.setContactType(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        if (id != -1) {
            manager.setContactId((int) id);
        }
        manager.placeCall(number, result);
        // Consumes the started call, so a later check cannot read it.
        dialled();
    }

    private int phones(long id) {
        try (Cursor c = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = " + id, null, null)) {
            return c.getCount();
        }
    }
}
