/*
 * Walks the app from its launcher entry to the main screen and records every screen on the way.
 * start prepares the phone line, contacts and a local version server, then loops. Each pass builds
 * the activity named by the previous screen's started intent, records it with show, and lets act
 * play the taps that yield the next intent. show writes a numbered PNG and prints the visible
 * texts gathered by collect.
 */
package com.garrebex.ocndenwa;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.garrebex.ocndenwa.activity.SplashActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.common.PrefsStore;
import res.IdRes;
import stubs.remoteconfig.RemoteConfigServer;
import stubs.version.VersionServer;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * The start: Robolectric stands in for the phone. It does the host's part (HostTest's account and
 * permissions, a few contacts, the version server, the user's taps), launches SplashActivity
 * as the launcher would and follows the screens to MainActivity, writing each screen as a PNG
 * under target/start/ and printing its visible texts. Run with: mvn -B test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "ja-w360dp-h640dp-xhdpi")
public class AppStart extends HostTest {
    private static HttpServer remoteConfigServer;
    /**
     * show increments this before using it, so files are numbered from 01 in the order the screens
     * were taken.
     */
    private int shot;

    /** The remote-config server answers before the app's process starts. */
    @BeforeClass
    public static void startRemoteConfigServer() throws Exception {
        remoteConfigServer = RemoteConfigServer.start(RemoteConfigServer.PORT, RemoteConfigServer.DEFAULT_FILE);
    }

    @AfterClass
    public static void stopRemoteConfigServer() {
        // A zero delay stops at once, without waiting for exchanges in progress.
        remoteConfigServer.stop(0);
    }

    @Test
    public void start() throws Exception {
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("08055556666");
        addContact("山田 太郎", "やまだ たろう", "090-1234-5678");
        addContact("佐藤 花子", "さとう はなこ", "03-1234-5678");
        addContact("Alice", "", "+81 80 1111 2222");
        // Stopped in the finally below, so its port is freed even when a screen throws.
        HttpServer server = VersionServer.start(VersionServer.PORT, VersionServer.DEFAULT_FILE);
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
            // Reading the started intent from the shadow consumes it. If it is null, the splash
            // screen started nothing and the loop never runs.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // At most five screens are followed, so screens that keep starting each other cannot
            // loop forever. MainActivity ends the walk by returning null.
            for (int step = 0; next != null && step < 5; step++) {
                // The target class is loaded by the name in the intent's component. asSubclass
                // throws if that class is not an Activity.
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
                // Runs the tasks the new screen posted during setup, so the shot shows its settled
                // state.
                idleMainLooper();
                show(screen.get());
                next = act(screen);
            }
        } finally {
            server.stop(0);
        }
        System.out.println("== REMOTE_MSG: " + new PrefsStore(app).getString("REMOTE_MSG", null));
    }

    /** The user's (and the web engine's) part on each screen; returns the screen it leads to. */
    private Intent act(ActivityController<? extends Activity> screen) throws Exception {
        Activity activity = screen.get();
        String name = activity.getClass().getSimpleName();
        if (name.equals("PrivacyRequestActivity")) {
            WebView webView = activity.findViewById(IdRes.webViewPrivacy);
            // The shadow WebView loads no page, so the page-finished callback is called by hand
            // with the last URL the screen asked it to load.
            shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
            activity.findViewById(IdRes.buttonAccept).performClick();
        } else if (name.equals("TutorialActivity")) {
            ViewPager pager = activity.findViewById(IdRes.viewPager);
            // start already recorded page 0, so the loop begins at page 1. The false flag switches
            // pages without smooth scrolling.
            for (int page = 1; page < pager.getAdapter().getCount(); page++) {
                pager.setCurrentItem(page, false);
                idleMainLooper();
                show(activity);
            }
            View complete = null;
            // Several pages may each hold a view with the complete button's id. Only a shown one
            // is taken, and the last shown match wins. If none is shown, complete stays null and
            // the click below throws.
            for (View v : activity.findViewById(android.R.id.content).getRootView().getTouchables()) {
                if (v.getId() == IdRes.ftuto_btnComplete && v.isShown()) {
                    complete = v;
                }
            }
            complete.performClick();
        } else if (name.equals("MainActivity")) {
            ViewPager pager = activity.findViewById(IdRes.view_pager);
            for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
                pager.setCurrentItem(tab, false);
                idleMainLooper();
                show(activity);
            }
            // On the keypad: dial 03-1234-5678, confirm, and see the call in the history tab.
            for (int key : new int[] { IdRes.dialpad0, IdRes.dialpad3, IdRes.dialpad1, IdRes.dialpad2, IdRes.dialpad3,
                    IdRes.dialpad4, IdRes.dialpad5, IdRes.dialpad6, IdRes.dialpad7, IdRes.dialpad8 }) {
                activity.findViewById(key).performClick();
            }
            // The exec button opens a confirmation dialog, and its positive button starts the call
            // intent that is read next.
            activity.findViewById(IdRes.dialpadExecButton).performClick();
            idleMainLooper();
            show(activity);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idleMainLooper();
            Intent call = shadowOf(activity).getNextStartedActivity();
            System.out.println("== started: " + call.getAction() + " " + call.getData());
            pager.setCurrentItem(1, false);
            // Runs the activity's onPause and onResume with the history tab current, before it is
            // recorded.
            screen.pause().resume();
            idleMainLooper();
            show(activity);
            return null;
        }
        // Any other screen leads to whatever it started. If it started nothing, that also ends the
        // walk.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Writes the screen (and any dialog over it) as a PNG and prints its visible texts. */
    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dialog that was already dismissed, so only a dialog that is
        // still showing replaces the activity's window in the picture.
        if (dialog != null && dialog.isShowing()) {
            root = dialog.getWindow().getDecorView();
        }
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        // For example, the third shot taken on the tutorial is named 03-TutorialActivity.
        String name = String.format("%02d-%s", ++shot, activity.getClass().getSimpleName());
        System.out.println("== " + name + ":" + texts);
        // createBitmap rejects a zero width or height, so a view that was never measured gives a
        // 1x1 image instead of throwing.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden view, or one with no area on screen, skips its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Texts are appended depth-first as " [text]", so the printed line follows the view
            // tree's order.
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
