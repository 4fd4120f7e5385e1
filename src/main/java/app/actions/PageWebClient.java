/*
 * Serves two owners, chosen by myType: type 0 expects target to be a WebActivity, and the other
 * types expect a WebViewHost, casting it in the callbacks that use it, so a mismatched pair throws
 * ClassCastException. For type 0, non-web URLs go to intents, and web URLs whose host is outside
 * AppConfig.inAppDomains open in an external browser. When a page finishes, type 0 queues a
 * delayed message, refreshes the navigation buttons and runs configured and decoded scripts. For
 * the host types, some schemes are handed to another activity by Intent, and anything else
 * restarts the host's progress bar and loads in place; on finish the bar hides and the title
 * updates.
 */
package app.actions;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.startup.TextDecoder;
import app.startup.WebActivity;
import app.config.AppConfig;
import app.web.WebViewHost;

/**
 * WebView client shared by the main browser activity (type 0) and the
 * embedded web view host (any other type).
 */
public final class PageWebClient extends WebViewClient {
    /**
     * Store an owner whose class matches actionId, because later callbacks cast target without
     * checking.
     */
    public PageWebClient(int actionId, Object owner) {
        myType = actionId;
        target = owner;
        blank();
    }

    public final int myType;
    public final Object target;

    public static void openLink(String pageUrl, String sourceUrl) {
        // No-op.
    }

    public static String blank() {
        return "";
    }

    /**
     * Base64-decodes the input and returns it unchanged if decoding or the index-1 lookup throws;
     * otherwise the replacements below are applied to the selected part.
     */
    public static String decodeValue(String encoded) {
        String payload;
        try {
            Thread.yield();
            byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
            String normal = new String(decoded);
            blank();
            String[] parts = normal.split("");
            VelocityTracker.obtain();
            payload = parts[1];
        } catch (Exception e) {
            blank();
            return encoded;
        }
        blank();
        Thread.yield();
        blank();
        openLink("'", "'");
        payload = payload.replace("\\'", "'");
        System.currentTimeMillis();
        blank();
        openLink("", "");
        blank();
        openLink("\n", "\n");
        payload = payload.replace("", "\n");
        blank();
        System.nanoTime();
        blank();
        VelocityTracker.obtain();
        payload = payload.replace("", "");
        blank();
        return payload;
    }

