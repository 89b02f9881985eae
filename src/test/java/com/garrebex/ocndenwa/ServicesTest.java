/*
 * Checks the app's analytics calls, its remote-config fetch and the client its WebViewActivity
 * puts on the WebView. Analytics are read from the log lines written under the FirebaseAnalytics
 * and GAv4 tags, which ShadowLog keeps. restartApp runs a second application start on the same
 * files, so a test can compare a first and a later start. The web tests take the client from a
 * fresh WebViewActivity and call its methods directly. The SSL test builds certificates and writes
 * them to a temporary trust store, then points the JVM's trust-store properties at it while it
 * checks.
 */
package com.garrebex.ocndenwa;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.garrebex.ocndenwa.activity.ConfigurationActivity;
import com.garrebex.ocndenwa.activity.CopyrightActivity;
import com.garrebex.ocndenwa.activity.WebViewActivity;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSslErrorHandler;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;

import app.common.PrefsStore;
import model.SettingItem;
import res.IdRes;
import res.StringRes;
import stubs.remoteconfig.RemoteConfigServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

/** Analytics, remote config and the web views' client. */
public class ServicesTest extends HostTest {
    /**
     * Captures the 36 characters of hex digits and dashes after UUID= on an app_open line, the
     * text form of a UUID.
     */
    private static final Pattern APP_OPEN_UUID = Pattern.compile("logEvent: app_open .*UUID=([0-9a-f-]{36})");

    /** Screen views and events of the screens reach the analytics stand-ins (Firebase, GA v4). */
    @Test
    public void screenAndEventReachAnalytics() {
        Activity activity = Robolectric.buildActivity(CopyrightActivity.class).setup().get();
        // The click on this view should log a link event under the version screen.
        activity.findViewById(IdRes.applicationlayout).performClick();
        Activity settings = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
        ListView list = settings.findViewById(IdRes.listView);
        // Lays out the list's rows so getChildAt can reach them; the setting's enum ordinal is
        // used as its row position.
        shadowOf(list).populateItems();
        list.getChildAt(SettingItem.LIST_CONTACT_AUTO_REGISTRATION.ordinal()).findViewById(IdRes.settingSwitch).performClick();

        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("GAv4");
        // The last GAv4 line comes from the switch tap, the latest action.
        assertEquals("send: screen=5-1 設定 {&t=event, &ec=設定一覧, &ea=Tap, &el=発信時に連絡先へ自動登録ON, &ev=0}",
                hits.get(hits.size() - 1).msg);
        String logs = analyticsLog();
        // logs is the whole FirebaseAnalytics log and serves as the failure message.
        assertTrue(logs, logs.contains("setCurrentScreen: 5-3 バージョン (CopyrightActivity)"));
        assertTrue(logs, logs.contains("logEvent: アプリケーションプライバシーポリシー ") && logs.contains("ocn_screen=5-3 バージョン")
                && logs.contains("ocn_category=バージョン") && logs.contains("ocn_action=Link"));
    }

    /** The app-open event carries a UUID made on the first start and kept for the next. */
    @Test
    public void appOpenCarriesUuidKeptAcrossStarts() {
        // The first app_open comes from the application start Robolectric ran before this test.
        String first = lastAppOpenUuid();
        // The UUID sent is the one kept in the preferences.
        assertEquals(first, new PrefsStore(app).getString("MY_UUID", null));

        restartApp();
        // Two app_open events means one per start.
        assertEquals(2, countAppOpens());
        // The second start reuses the stored UUID rather than making a new one.
        assertEquals(first, lastAppOpenUuid());
    }

    /** At the app's start, the config_data that the remote-config server holds is fetched and stored under REMOTE_MSG. */
    @Test
    public void remoteConfigStoredUnderRemoteMsg() throws Exception {
        String message = "メンテナンスのお知らせ";
        File file = File.createTempFile("remote_config", ".json");
        Files.write(file.toPath(), ("{\"config_data\":\"" + message + "\"}").getBytes(StandardCharsets.UTF_8));
        HttpServer server = RemoteConfigServer.start(RemoteConfigServer.PORT, file.toPath());
        try {
            // The fetch is started by the application start, so a restart is needed once the
            // server is up.
            restartApp();
            PrefsStore prefs = new PrefsStore(app);
            // Polls up to 100 times with 50 ms sleeps, about 5 seconds in all. Each round idles
            // the main looper so callbacks posted to it run. The fetch works on other threads,
            // which is why real time has to pass.
            for (int i = 0; i < 100 && !message.equals(prefs.getString("REMOTE_MSG", null)); i++) {
                Thread.sleep(50);
                idleMainLooper();
            }
            // This fails if the value did not arrive within the polling time.
            assertEquals(message, prefs.getString("REMOTE_MSG", null));
        } finally {
            server.stop(0);
        }
    }

