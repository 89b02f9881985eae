/*
 * Exercises ContactDetailsActivity against contacts written into the test's provider. The helpers
 * add data rows, open the screen for a contact id and a source, read texts and tap rows. Each test
 * then checks the screen's views, the intents it starts, the dialogs it shows and the rows it
 * writes back. The free-call tests fill FreeCallTable first, because both the phone rows' icons
 * and the add mode read it. The group and favourite tests follow the changes into
 * GroupSettingActivity, GroupLoader and the favourite table.
 */
package com.garrebex.ocndenwa;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.*;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.garrebex.ocndenwa.activity.ContactDetailsActivity;
import com.garrebex.ocndenwa.activity.FreeCallTimeSettingActivity;
import com.garrebex.ocndenwa.activity.GroupSettingActivity;
import com.garrebex.ocndenwa.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import app.calldb.DatabaseManager;
import app.calldb.FreeCallRecord;
import app.calldb.FreeCallTable;
import contacts.lookup.GroupLoader;
import enums.IntentSource;
import stubs.contacts.ContactsStubData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The contact details screen: its details, favourite, groups and share buttons, and its add mode. */
public class ContactDetailsTest extends HostTest {

    /** Every kind of detail is shown; e-mail, address and website rows open them; edit opens the editor. */
    @Test
    public void showsAllDetails() {
        long id = addContact("山田 太郎", "やまだ", "090-1234-5678");
        // A 4x4 PNG, so the width asserted below proves that the stored photo itself was decoded
        // into the view.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ContentValues photo = new ContentValues();
        // The photo row is attached to the contact's raw contact, whose id the stub looks up.
        photo.put(Data.RAW_CONTACT_ID, ContactsStubData.rawContactIdOf(resolver, id));
        photo.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
        photo.put(Photo.PHOTO, png.toByteArray());
        resolver.insert(Data.CONTENT_URI, photo);
        // Column names and values alternate in each call, and data2 carries the type code.
        add(id, Email.CONTENT_ITEM_TYPE, "data1", "taro@example.jp", "data2", "1");
        add(id, StructuredPostal.CONTENT_ITEM_TYPE, "data1", "東京都千代田区1-1", "data2", "2");
        add(id, Event.CONTENT_ITEM_TYPE, "data1", "1990-04-01", "data2", "3");
        add(id, Relation.CONTENT_ITEM_TYPE, "data1", "山田 花子", "data2", "14");
        add(id, Website.CONTENT_ITEM_TYPE, "data1", "https://example.jp/", "data2", "1");
        add(id, Website.CONTENT_ITEM_TYPE, "data1", "not a url", "data2", "7");
        // For Im rows data5 is the protocol column, and its code sets the label shown before the
        // handle.
        add(id, Im.CONTENT_ITEM_TYPE, "data1", "taro_im", "data5", "3");
        add(id, Nickname.CONTENT_ITEM_TYPE, "data1", "たろちゃん");
        add(id, Note.CONTENT_ITEM_TYPE, "data1", "メモです");
        // Organization rows keep the company in data1, the title in data4 and the department in
        // data5.
        add(id, Organization.CONTENT_ITEM_TYPE, "data1", "例示商事", "data4", "課長", "data5", "営業部");
        ContactsStubData.addToGroup(resolver, id, ContactsStubData.addGroup(resolver, ACCOUNT.name, ACCOUNT.type, "家族"));

        Activity activity = details(id, -1);
        assertEquals(4, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.contact_photo)).getDrawable()).getBitmap().getWidth());
        assertEquals(activity.getString(R.string.title_contact_detail), text(activity, R.id.toolbar_title_text));
        assertEquals("山田 太郎", text(activity, R.id.contact_name));
        assertEquals("やまだ", text(activity, R.id.contact_furigana));
        String all = texts(activity.findViewById(R.id.detail_container));
        // Pieces written back to back, such as a label followed by its value, must appear next to
        // each other. The phone number is shown grouped with spaces.
        for (String expected : new String[] {"[090 1234 5678]", "[taro@example.jp]", "[東京都千代田区1-1]", "[1990-04-01]",
                "[山田 花子]", "[https://example.jp/]", "[Skype][taro_im]", "[ニックネーム][たろちゃん]", "[メモです]", "[例示商事]",
                "[課長]", "[営業部]", "[グループ][・家族]"}) {
            assertTrue(expected + " in " + all, all.contains(expected));
        }

        // Each tap returns "action data": an e-mail opens a mailto URI, an address opens a geo
        // query around 0,0, and a website opens the URL itself.
        assertEquals(Intent.ACTION_SENDTO + " mailto:taro@example.jp", tap(activity, "taro@example.jp"));
        assertEquals(Intent.ACTION_VIEW + " geo:0,0?q=東京都千代田区1-1", tap(activity, "東京都千代田区1-1"));
        assertEquals(Intent.ACTION_VIEW + " https://example.jp/", tap(activity, "https://example.jp/"));
        // A website that is not a URL starts nothing and shows the invalid_url toast instead.
        assertNull(tap(activity, "not a url"));
        assertEquals(activity.getString(R.string.invalid_url), ShadowToast.getTextOfLatestToast());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_edit));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        // The editor receives the contact's lookup URI, not its plain id URI.
        assertEquals(lookupUri(id), edit.getData());
    }

    /** An unknown contact id shows "not found", no details, and edit disabled. */
    @Test
    public void unknownContactIsNotFound() {
        // No contact with id 999 was added, so the load finds nothing.
        Activity activity = details(999, -1);
        // Lets the tasks the screen posted finish before the error state is read.
        idleMainLooper();
        assertEquals(activity.getString(R.string.contact_not_found), text(activity, R.id.error_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_text).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.detail_content).getVisibility());
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_edit).isEnabled());
    }

    /** The favourite button adds the contact to the favourite table and removes it again. */
    @Test
    public void favouriteOnAndOff() {
        long id = addContact("山田 太郎", "やまだ", "090-1234-5678");
        Activity activity = details(id, -1);
        View button = activity.findViewById(R.id.favorite_button);
        button.performClick();
        // The favourite row stores the contact id as a string.
        assertEquals(String.valueOf(id), DatabaseManager.getFavoriteTable(app).getFavorites().get(0).getItemId());
        assertEquals(activity.getString(R.string.favorite_remove), text(activity, R.id.favorite_label));
        // Moves the main looper's clock two seconds ahead between the taps, running anything
        // scheduled up to then.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
        button.performClick();
        assertTrue(DatabaseManager.getFavoriteTable(app).getFavorites().isEmpty());
        assertEquals(activity.getString(R.string.favorite_add), text(activity, R.id.favorite_label));
    }

    /** The group button opens the contact's groups; a tick and an untick are saved as memberships. */
    @Test
    public void groupSetting() {
        long id = addContact("山田 太郎", "やまだ", "090-1234-5678");
        long family = ContactsStubData.addGroup(resolver, ACCOUNT.name, ACCOUNT.type, "家族");
        long friends = ContactsStubData.addGroup(resolver, ACCOUNT.name, ACCOUNT.type, "友人");
        ContactsStubData.addToGroup(resolver, id, family);
        Activity activity = details(id, -1);
        activity.findViewById(R.id.group_button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupSettingActivity.class.getName(), next.getComponent().getClassName());

        Activity groups = Robolectric.buildActivity(GroupSettingActivity.class, next).setup().get();
        ListView list = groups.findViewById(R.id.groupList);
        // populateItems creates the list's child views, which Robolectric does not lay out on its
        // own.
        shadowOf(list).populateItems();
        CheckBox familyBox = list.getChildAt(0).findViewById(R.id.member_check);
        CheckBox friendsBox = list.getChildAt(1).findViewById(R.id.member_check);
        assertTrue(familyBox.isChecked());
        assertFalse(friendsBox.isChecked());
        // Each click toggles its box, so the family membership is to be removed and the friends
        // one added.
        familyBox.performClick();
        friendsBox.performClick();
        // Saving runs an AsyncTask. The inline executor finishes its work synchronously, and
        // idleMainLooper then delivers its result.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        groups.findViewById(R.id.saveButton).performClick();
        idleMainLooper();
        assertTrue(groups.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(groups).getResultCode());
        // Only the friends group remains, which proves that both the removal and the addition were
        // written.
        assertEquals("[" + friends + "]", GroupLoader.getGroupIds(resolver, String.valueOf(id)).toString());
    }

    /** Share sends the contact's vCard URI through a chooser; a contact deleted meanwhile is not shared. */
    @Test
    public void shareAsVcard() {
        // A second contact exists, so the URI must carry the shared contact's own lookup key.
        addContact("佐藤 花子", "さとう", "03-1234-5678");
        long id = addContact("山田 太郎", "やまだ", "090-1234-5678");
        Activity activity = details(id, -1);
        activity.findViewById(R.id.free_call_button).performClick();
        // The started intent is a chooser, and the send intent sits in its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/x-vcard", send.getType());
        // The lookup URI's path reads contacts/lookup/<key>/<id>, so segment 2 is the lookup key
        // that is appended to the vCard URI.
        assertEquals(Uri.withAppendedPath(Contacts.CONTENT_VCARD_URI, lookupUri(id).getPathSegments().get(2)),
                send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The contact is deleted after the screen has loaded it.
        resolver.delete(ContentUris.withAppendedId(Contacts.CONTENT_URI, id), null, null);
        activity.findViewById(R.id.free_call_button).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The contacts tab's menu offers "add contact", which opens the system editor. */
    @Test
    public void addContactFromMenu() {
        pastFirstStart();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleMainLooper();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
        // Index 2 is the contacts tab. Idling lets the page switch settle before the menu is
        // opened.
        idleMainLooper();
        // The add item's visibility is checked only after the action menu has been clicked.
        shadowOf(main).clickMenuItem(R.id.action_menu);
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_contact_add).isVisible());
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_contact_add));
        Intent insert = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, insert.getAction());
        assertEquals(Contacts.CONTENT_ITEM_TYPE, insert.getType());
    }

    /** Add mode refuses prefixed, listed and regulatory numbers; a plain one goes to the time setting. */
    @Test
    public void addModeRefusals() {
        // Rows follow the order the numbers were added: a prefixed one, a listed one, a regulatory
        // one, then a plain one.
        long id = addContact("山田 太郎", "やまだ", "0036-090-1111-2222", "03-5555-6666", "110", "090-3333-4444");
        new FreeCallTable(app).insertFreeCall("1", 0, "03-5555-6666", "2", "携帯", 0, "00:00", "00:00");
        Activity activity = details(id, IntentSource.FREE_CALL_ADD.getValue());
        ViewGroup rows = activity.findViewById(R.id.detail_container);
        int[] messages = {R.string.error_prefixed_number, R.string.error_already_registered, R.string.error_regulatory_number};
        // Each refusal shows a dialog with the matching message. OK closes it, and nothing is
        // started.
        for (int i = 0; i < messages.length; i++) {
            rows.getChildAt(i).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(messages[i]), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        rows.getChildAt(3).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FreeCallTimeSettingActivity.class.getName(), next.getComponent().getClassName());
        // The time setting receives a FreeCallRecord carrying the number exactly as stored, dashes
        // included.
        assertEquals("090-3333-4444", ((FreeCallRecord) next.getSerializableExtra("KEY_INTENT_FREE_CALL_USER")).getPhoneNumber());
    }

    /** Phone rows' free-call and status icons follow the free-call list and its time window. */
    @Test
    public void phoneRowIcons() {
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        long now = System.currentTimeMillis();
        // The window runs from two to three hours after now (7,200,000 and 10,800,000 ms), so the
        // current time is always outside it, even when the window wraps past midnight. For
        // example, at 22:30 the window is 00:30–01:30.
        String start = hhmm.format(new Date(now + 7200000)), end = hhmm.format(new Date(now + 10800000));
        long id = addContact("山田 太郎", "やまだ", "090-1111-2222", "03-5555-6666", "06-7777-8888", "110");
        FreeCallTable table = new FreeCallTable(app);
        table.insertFreeCall(String.valueOf(id), 0, "03-5555-6666", "2", "携帯", 0, "00:00", "00:00");
        table.insertFreeCall(String.valueOf(id), 1, "06-7777-8888", "2", "携帯", 1, start, end);
        ViewGroup rows = details(id, -1).findViewById(R.id.detail_container);
        // plain: prefix mark only; listed: free-call icon only; listed but out of its window: both; regulatory: none
        assertIcons(rows.getChildAt(0), 0, View.VISIBLE);
        assertIcons(rows.getChildAt(1), R.drawable.ic_free_call, View.GONE);
        assertIcons(rows.getChildAt(2), R.drawable.ic_free_call_timed, View.VISIBLE);
        assertIcons(rows.getChildAt(3), 0, View.GONE);
    }

    private static void assertIcons(View row, int serviceIcon, int statusVisibility) {
        ImageView service = row.findViewById(R.id.phone_service_icon);
        assertEquals(serviceIcon == 0 ? View.GONE : View.VISIBLE, service.getVisibility());
        // A serviceIcon of 0 means no icon: the view must be gone, and its drawable is not read.
        // Otherwise the view must be visible, with a drawable created from that resource.
        assertEquals(serviceIcon, serviceIcon == 0 ? 0 : shadowOf(service.getDrawable()).getCreatedFromResId());
        assertEquals(statusVisibility, row.findViewById(R.id.phone_status_icon).getVisibility());
    }

    private Activity details(long contactId, int from) {
        Intent intent = new Intent(app, ContactDetailsActivity.class);
        // The contact id is narrowed to an int for the extra. Tests pass -1 as the source for the
        // plain details view, and FREE_CALL_ADD's value for add mode.
        intent.putExtra("KEY_INTENT_CONTACT_ID", (int) contactId);
        intent.putExtra("KEY_INTENT_FROM_ACTIVITY", from);
        return Robolectric.buildActivity(ContactDetailsActivity.class, intent).setup().get();
    }

    private void add(long contactId, String mimetype, String... columnsAndValues) {
        ContactsStubData.addData(resolver, contactId, mimetype, columnsAndValues);
    }

    private Uri lookupUri(long contactId) {
        // Asks the provider to turn the contact's id URI into its lookup URI.
        return Contacts.getLookupUri(resolver, ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the detail row that shows the value; returns the action and data it started, or null. */
    private static String tap(Activity activity, String value) {
        ViewGroup container = activity.findViewById(R.id.detail_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            // The value is matched in brackets, so it must equal a whole text piece, not just part
            // of one.
            if (texts(container.getChildAt(i)).contains("[" + value + "]")) {
                container.getChildAt(i).performClick();
                // Taking the started intent consumes it, so later taps start from an empty record.
                Intent started = shadowOf(activity).getNextStartedActivity();
                return started == null ? null : started.getAction() + " " + started.getData();
            }
        }
        // If no row shows the value, the test fails with the value as the message.
        throw new AssertionError(value);
    }
}
