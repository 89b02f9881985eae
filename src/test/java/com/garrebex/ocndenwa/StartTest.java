/*
 * Robolectric tests for how the app starts and for the screens on its first run. SplashActivity
 * reads the flags IS_PRIVACY_ACCEPTED and IS_READ_TUTORIAL to choose the privacy policy, the
 * tutorial or MainActivity. It also turns a number from a tel: or own-scheme VIEW intent into
 * plain digits stored under PHONE_NUMBER_FROM_SCHEME, which MainActivity shows once and then
 * clears. The privacy screen enables "accept" only after its page has finished loading. The
 * tutorial records completion only when it was not opened from the settings. Every check goes
 * through a new PrefsStore, so the tests depend on it reading what the activities wrote.
 */
package com.garrebex.ocndenwa;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.garrebex.ocndenwa.activity.ConfigurationActivity;
import com.garrebex.ocndenwa.activity.MainActivity;
import com.garrebex.ocndenwa.activity.PrivacyRequestActivity;
import com.garrebex.ocndenwa.activity.SplashActivity;
import com.garrebex.ocndenwa.activity.TutorialActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.common.PrefsStore;
import app.contactgroups.TutorialFragment;
import res.IdRes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** Launch routing, a number from another app, the privacy policy, the tutorial. */
public class StartTest extends HostTest {

    private PrefsStore prefs() {
        return new PrefsStore(app);
    }