    /** The web view loads the allowed URLs (http read as https) and refuses the others. */
    @Test
    public void onlyAllowedUrlsLoad() {
        WebViewClient client = webViewClient();
        // false means the WebView loads the URL itself; true means the client refuses it.
        assertFalse(client.shouldOverrideUrlLoading(null, request("file:///android_asset/htmls/copyrightnotice.html")));
        String policy = app.getString(StringRes.privacyPolicyUrl);
        assertFalse(client.shouldOverrideUrlLoading(null, request(policy)));
        // The policy URL with http in place of https is loaded too.
        assertFalse(client.shouldOverrideUrlLoading(null, request(policy.replaceFirst("^https:", "http:"))));
        assertTrue(client.shouldOverrideUrlLoading(null, request("https://other.example/page.html")));
        // A URL that merely contains the policy URL, here as a query value on another host, is
        // still refused.
        assertTrue(client.shouldOverrideUrlLoading(null, request("https://other.example/?u=" + policy)));
    }

    /** /assets/ and /res/ are served from the app's own files; other URLs go to the network. */
    @Test
    public void assetsAndResourcesServed() throws Exception {
        WebViewClient client = webViewClient();
        WebResourceResponse asset = client.shouldInterceptRequest(null,
                request("https://appassets.androidplatform.net/assets/htmls/copyrightnotice.html"));
        // The asset's bytes match the file in the app's assets folder and come with an HTML MIME
        // type.
        assertArrayEquals(bytes(app.getAssets().open("htmls/copyrightnotice.html")), bytes(asset.getData()));
        assertEquals("text/html", asset.getMimeType());

        WebResourceResponse res = client.shouldInterceptRequest(null,
                request("https://appassets.androidplatform.net/res/drawable/default_photo.png"));
        // /res/ paths map to the app's resources, here a drawable read raw.
        assertArrayEquals(bytes(app.getResources().openRawResource(R.drawable.default_photo)), bytes(res.getData()));

        // null means no interception, so the WebView fetches the URL from the network itself.
        assertNull(client.shouldInterceptRequest(null, request("https://example.com/ocndenwa/privacy-policy")));
    }

