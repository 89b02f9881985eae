/*
 * Starts MainActivity under Robolectric, on top of HostTest's permissions, account and empty
 * contacts. One test sees the full screen with every permission granted. Another denies one
 * permission so the activity must ask for it, then answers the request both ways. The version
 * tests serve a JSON file from a local HTTP server, run the activity's background work on a paused
 * executor until none is left, and check whether the update dialog appears.
 */
package com.garrebex.ocndenwa;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.garrebex.ocndenwa.activity.MainActivity;
import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import app.calldb.AccountTable;
import app.calldb.DatabaseManager;
import app.common.PrefsStore;
import app.contactgroups.CallHistoryFragment;
import app.contactgroups.ContactGroupFragment;
import app.contactgroups.DialerFragment;
import app.contactgroups.FavoritesFragment;
import res.IdRes;
import stubs.version.VersionServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The main screen's permissions and the version check. */
public class MainScreenTest extends HostTest {
    /**
     * A new folder per test holds version.json, so no served file outlives its test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Granted, the accounts are stored, the own number saved, four tabs with icons (keypad shown). */
    @Test
    public void grantedBuildsTheScreen() {
        // The activity reads this own number and saves it in the preferences.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("09012345678");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleMainLooper();

        // The activity has stored HostTest's account in its database.
        assertTrue(AccountTable.accountExists(DatabaseManager.getInstance(app).getDatabase(), ACCOUNT.name, ACCOUNT.type));
        // The eleven digits are saved split after the third and the seventh digit.
        assertEquals("090 1234 5678", new PrefsStore(app).getString("MY_PHONE_NUMBER", null));
        TabLayout tabs = activity.findViewById(IdRes.tab_layout);
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertNotNull(tabs.getTabAt(i).getIcon());
        }
        // the tab order of constant.TabType: favourites, history, contacts, keypad
        Class<?>[] pages = { FavoritesFragment.class, CallHistoryFragment.class, ContactGroupFragment.class, DialerFragment.class };
        for (int i = 0; i < pages.length; i++) {
            // The pager adapter tags each page "android:switcher:" + pager id + ":" + position, so
            // this finds the page at position i.
            Fragment page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + IdRes.view_pager + ":" + i);
            assertEquals(pages[i], page.getClass());
        }
        // Position 3 is the keypad, the page the screen opens on.
        assertEquals(3, ((ViewPager) activity.findViewById(IdRes.view_pager)).getCurrentItem());
    }

    /** Missing permissions are requested; granted then, the screen is built; refused, the message shows and the screen closes. */
    @Test
    public void missingPermissionsRequested() {
        // This undoes one of HostTest's grants so that the activity has to request it.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        // Zero is PERMISSION_GRANTED, so granted grants all six entries, and refused denies only
        // the entry at index 3.
        int[] granted = new int[6];
        int[] refused = new int[6];
        Arrays.fill(refused, 3, 4, PackageManager.PERMISSION_DENIED);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The result handler is called below with this same request code 0.
        assertEquals(0, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CALL_PHONE));
        // There are no tabs until the request is answered.
        assertNull(activity.findViewById(IdRes.tab_layout));
        // The result handler is called directly, with the permission list the activity itself
        // requested.
        activity.onRequestPermissionsResult(0, request.requestedPermissions, granted);
        idleMainLooper();
        assertEquals(4, ((TabLayout) activity.findViewById(IdRes.tab_layout)).getTabCount());

        // A second activity is built for the refusal, because the first has already built its
        // screen.
        MainActivity refusedActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        refusedActivity.onRequestPermissionsResult(0, request.requestedPermissions, refused);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_denied),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The screen stays open until the dialog's button is pressed.
        assertFalse(refusedActivity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        assertTrue(refusedActivity.isFinishing());
    }

    /** Starts MainActivity while the version server answers with {@code answer} (null: the file is missing). */
    private MainActivity startWithVersionServer(String answer) throws Exception {
        File file = new File(folder.getRoot(), "version.json");
        // An earlier call in the same test may have left the file. Deleting it first means a null
        // answer serves no file at all.
        file.delete();
        if (answer != null) {
            Files.write(file.toPath(), answer.getBytes("UTF-8"));
        }
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTask work goes to this executor and runs only when runAll is called.
        ShadowPausedAsyncTask.overrideExecutor(background);
        HttpServer server = VersionServer.start(VersionServer.PORT, file.toPath());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Main-looper work and background tasks alternate until a round of runAll runs
            // nothing, since each side can post work to the other. The last idle handles results
            // that the final background tasks posted.
            do {
                idleMainLooper();
            } while (background.runAll() > 0);
            idleMainLooper();
            return activity;
        } finally {
            server.stop(0);
            background.shutdown();
        }
    }

    /** A newer version on the server shows the update dialog, whose button opens the store page. */
    @Test
    public void newerVersionShowsUpdateDialog() throws Exception {
        MainActivity activity = startWithVersionServer("{\"versionName\":\"1.2.0\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message shows the version the server sent.
        assertEquals(app.getString(R.string.version_update_message, "1.2.0"),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        // The positive button starts an ACTION_VIEW whose URL ends with id= and the app's package
        // name.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=" + app.getPackageName()));
    }

    /** The same version, an older one, or no answer shows nothing. */
    @Test
    public void sameOlderOrNoAnswerShowsNothing() throws Exception {
        // Three starts run in one test. getLatestDialog is not reset between them, so a dialog
        // from any start also fails every later check. String.valueOf shows which answer failed,
        // or "null" for the missing file.
        for (String answer : new String[] { "{\"versionName\":\"1.1.5\"}", "{\"versionName\":\"1.0.9\"}", null }) {
            startWithVersionServer(answer);
            assertNull(String.valueOf(answer), ShadowDialog.getLatestDialog());
        }
    }
}