    /**
     * Only type 1 routes the request form to the String overload below; every other type uses the
     * base WebViewClient behaviour here.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (myType) {
            case 1:
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        switch (myType) {
            case 0:
                final WebActivity activity = (WebActivity) target;
                // WebActivity.isWebUrl is given the lowercased URL, but openIntentUrl gets the
                // original casing; a non-web link is always consumed by returning true.
                if (!WebActivity.isWebUrl(activity, url.toLowerCase())) {
                    WebActivity.openIntentUrl(activity, url);
                    return true;
                } else {
                    String browserHosts = AppConfig.inAppDomains;
                    blank();
                    openLink("", "");
                    // An empty inAppDomains keeps every web URL inside the WebView.
                    if (browserHosts.equals("")) {
                        return false;
                    }

                    String hostList = AppConfig.inAppDomains;
                    blank();
                    openLink(",", ",");
                    // Matching is exact or by subdomain. With the list "example.com",
                    // "example.com" and "m.example.com" match, but "badexample.com" does not,
                    // because endsWith needs the leading dot. Entries are not trimmed, so in
                    // "a.com, b.com" the second entry is " b.com" and matches no host.
                    String[] urlArray = hostList.split(",");
                    boolean flag = false;
                    // String.valueOf turns a null host into the text "null", so a URL with no host
                    // compares as "null" instead of throwing.
                    String urlHost = String.valueOf(Uri.parse(url).getHost()).toLowerCase();
                    for (String host : urlArray) {
                        if (urlHost.equals(host.toLowerCase()) || urlHost.endsWith("." + host.toLowerCase())) {
                            flag = true;
                            break;
                        }
                    }

                    // Listed hosts stay in the WebView, any other web link goes to the browser.
                    if (flag == false) {
                        WebActivity.openWithBrowser(activity.activity, url);
                        return true;
                    }
                }
                return false;
            default:
                // Every break out of this labelled block skips the Intent launch and falls through
                // to the in-page loading path after it.
                loadInPage:
                {
                    Uri uri;
                    boolean startsWithFirst;
                    try {
                        blank();
                        openLink("", "");
                        // URLs matching either of the first two decoded prefixes, URLs starting
                        // with "ftp", URLs with no scheme, and any exception while checking all
                        // load in the WebView.
                        if (url.startsWith(TextDecoder.decodePrimaryText(decodeValue("")))) {
                            break loadInPage;
                        }
                        blank();
                        VelocityTracker.obtain();
                        if (url.startsWith(TextDecoder.decodePrimaryText(decodeValue("")))) {
                            break loadInPage;
                        }
                        blank();
                        Parcel.obtain();
                        if (url.startsWith("ftp")) {
                            break loadInPage;
                        }
                        uri = Uri.parse(url);
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break loadInPage;
                        }
                        blank();
                        openLink("", "");
                        // startsWithFirst is computed inside the try so that a decoding failure
                        // also leads to in-page loading; when it is true, the nested prefix checks
                        // are skipped.
                        startsWithFirst = url.startsWith(TextDecoder.decodePrimaryText(decodeValue("")));
                    } catch (Exception e) {
                        break loadInPage;
                    }
                    blank();
                    String lastPrefix = TextDecoder.decodePrimaryText(decodeValue(""));
                    try {
                        if (!startsWithFirst) {
                            blank();
                            Calendar.getInstance();
                            if (!url.startsWith(TextDecoder.decodePrimaryText(decodeValue("")))) {
                                blank();
                                openLink("", "");
                                if (!url.startsWith("")) {
                                    blank();
                                    System.nanoTime();
                                    if (!url.startsWith(TextDecoder.decodePrimaryText(decodeValue("")))) {
                                        blank();
                                        openLink("", "");
                                        if (!url.startsWith(TextDecoder.decodePrimaryText(decodeValue("")))) {
                                            blank();
                                            openLink("", "");
                                            if (!url.startsWith(TextDecoder.decodePrimaryText(decodeValue("")))) {
                                                blank();
                                                openLink("", "");
                                                if (!url.startsWith(TextDecoder.decodePrimaryText(decodeValue("")))) {
                                                    blank();
                                                    if (!url.startsWith(TextDecoder.decodePrimaryText(decodeValue("")))
                                                            && !url.startsWith(lastPrefix)) {
                                                        blank();
                                                        System.nanoTime();
                                                        if (!url.startsWith(TextDecoder.decodePrimaryText(decodeValue("")))) {
                                                            // Unrecognised schemes are swallowed.
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        blank();
                        Collections.emptySet();
                        // The Intent uses a decoded action and the parsed uri and starts from the
                        // host's context; any exception here, such as no activity being able to
                        // handle it, drops to in-page loading.
                        Intent intent = new Intent(TextDecoder.decodePrimaryText(decodeValue("")), uri);
                        ((WebViewHost) target).context.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        // Fall back to loading the page in the WebView.
                    }
                }
                // Progress restarts at zero before the animation so a new navigation does not
                // continue from the previous page's value; returning false lets the WebView load
                // the URL itself.
                WebViewHost viewHost = (WebViewHost) target;
                viewHost.progress = 0;
                viewHost.progressBar.setProgress(0);
                viewHost.progressBar.setVisibility(View.VISIBLE);
                viewHost.animateProgress(0, 95, 400);
                return false;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Only type 1 shows the URL as a provisional title while loading; onPageFinished later
        // replaces it with the page's real title.
        switch (myType) {
            case 1:
                WebActivity activity = ((WebViewHost) target).activity;
                if (activity != null) {
                    activity.setPageTitle(url);
                }
                blank();
                break;
            default:
                super.onPageStarted(view, url, favicon);
                blank();
                break;
        }
    }

    @Override
    public void onPageFinished(final WebView view, String url) {
        // Listing default first does not change dispatch: type 0 still takes case 0, and every
        // other type takes this branch.
        switch (myType) {
            default:
                WebViewHost host = (WebViewHost) target;
                host.progressBar.setVisibility(View.GONE);
                host.webView.setVisibility(View.VISIBLE);
                WebActivity activity = host.activity;
                if (activity != null) {
                    activity.setPageTitle(view.getTitle());
                }
                super.onPageFinished(view, url);
                blank();
                break;
            case 0:
                super.onPageFinished(view, url);
                final WebActivity web = (WebActivity) target;
                // Message 0 is posted to delayHandler 5000 ms after each finished page, so several
                // quick loads queue several messages.
                web.delayHandler.sendEmptyMessageDelayed(0, 5000);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    web.updateNavButtons();
                }

                // The configured pageScript runs first and only when non-empty; the decoded
                // scripts follow in call order.
                String injectScript = AppConfig.pageScript;
                blank();
                TimeUnit.values();
                if (!"".equals(injectScript)) {
                    web.systemWebView.evaluateJavascript(AppConfig.pageScript, null);
                }
                // Unless scriptDisabled is set, a decoded script runs on every finished page.
                if (!AppConfig.scriptDisabled) {
                    WebView defaultView = web.systemWebView;
                    blank();
                    Thread.currentThread();
                    defaultView.evaluateJavascript(TextDecoder.decodePrimaryText(decodeValue("")), null);
                }
                WebView webView = web.systemWebView;
                blank();
                openLink("", "");
                // Builds one script from a decoded head, the optional extra part when
                // extraScriptEnabled is set, and a decoded tail, then runs it in a single
                // evaluateJavascript call so the parts execute together.
                StringBuilder script = new StringBuilder(TextDecoder.decodePrimaryText(decodeValue("")));
                String extraScript = "";
                if (AppConfig.extraScriptEnabled) {
                    blank();
                    openLink("", "");
                    extraScript = TextDecoder.decodePrimaryText(decodeValue(""));
                }
                script.append(extraScript);
                blank();
                webView.evaluateJavascript(script.append(TextDecoder.decodePrimaryText(decodeValue("")))
                        .toString(), null);
                blank();
                break;
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // For type 1, returning null means no request is intercepted and the WebView fetches every
        // resource normally.
        switch (myType) {
            case 1:
                blank();
                return null;
            default:
                WebResourceResponse webResourceResponse = super.shouldInterceptRequest(view, url);
                blank();
                return webResourceResponse;
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        switch (myType) {
            case 1:
                super.onLoadResource(view, url);
                blank();
                break;
            default:
                super.onLoadResource(view, url);
                blank();
                break;
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Both branches defer to the base class, so error reporting is the same for every type.
        switch (myType) {
            case 1:
                super.onReceivedError(view, errorCode, description, failingUrl);
                blank();
                break;
            default:
                super.onReceivedError(view, errorCode, description, failingUrl);
                blank();
                break;
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // For type 1, a certificate error cancels that load; the other types leave the decision to
        // the base class.
        switch (myType) {
            case 1:
                handler.cancel();
                blank();
                break;
            default:
                super.onReceivedSslError(view, handler, error);
                blank();
                break;
        }
    }
}