    /**
     * An SSL error proceeds only for a certificate that the device trusts, in its validity
     * period, whose subjectAltName names the page's host and that is not revoked (no CRL of the
     * provider to check); else it is cancelled.
     */
    @Test
    public void sslErrorsFollowRules() throws Exception {
        // AsyncTask work runs at once on the calling thread, so each decision is already made when
        // proceeds reads it.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // named is valid from a day ago for 30 days and has a DNS name and a CRL point. unnamed
        // has neither. expired ended a day ago but still names the host.
        X509Certificate named = cert(-1, 30, true, true);
        X509Certificate unnamed = cert(-1, 30, false, false);
        X509Certificate expired = cert(-30, -1, true, false);
        // Before the trust store is set, even the named certificate is cancelled, since the device
        // does not trust it.
        assertFalse(proceeds(named, "https://example.com/page"));

        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        store.load(null, null);
        for (X509Certificate trusted : new X509Certificate[] { named, unnamed, expired }) {
            // Aliases come from the store's size: ca0, ca1 and ca2.
            store.setCertificateEntry("ca" + store.size(), trusted);
        }
        File file = File.createTempFile("truststore", ".p12");
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, "changeit".toCharArray());
        }
        // While the checks run, the JVM's default trust-store properties point to the file.
        // finally clears them so later tests see the default again.
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        try {
            // A trusted, current certificate that names example.com proceeds, even though it
            // carries a CRL distribution point.
            assertTrue(proceeds(named, "https://example.com/page"));
            // A host that only begins with example.com does not match the DNS name.
            assertFalse(proceeds(named, "https://example.com.other.example/page"));
            // A trusted certificate without subjectAltName is cancelled, although its CN is
            // example.com.
            assertFalse(proceeds(unnamed, "https://example.com/page"));
            // A certificate that is trusted and names the host is still cancelled once it is past
            // its end date.
            assertFalse(proceeds(expired, "https://example.com/page"));
        } finally {
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
        }
    }

    /** The app's process starts again: a new OCNApplication on the same files. */
    private void restartApp() {
        Application second = new OCNApplication();
        // attach takes the test application's base context, so the second application reads and
        // writes the same preferences and files. Static fields keep their values, since endProcess
        // runs only after the test.
        ReflectionHelpers.callInstanceMethod(Application.class, second, "attach", from(Context.class, app.getBaseContext()));
        // Runs the start-up code a second time, as a new process would.
        second.onCreate();
    }

    private String analyticsLog() {
        // Joins the FirebaseAnalytics messages one per line, in logged order. The pattern's .*
        // never crosses a line, so each match stays within one event.
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    private int countAppOpens() {
        Matcher m = APP_OPEN_UUID.matcher(analyticsLog());
        int count = 0;
        // Counts every app_open line, not distinct UUIDs.
        while (m.find()) {
            count++;
        }
        return count;
    }

    private String lastAppOpenUuid() {
        Matcher m = APP_OPEN_UUID.matcher(analyticsLog());
        String uuid = null;
        // Keeps the last match, which is the latest start's event.
        while (m.find()) {
            uuid = m.group(1);
        }
        assertTrue("no app_open event", uuid != null);
        return uuid;
    }

    private WebViewClient webViewClient() {
        // The activity is built with url and title extras pointing at a bundled asset page.
        Intent intent = new Intent(app, WebViewActivity.class)
                .putExtra("url", "file:///android_asset/htmls/copyrightnotice.html").putExtra("title", "著作権情報");
        Activity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(IdRes.webViewPage);
        // Each call builds a new activity, so every check gets its client from a WebView of its
        // own.
        return shadowOf(webView).getWebViewClient();
    }

    private boolean proceeds(X509Certificate cert, String url) {
        SslErrorHandler handler = new SslErrorHandler();
        // Reports an SSL_UNTRUSTED error for the certificate on that URL; idleMainLooper then runs
        // whatever the client posted.
        webViewClient().onReceivedSslError(null, handler, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate(cert), url));
        idleMainLooper();
        ShadowSslErrorHandler shadow = Shadow.extract(handler);
        // Exactly one of proceed and cancel must have been called.
        assertTrue(shadow.wasProceedCalled() != shadow.wasCancelCalled());
        return shadow.wasProceedCalled();
    }

    /** A self-signed certificate valid between the given days from now, with or without a DNS name and a CRL point. */
    private static X509Certificate cert(int fromDay, int toDay, boolean dnsName, boolean crlPoint) throws Exception {
        KeyPairGenerator keyGen = KeyPairGenerator.getInstance("EC");
        keyGen.initialize(256);
        KeyPair keys = keyGen.generateKeyPair();
        X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
        // Issuer and subject are the same name, and the certificate is signed with its own private
        // key, which makes it self-signed.
        X500Principal name = new X500Principal("CN=example.com, O=Example CA");
        long now = System.currentTimeMillis();
        gen.setSerialNumber(BigInteger.ONE);
        gen.setIssuerDN(name);
        gen.setSubjectDN(name);
        // A long multiplier turns days into milliseconds without int overflow; fromDay -1 gives a
        // start 86,400,000 ms before now.
        gen.setNotBefore(new Date(now + fromDay * 86400000L));
        gen.setNotAfter(new Date(now + toDay * 86400000L));
        gen.setPublicKey(keys.getPublic());
        gen.setSignatureAlgorithm("SHA256withECDSA");
        if (dnsName) {
            // false marks the extension as non-critical; the CRL point is added the same way.
            gen.addExtension(Extension.subjectAlternativeName, false,
                    new GeneralNames(new GeneralName(GeneralName.dNSName, "example.com")));
        }
        if (crlPoint) {
            GeneralNames crl = new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, "http://crl.example.com/ca.crl"));
            gen.addExtension(Extension.cRLDistributionPoints, false,
                    new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(new DistributionPointName(crl), null, null) }));
        }
        return gen.generate(keys.getPrivate());
    }

    private static WebResourceRequest request(final String url) {
        // Only getUrl varies; the other methods give fixed answers for a main-frame GET with a
        // gesture and no redirect.
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static byte[] bytes(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads in 8 KB chunks and stops when read returns zero or less, then closes the stream
        // itself.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