    /**
     * This is the MAIN/LAUNCHER intent the home screen sends, resolved from the manifest.
     */
    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Starts SplashActivity with the intent; returns the class name of the screen it leads to. */
    private String splashTo(Intent intent) {
        // The splash must finish itself. If it starts nothing, the chained call throws and the
        // test fails.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    /** First start → privacy policy, then → tutorial, later starts → MainActivity. */
    @Test
    public void launchRouting() {
        // Each step uses a new splash, and the flags are set in the order the routing checks them:
        // no flags gives the policy, the policy flag alone gives the tutorial, and both give
        // MainActivity.
        assertEquals(PrivacyRequestActivity.class.getName(), splashTo(launcher()));
        prefs().putBoolean("IS_PRIVACY_ACCEPTED", true);
        assertEquals(TutorialActivity.class.getName(), splashTo(launcher()));
        prefs().putBoolean("IS_READ_TUTORIAL", true);
        assertEquals(MainActivity.class.getName(), splashTo(launcher()));
    }

    /** A launcher start into an existing task only closes; a VIEW start there routes. */
    @Test
    public void duplicateLauncherStartCloses() {
        pastFirstStart();
        ActivityController<SplashActivity> duplicate = Robolectric.buildActivity(SplashActivity.class, launcher());
        // Making the activity not the task root stands for a start on top of a task that is
        // already running.
        shadowOf(duplicate.get()).setIsTaskRoot(false);
        // finish() in onCreate: the system then skips onStart/onResume.
        assertTrue(duplicate.create().get().isFinishing());
        assertNull(shadowOf(duplicate.get()).getNextStartedActivity());

        ActivityController<SplashActivity> view = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("tel:117")));
        shadowOf(view.get()).setIsTaskRoot(false);
        // A VIEW start is not closed, even when it is not the task root, because it carries a
        // number to route.
        assertFalse(view.create().get().isFinishing());
    }

    /** A tel: number (full-width digits) is saved, shown on the keypad once, then dropped. */
    @Test
    public void numberFromAnotherApp() {
        pastFirstStart();
        // The full-width digits become ASCII digits and the hyphens are dropped, so the stored
        // value is 0312345678.
        assertEquals(MainActivity.class.getName(),
                splashTo(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:０３-１２３４-５６７８"))));
        assertEquals("0312345678", prefs().getString("PHONE_NUMBER_FROM_SCHEME", null));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleMainLooper();
        // MainActivity formats the stored digits with hyphens and then removes the value, so a
        // second start shows an empty keypad.
        assertEquals("03-1234-5678", ((TextView) main.findViewById(IdRes.digits)).getText().toString());
        assertNull(prefs().getString("PHONE_NUMBER_FROM_SCHEME", null));

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleMainLooper();
        assertEquals("", ((TextView) again.findViewById(IdRes.digits)).getText().toString());
    }

    /** The own scheme reaches the splash, drops its first 8 characters when longer, keeps digits. */
    @Test
    public void ownSchemeNumber() {
        pastFirstStart();
        Intent own = new Intent(Intent.ACTION_VIEW, Uri.parse("prefixcall:123456780312345678"));
        // This resolves the intent through the manifest, which proves the own scheme reaches the
        // splash before any parsing is tested.
        assertEquals(SplashActivity.class.getName(), app.getPackageManager().resolveActivity(own, 0).activityInfo.name);
        // First case: 18 characters after the scheme, longer than 8, so the first 8 are dropped
        // and 0312345678 is left. Second case: exactly 8 characters, so nothing is dropped. The
        // fourth case has no digits once 8 are dropped, and the web URL is not the scheme.
        String[][] cases = {
                { "prefixcall:123456780312345678", "0312345678" },
                { "prefixcall:01201234", "01201234" },
                { "prefixcall:12345678%EF%BC%90%EF%BC%93(1234)5678", "0312345678" },
                // nothing usable: the number saved before stays
                { "prefixcall:12345678abc", "0312345678" },
                { "https://example.com/0120123456", "0312345678" },
        };
        // All cases write to one store, so the last two expect the value left by the cases before
        // them, and reordering the cases breaks them. c[0] names the failing case.
        for (String[] c : cases) {
            splashTo(new Intent(Intent.ACTION_VIEW, Uri.parse(c[0])));
            assertEquals(c[0], c[1], prefs().getString("PHONE_NUMBER_FROM_SCHEME", null));
        }
    }

    /** Online, the policy page loads; once finished "accept" records it and opens the tutorial. */
    @Test
    public void privacyPolicyAccept() {
        PrivacyRequestActivity activity = Robolectric.buildActivity(PrivacyRequestActivity.class).setup().get();
        WebView webView = activity.findViewById(IdRes.webViewPrivacy);
        assertEquals(app.getString(com.garrebex.ocndenwa.R.string.privacyPolicyUrl), shadowOf(webView).getLastLoadedUrl());
        View accept = activity.findViewById(IdRes.buttonAccept);
        // Robolectric's WebView loads nothing, so the test calls the client's onPageFinished
        // itself; until that call, "accept" stays disabled.
        assertFalse(accept.isEnabled());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertTrue(accept.isEnabled());

        accept.performClick();
        assertTrue(prefs().getBoolean("IS_PRIVACY_ACCEPTED", false));
        assertEquals(TutorialActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Offline, a dialog offers the Wi-Fi settings; "help" shows its message and closes. */
    @Test
    public void privacyPolicyOfflineAndHelp() {
        // With no active network the screen treats itself as offline: it hides the web view and
        // shows the dialog instead of loading the page.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PrivacyRequestActivity activity = Robolectric.buildActivity(PrivacyRequestActivity.class).setup().get();
        assertEquals(View.INVISIBLE, activity.findViewById(IdRes.webViewPrivacy).getVisibility());
        AlertDialog offline = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(com.garrebex.ocndenwa.R.string.noNetworkMessage), messageOf(offline));
        offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the button's click handling finish before the started
        // intent is read.
        idleMainLooper();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        activity.findViewById(IdRes.buttonHelp).performClick();
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(com.garrebex.ocndenwa.R.string.networkErrorMessage), messageOf(help));
        // The help dialog leaves the screen open; only its positive button finishes the activity.
        assertFalse(activity.isFinishing());
        help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    /**
     * androidx AlertDialog shows its message in the view with id android.R.id.message.
     */
    private static String messageOf(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The "complete" button of the tutorial's current page, null when that page shows none. */
    private static View completeButton(TutorialActivity activity) {
        // The pager index starts at 0 and the fragment's "page" argument starts at 1, so current
        // item 3 matches page 4. The manager can hold fragments for neighbouring pages too, which
        // is why the match is by argument.
        int page = ((ViewPager) activity.findViewById(IdRes.viewPager)).getCurrentItem() + 1;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TutorialFragment && fragment.getArguments().getInt("page") == page) {
                View complete = fragment.getView().findViewById(IdRes.ftuto_btnComplete);
                // A hidden button gives null, and so does a page with no fragment, so callers can
                // assert that the button is absent.
                return complete.getVisibility() == View.VISIBLE ? complete : null;
            }
        }
        return null;
    }

    /** Swipe the pages; "complete" only on the last, which records it and opens MainActivity. */
    @Test
    public void tutorialComplete() {
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = activity.findViewById(IdRes.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page);
            // Idling lets the pager create and attach the fragment for the new page before it is
            // looked up.
            idleMainLooper();
            assertNull(completeButton(activity));
        }
        pager.setCurrentItem(3);
        idleMainLooper();
        // If the last page showed no button, completeButton would return null and this call would
        // fail the test.
        completeButton(activity).performClick();
        assertTrue(prefs().getBoolean("IS_READ_TUTORIAL", false));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Opened from the settings, "complete" only closes the tutorial. */
    @Test
    public void tutorialFromSettingsOnlyCloses() {
        pastFirstStart();
        prefs().putBoolean("IS_READ_TUTORIAL", false);
        ActivityController<TutorialActivity> controller = Robolectric.buildActivity(TutorialActivity.class);
        // The calling activity is set before setup, so the tutorial sees the settings screen as
        // its caller from the start.
        shadowOf(controller.get()).setCallingActivity(new ComponentName(app, ConfigurationActivity.class));
        TutorialActivity activity = controller.setup().get();
        ((ViewPager) activity.findViewById(IdRes.viewPager)).setCurrentItem(3);
        idleMainLooper();
        completeButton(activity).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Opened from the settings, the tutorial only finishes: it starts no screen and leaves the
        // flag false, which the default of true would otherwise hide.
        assertFalse(prefs().getBoolean("IS_READ_TUTORIAL", true));
    }
}
