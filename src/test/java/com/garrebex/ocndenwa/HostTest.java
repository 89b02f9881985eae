/*
 * Sets up, for every subclass test, what the app expects from the device, and clears it again
 * afterwards. installHost runs before each test: it keeps the application and its resolver in
 * fields, grants permissions, adds ACCOUNT and routes the contacts authority to a stub provider.
 * endProcess runs after each test and resets the static fields of the classes listed in
 * STATIC_STATE. The static helpers read row texts from a ListView's adapter and replay touch
 * gestures on a list or a QuickScroll bar. The instance helpers add contacts for ACCOUNT or mark
 * the first-start screens as done in the preferences.
 */
package com.garrebex.ocndenwa;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garrebex.ocndenwa.widget.quickscroll.QuickScroll;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.common.PrefsStore;
import stubs.contacts.ContactsStubData;
import stubs.contacts.ContactsStubProvider;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * What the phone gives the app in each test: the permissions granted, one account, the contacts
 * provider (empty until a test adds contacts); and, after each test, a new process (the app's
 * static state goes, as it would when the phone ends the app).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    /**
     * This is the only account added to the account manager, and addContact stores every contact
     * under its name and type.
     */
    protected static final Account ACCOUNT = new Account("user@example.jp", "com.google");
    /**
     * endProcess reads these fully qualified class names. Class.forName throws for a name that
     * does not resolve, and that fails the teardown of every test.
     */
    private static final String[] STATIC_STATE = { "app.calldb.DatabaseManager", "app.common.AppUtils",
            "app.contactchange.ContactChangeNotifier", "app.contacts.ContactListAdapter",
            "app.contactgroups.FavoritesFragment", "app.contactgroups.ContactGroupFragment",
            "com.garrebex.ocndenwa.activity.GroupCreateActivity", "com.garrebex.ocndenwa.activity.GroupSortActivity",
            "com.google.firebase.remoteconfig.FirebaseRemoteConfig" };

    protected Application app;
    protected ContentResolver resolver;

    @Before
    public void installHost() {
        // Kept in protected fields so that subclasses and the instance helpers share the same
        // application and resolver.
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // A subclass can take a permission back after this, as a test of the request path does
        // with denyPermissions.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.CALL_PHONE, Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(app)).addAccount(ACCOUNT);
        // A new stub provider is registered for the contacts authority in every test, so each test
        // starts without contacts.
        Robolectric.setupContentProvider(ContactsStubProvider.class, ContactsContract.AUTHORITY);
    }

    @After
    public void endProcess() throws Exception {
        for (String name : STATIC_STATE) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Only static, non-final reference fields other than String are reset. Final
                // fields, primitives and strings keep the values the last test left.
                if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)
                        || field.getType().isPrimitive() || field.getType() == String.class) {
                    continue;
                }
                // Needed for private fields; get(null) works because every field that reaches here
                // is static.
                field.setAccessible(true);
                // A non-final collection is emptied in place rather than nulled, so code holding
                // that same collection sees it empty. Any other object field becomes null.
                if (field.get(null) instanceof Collection) {
                    ((Collection<?>) field.get(null)).clear();
                } else {
                    field.set(null, null);
                }
            }
        }
    }

    /** The texts of each row that the list's adapter gives. */
    protected static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // getView is given a null convertView, so each row is built anew by the adapter and does
        // not depend on the list having laid out children.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** The text of the TextView with this id in the row. */
    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The texts of a view and its visible children, each in brackets. */
    protected static String texts(View view) {
        // A hidden or gone view adds nothing, and its children are not visited either.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // An empty TextView adds nothing; a nonempty one adds its text in brackets, before the
        // texts of its children in child order. For a visible row holding a TextView "A" and a
        // group with TextViews "B" and a gone "C", the result is "[A][B]".
        String texts = view instanceof TextView && ((TextView) view).getText().length() > 0
                ? "[" + ((TextView) view).getText() + "]" : "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts += texts(((ViewGroup) view).getChildAt(i));
            }
        }
        return texts;
    }

    /** Presses row from, moves over row to and releases; held: first still for the long-press time. */
    protected static void drag(ListView list, int from, int to, boolean held) {
        // All four events share this down time, so their event times tell the list how long the
        // finger stayed down.
        long down = SystemClock.uptimeMillis();
        long late = down + ViewConfiguration.getLongPressTimeout();
        // from and to are child positions for getChildAt, so the list must be laid out with both
        // rows on screen; otherwise getChildAt returns null.
        float x = list.getWidth() / 2f;
        View source = list.getChildAt(from);
        View target = list.getChildAt(to);
        float y = (source.getTop() + source.getBottom()) / 2f;
        float y2 = (target.getTop() + target.getBottom()) / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // When held, the first move comes at the long-press time and still on the source row.
        // Otherwise the finger is already on the target row 10 ms after the press.
        list.dispatchTouchEvent(MotionEvent.obtain(down, held ? late : down + 10, MotionEvent.ACTION_MOVE, x, held ? y : y2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, late + 10, MotionEvent.ACTION_MOVE, x, y2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, late + 20, MotionEvent.ACTION_UP, x, y2, 0));
        // Runs the work the gesture posted to the main looper before the caller checks the list.
        idleMainLooper();
    }

    /** Touches the bar's right edge at height y; returns the indicator's text. */
    protected static String touch(QuickScroll bar, float y) {
        long now = SystemClock.uptimeMillis();
        // x is the bar's last pixel column, width minus one.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, y, 0));
        String text = null;
        // The text is read between DOWN and UP, so it shows the pressed state. If several TextView
        // children are visible the last one wins, and null is returned when none is.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof TextView && bar.getChildAt(i).getVisibility() == View.VISIBLE) {
                text = ((TextView) bar.getChildAt(i)).getText().toString();
            }
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, bar.getWidth() - 1, y, 0));
        return text;
    }

    /** A contact of ACCOUNT; returns its id. */
    protected long addContact(String name, String reading, String... phones) {
        return ContactsStubData.addContact(resolver, ACCOUNT.name, ACCOUNT.type, name, reading, phones);
    }

    /** The privacy policy was accepted and the tutorial read on an earlier start. */
    protected void pastFirstStart() {
        // Callers set these flags before starting an activity.
        PrefsStore prefs = new PrefsStore(app);
        prefs.putBoolean("IS_PRIVACY_ACCEPTED", true);
        prefs.putBoolean("IS_READ_TUTORIAL", true);
    }
}
