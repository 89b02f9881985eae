/*
 * Exercises MainActivity's keypad tab under Robolectric: key presses into the formatted number
 * field, the lookup of the name matching the typed number, the copy and paste menu on the number,
 * the call button, and adding a dialled number to a contact from its details screen. openKeypad()
 * must run first in each keypad test, because it creates the activity that press(), text(),
 * answer() and message() all read through the shared field. Dialogs are found as ShadowDialog's
 * latest dialog, and each helper idles the main looper so that posted work has run before the next
 * check.
 */
package com.garrebex.ocndenwa;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.garrebex.ocndenwa.activity.ContactDetailsActivity;
import com.garrebex.ocndenwa.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.calldb.DatabaseManager;
import app.common.PrefsStore;
import app.contactgroups.DialerFragment;
import res.IdRes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The keypad tab (DialerFragment in MainActivity): typing, name lookup, number menu, call; auto-registration. */
public class DialerTest extends HostTest {
    /**
     * Set only by openKeypad(); the helpers below throw NullPointerException if they are called
     * before it.
     */
    private MainActivity activity;

    /** MainActivity on a later start opens on the keypad; lookups then run inline. */
    private void openKeypad() {
        pastFirstStart();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleMainLooper();
        // The executor is swapped after the activity is built, so it covers the lookups that
        // typing triggers later in the tests.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void press(String keys) {
        for (char key : keys.toCharArray()) {
            // Maps each character to its key: * and # by name, and digits by indexing the array
            // with key - '0', so '7' gives dialpad7. Any other character indexes outside 0 to 9
            // and throws.
            int id = key == '*' ? IdRes.dialpadStar : key == '#' ? IdRes.dialpadHash
                    : new int[] { IdRes.dialpad0, IdRes.dialpad1, IdRes.dialpad2, IdRes.dialpad3, IdRes.dialpad4,
                            IdRes.dialpad5, IdRes.dialpad6, IdRes.dialpad7, IdRes.dialpad8, IdRes.dialpad9 }[key - '0'];
            activity.findViewById(id).performClick();
        }
        // A single idle after all the keys lets formatting and the lookup finish before the caller
        // asserts.
        idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private AlertDialog dialog() {
        idleMainLooper();
        // Returns the newest dialog, so after a button opens a follow-up dialog this picks the
        // follow-up.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void answer(int button) {
        dialog().getButton(button).performClick();
        idleMainLooper();
    }

    private String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Digits, *, # appear formatted; delete, long-press delete, long-press 0; call button state. */
    @Test
    public void typing() {
        openKeypad();
        assertFalse(activity.findViewById(IdRes.dialpadExecButton).isEnabled());
        press("0312345678");
        // Ten digits starting with 03 are grouped 2-4-4 with hyphens.
        assertEquals("03-1234-5678", text(IdRes.digits));
        assertTrue(activity.findViewById(IdRes.dialpadExecButton).isEnabled());
        activity.findViewById(IdRes.dialpadClearButton).performClick();
        // A single delete removes the last digit and the hyphens are placed again: 03-1234-567.
        assertEquals("03-1234-567", text(IdRes.digits));
        activity.findViewById(IdRes.dialpadClearButton).performLongClick();
        assertEquals("", text(IdRes.digits));
        assertFalse(activity.findViewById(IdRes.dialpadExecButton).isEnabled());
        press("0901");
        // The partial number 0901 formats as 090-1; deleting the 1 also drops the trailing hyphen.
        assertEquals("090-1", text(IdRes.digits));
        activity.findViewById(IdRes.dialpadClearButton).performClick();
        assertEquals("090", text(IdRes.digits));
        activity.findViewById(IdRes.dialpadClearButton).performLongClick();
        // Long-press delete clears the field, then long-press 0 enters +, and the *, # and 1 that
        // follow are left unformatted.
        activity.findViewById(IdRes.dialpad0).performLongClick();
        press("*#1");
        assertEquals("+*#1", text(IdRes.digits));
    }

    /** The matching contact's name, "(他N件)" for more, the no-match text opening "add contact"; empty number notice. */
    @Test
    public void nameLookup() {
        addContact("山田 太郎", "やまだ たろう", "090-1234-5678");
        addContact("佐藤 花子", "さとう はなこ", "03-1234-5678");
        addContact("佐藤 一郎", "さとう いちろう", "0312345678");
        openKeypad();
        press("09012345678");
        // Typed without hyphens, the number still matches the contact stored with them.
        assertEquals("山田 太郎", text(IdRes.matchingContact));
        activity.findViewById(IdRes.dialpadClearButton).performLongClick();
        press("0312345678");
        // Two contacts hold the same number written differently, so the label ends with (他1件), one
        // more beyond the name shown.
        assertTrue(text(IdRes.matchingContact).endsWith("(他1件)"));
        activity.findViewById(IdRes.dialpadClearButton).performLongClick();
        press("0311112222");
        assertEquals(app.getString(R.string.activDialpad_noMatchingContacts), text(IdRes.matchingContact));
        // With no match the label is tappable and starts an insert-or-edit intent carrying the
        // number in its formatted form.
        activity.findViewById(IdRes.matchingContact).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, add.getAction());
        assertEquals("03-1111-2222", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        activity.findViewById(IdRes.dialpadClearButton).performLongClick();
        // addAccess() is reached through the fragment manager's list. Called on an empty field, it
        // must only show a toast and start nothing.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialerFragment) {
                ((DialerFragment) f).addAccess();
            }
        }
        assertEquals(app.getString(R.string.activDialpad_errMsg_noInput), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Long-press the number: copy; paste (empty clipboard or no text in it, overwrite question, invalid number). */
    @Test
    public void numberMenu() {
        openKeypad();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        press("0312345678");
        // Long-press opens the number menu; going by the outcomes, the positive button copies and
        // the negative button pastes.
        activity.findViewById(IdRes.digits).performLongClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("03-1234-5678", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A raw URI clip holds no text, so paste reports the same empty-clipboard message as a
        // cleared clipboard.
        clipboard.setPrimaryClip(ClipData.newRawUri("data", Uri.parse("content://example/1")));
        activity.findViewById(IdRes.digits).performLongClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.clipboardEmptyTitle), message());

        clipboard.clearPrimaryClip();
        activity.findViewById(IdRes.digits).performLongClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.clipboardEmptyTitle), message());

        // Text with spaces and brackets triggers the overwrite question; on yes, its digits
        // 09012345678 are kept and formatted as 090-1234-5678.
        clipboard.setPrimaryClip(ClipData.newPlainText("data", "090 (1234) 5678"));
        activity.findViewById(IdRes.digits).performLongClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.pasteFromClipTitle), message());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("090-1234-5678", text(IdRes.digits));

        // With the tel: prefix the text is refused: after the overwrite is confirmed an error
        // dialog appears, and the previous number stays.
        clipboard.setPrimaryClip(ClipData.newPlainText("data", "tel:0312345678"));
        activity.findViewById(IdRes.digits).performLongClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.errorMessage), message());
        assertEquals("090-1234-5678", text(IdRes.digits));
    }

    /** The call button puts the prefix in front, asks while the intro setting is on, dials and logs. */
    @Test
    public void call() {
        openKeypad();
        press("0312345678");
        activity.findViewById(IdRes.dialpadExecButton).performClick();
        // Accepts the intro question; the autoRegistration test turns that question off through
        // IS_SHOW_CALL_INTRO_MSG.
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled URI is 0036 followed by the typed digits without hyphens, and the same
        // string is the newest call-history entry.
        assertEquals("tel:00360312345678", call.getDataString());
        assertEquals("00360312345678", DatabaseManager.getCallHistoryTable(app).getCallHistory().get(0).getTellNumber());
    }

    /** With auto-registration on, a prefixed call from a contact's details adds the dialled number to it. */
    @Test
    public void autoRegistration() {
        long id = addContact("山田 太郎", "やまだ たろう", "090-1234-5678");
        PrefsStore prefs = new PrefsStore(app);
        // Both settings are stored before the details screen is built, so it reads them on start;
        // with the intro message off, the tap dials without a dialog.
        prefs.putBoolean("IS_CONTACT_AUTO_REGISTRATION", true);
        prefs.putBoolean("IS_SHOW_CALL_INTRO_MSG", false);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The contact id is passed as an int extra under the same key that the contacts list uses.
        Activity details = Robolectric.buildActivity(ContactDetailsActivity.class, new Intent(app, ContactDetailsActivity.class)
                .putExtra("KEY_INTENT_CONTACT_ID", (int) id)).setup().get();
        idleMainLooper();
        View row = details.findViewById(R.id.phone_number);
        // Walks up from the number's view to the first ancestor with a click listener, which is
        // the row that places the call.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        idleMainLooper();
        assertEquals("tel:003609012345678", shadowOf(details).getNextStartedActivity().getDataString());
        List<String> numbers = new ArrayList<>();
        // Reads back every phone number of the contact from the stub provider.
        try (Cursor c = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, "contact_id = " + id, null, null)) {
            while (c.moveToNext()) {
                numbers.add(c.getString(0));
            }
        }
        // The stored number stays, and the dialled form with the prefix is added as a second
        // entry.
        assertEquals(Arrays.asList("090-1234-5678", "003609012345678"), numbers);
    }
}
