/*
 * A WebViewClient that serves app assets and resources through virtual /assets/ and /res/ paths
 * and turns off file and content access. It keeps in-view navigation to allowed URL prefixes, with
 * blocked substrings taking precedence. On TLS errors it runs its own checks: validity dates,
 * trust against the platform store, and host name against subjectAltName. Only when these pass
 * does it fetch a CRL on a background thread before proceeding or cancelling. An optional listener
 * hears each page finish.
 */
package app.common;

import android.content.Context;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import androidx.webkit.WebViewAssetLoader;

import res.ArrayResources;

public class WebViewSecurityClient extends WebViewClient {
    /**
     * allowedUrls holds prefixes from the resource array plus any from the caller; blockedUrls
     * holds substrings from the caller only.
     */
    private final List<String> allowedUrls;
    private final List<String> blockedUrls;
    private final PageFinishedListener listener;
    // Define virtual paths to access assets and resources
    private final WebViewAssetLoader assetLoader;
    public interface PageFinishedListener {
        void onFinished(WebView view, String url);
    }

    public WebViewSecurityClient(Context context, WebView webView) {
        // Passes the resource allow list only, with no blocked entries and no listener.
        this(context, webView, null, null, null);
    }

    public WebViewSecurityClient(
            Context context,
            WebView webView,
            List<String> allowedUrls,
            List<String> blockedUrls,
            PageFinishedListener listener
    ) {

        // This loader is the one consulted in shouldInterceptRequest for every request.
        assetLoader = new WebViewAssetLoader.Builder()
                        .addPathHandler("/assets/", new WebViewAssetLoader.AssetsPathHandler(context))
                        .addPathHandler("/res/", new WebViewAssetLoader.ResourcesPathHandler(context))
                        .build();

        // Disable file access (local files not accessible)
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        // Resource entries come first and caller entries are appended; duplicates do no harm
        // because matching stops at the first hit.
        String[] defaultAllow = context.getResources().getStringArray(ArrayResources.allowed_urls);
        this.allowedUrls = new ArrayList<>();
        Collections.addAll(this.allowedUrls, defaultAllow);
        if (allowedUrls != null) {
            this.allowedUrls.addAll(allowedUrls);
        }

        this.blockedUrls = new ArrayList<>();
        if (blockedUrls != null) {
            this.blockedUrls.addAll(blockedUrls);
        }

        this.listener = listener;

        new WebViewAssetLoader.Builder()
                .addPathHandler("/assets/", new WebViewAssetLoader.AssetsPathHandler(context))
                .addPathHandler("/res/", new WebViewAssetLoader.ResourcesPathHandler(context))
                .build();

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (listener != null) {
            listener.onFinished(view, url);
        }
    }

    /**
     * The address is chosen by the issuer name, not read from the certificate's extension: one
     * issuer marker maps to a fixed CRL and every other issuer gets null.
     */
    private String getCrlUrl(X509Certificate cert) {
        String issuer = cert.getIssuerX500Principal().getName();
        if (issuer.contains("NTT")) {
            return "http://crl.provider.example/some.crl";
        }
        return null;
    }

    /**
     * Returns true only when a CRL was fetched within the 3-second timeouts, parsed and lists the
     * certificate; a missing extension, a null URL or any exception all return false. It does
     * network I/O, so it runs only inside doInBackground.
     */
    private boolean isRevoked(X509Certificate cert) {
        try {
            byte[] crlDPExtension = cert.getExtensionValue("2.5.29.31");
            if (crlDPExtension == null) {
                Log.w("CRL", "No CRL distribution point found.");
                return false;
            }

            String crlUrl = getCrlUrl(cert);
            if (crlUrl == null) {
                Log.w("CRL", "Unable to parse CRL URL.");
                return false;
            }

            HttpURLConnection conn = (HttpURLConnection) new URL(crlUrl).openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);

            InputStream crlStream = conn.getInputStream();
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509CRL crl = (X509CRL) cf.generateCRL(crlStream);
            crlStream.close();

            return crl.isRevoked(cert);
        } catch (Exception e) {
            Log.e("CRL", "Failed to check revocation", e);
            return false;
        }
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        try {
            // Below Android Q cert stays null, so checkValidity throws and the outer catch cancels
            // the load.
            final X509Certificate cert = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    ? error.getCertificate().getX509Certificate()
                    : null;

            // Throws for an expired or not-yet-valid certificate, which leads to cancel.
            cert.checkValidity();

            // The certificate must chain to a root the device trusts; a self-signed or unknown
            // issuer throws here.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted roots.
            factory.init((KeyStore) null);
            ((X509TrustManager) factory.getTrustManagers()[0])
                    .checkServerTrusted(new X509Certificate[]{cert}, "UNKNOWN");

            // A subjectAltName must name the page's host, directly or as a wildcard "*.x" for one
            // label before x.
            String pageHost = Uri.parse(error.getUrl()).getHost();
            boolean isValid = false;
            try {
                Collection<List<?>> altNames = cert.getSubjectAlternativeNames();
                if (altNames != null) {
                    for (List<?> altName : altNames) {
                        if (altName.get(1) instanceof String) {
                            String host = (String) altName.get(1);
                            if (host.equalsIgnoreCase(pageHost) || host.startsWith("*.") && pageHost.indexOf('.') > 0
                                    && host.substring(1).equalsIgnoreCase(pageHost.substring(pageHost.indexOf('.')))) {
                                isValid = true;
                                break;
                            }
                        }
                    }
                }
            }
            catch (CertificateParsingException e) {
                AppUtils.logError("SSL", "Error parsing subjectAltName" + e);
            }

            if (!isValid && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                String cn = cert.getSubjectX500Principal().getName();
                if (cn != null && cn.contains("CN=")) {
                    isValid = true;
                }
            }

            if (!isValid) {
                handler.cancel();
            } else {
                // The revocation list is fetched off the main thread, which allows no network
                // access; the handler is answered back on the main thread.
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        return isRevoked(cert);
                    }

                    @Override
                    protected void onPostExecute(Boolean revoked) {
                        if (revoked) {
                            Log.w("SSL", "Certificate is revoked");
                            handler.cancel();
                        } else {
                            handler.proceed();
                        }
                    }
                }.execute();
            }

        } catch (Exception e) {
            // Any exception, whether from the trust check, the validity check or a null
            // certificate, cancels the load; logError does nothing, so the cause is not recorded.
            AppUtils.logError("SSL", "Certificate validation failed" + e);
            handler.cancel();
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Returns null for URLs outside the loader's domain and paths, which lets the WebView load
        // them normally.
        return assetLoader.shouldInterceptRequest(request.getUrl());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();

        // Match against the lists using the https form of the URL
        url = url.replaceFirst("^http:", "https:");

        // Check blocked list first
        for (String blocked : blockedUrls) {
            // This is a substring match anywhere in the URL, and because it is checked first a
            // blocked entry wins over an allowed prefix.
            if (url.contains(blocked)) {
                return true; // Block it
            }
        }

        // Check allowed list: the URL must start with an allowed entry
        for (String allowed : allowedUrls) {
            if (url.startsWith(allowed)) {
                return false; // Allow normal loading
            }
        }

        // Returning true stops the WebView from loading the URL, and nothing else opens it here,
        // so unmatched links do nothing.
        return true;
    }
}
