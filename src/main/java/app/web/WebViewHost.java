/*
 * Builds the WebView environment at construction time. It attaches a page client, a chrome handler
 * and a JavaScript bridge, the bridge under a name decoded at runtime. It restores the text zoom
 * from shared preferences and applies a fixed set of WebSettings. It also sets up the progress
 * bar. Other classes read and write the public fields, such as progress, customView and
 * loadingView. animateProgress drives the bar through a single ValueAnimator and replaces any run
 * still in progress.
 */
package app.web;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.actions.PageWebClient;
import app.startup.AppBootstrap;
import app.startup.TextDecoder;
import app.startup.WebActivity;
import app.startup.web.SystemWebView;

import app.config.AppConfig;
import app.util.PixelProbe;

public final class WebViewHost {
    public int progress = 0;
    public final WebActivity activity;
    public final ProgressBar progressBar;
    public final Context context;
    public View loadingView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public final SystemWebView webView;
    public WebSettings settings;
    public View customView;
    public ValueAnimator progressAnimator;

    public WebViewHost(WebActivity activity, SystemWebView webView, ProgressBar progressBar, WebActivity context) {
        PageWebClient pageWebClient = new PageWebClient(1, this);
        WebChromeHandler chromeHandler = new WebChromeHandler(this);
        this.activity = activity;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;
        this.settings = webView.getSettings();
        JsBridge jsBridge = new JsBridge(this);
        sentinel();
        ignorePair("w7zFq8SJw7ljxIlac082eElQSG5NV3J4SU5xWVhaaFgyOWlhc2VjeGF2RWc4TzZ4YXZFZ3c9PcO5Y8SJYsO8xIs=",
                "w7zFq8SJw7ljxIlac082eElQSG5NV3J4SU5xWVhaaFgyOWlhc2VjeGF2RWc4TzZ4YXZFZ3c9PcO5Y8SJYsO8xIs=");
        // Page scripts reach the bridge's @JavascriptInterface methods as properties of a global
        // object named by this decoded string.
        webView.addJavascriptInterface(jsBridge,
                TextDecoder.decodePrimaryText(decodeString("w7zFq8SJw7ljxIlac082eElQSG5NV3J4SU5xWVhaaFgyOWlhc2VjeGF2RWc4TzZ4YXZFZ3c9PcO5Y8SJYsO8xIs=")));
        this.settings.setBlockNetworkImage(false);
        // AppBootstrap.instance must be set before this constructor runs. Otherwise it throws
        // IllegalStateException before any settings are applied.
        Context appContext = AppBootstrap.instance;
        if (appContext == null) {
            throw new IllegalStateException();
        }
        int currentTextSize = PixelProbe.textSize;
        SharedPreferences prefs = AppConfig.prefs;
        sentinel();
        ignorePair("spn", "spn");
        // The "spn" preferences are opened lazily and shared through AppConfig.prefs, so later
        // readers reuse the same instance.
        if (prefs == null) {
            AppConfig.prefs = appContext.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
        }
        SharedPreferences storedPrefs = AppConfig.prefs;
        sentinel();
        // text sizes below 50 are reset to 100 and stored again
        if ((PixelProbe.textSize = storedPrefs.getInt("ts", currentTextSize)) < 50) {
            PixelProbe.textSize = 100;
            Context appContext2 = AppBootstrap.instance;
            if (appContext2 == null) {
                throw new IllegalStateException();
            }
            int newTextSize = PixelProbe.textSize;
            if (AppConfig.prefs == null) {
                AppConfig.prefs = appContext2.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
            }
            AppConfig.prefs.edit().putInt("ts", newTextSize).commit();
        }
        int textZoom = PixelProbe.textSize;
        // The zoom value read or repaired above is applied here as a percentage.
        this.settings.setTextZoom(textZoom);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(true);
        String userAgent = AppConfig.userAgent;
        sentinel();
        ViewConfiguration.getLongPressTimeout();
        // An empty configured user agent leaves the WebView's default string in place.
        if (!"".equals(userAgent)) {
            settings.setUserAgentString(AppConfig.userAgent);
        }
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        Context app = webView.getContext().getApplicationContext();
        sentinel();
        Looper.getMainLooper();
        // getDir creates the directory if it does not exist. The returned path is discarded, so
        // only that creation has an effect.
        app.getDir(TextDecoder.decodePrimaryText(decodeString("w7zFq8SLw7ljxIlZV1hFaGNlY3hhdkVnMk5oWTJobHg1ekZxOFNEdzdsa3hJVT3DuWPEiWJixI0=")),
                4).getPath();
        Context webContext = webView.getContext();
        sentinel();
        ignorePair("ZsO6xI3DuWPEiVpNZWF4SWZIbk1XcnhJTmtZWFJoWW1GelpjZWN4YXZFZzJOanhJYz3DuWPEiWbDvMSP",
                "ZsO6xI3DuWPEiVpNZWF4SWZIbk1XcnhJTmtZWFJoWW1GelpjZWN4YXZFZzJOanhJYz3DuWPEiWbDvMSP");
        // WebSQL databases are stored under a second app directory, which is also created on
        // demand.
        settings.setDatabasePath(webContext.getDir(TextDecoder.decodePrimaryText(decodeString("ZsO6xI3DuWPEiVpNZWF4SWZIbk1XcnhJTmtZWFJoWW1GelpjZWN4YXZFZzJOanhJYz3DuWPEiWbDvMSP")),
                4).getPath());
        // Compatibility mode lets an HTTPS page load some HTTP content, such as images, while
        // other insecure content stays blocked.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setLoadsImagesAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
        // A range of 0 to 100 matches the progress values the WebView reports.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        // The clients are attached last, after all settings are in place.
        webView.setWebViewClient(pageWebClient);
        webView.setWebChromeClient(chromeHandler);
        sentinel();
    }

    /**
     * Any running animation is stopped first, with its update listeners removed so it pushes no
     * more values. Only one animator drives the bar at a time. The chrome handler calls
     * animateProgress(95, 100, 100), which moves the bar from 95 to 100 in 100 ms, slowing toward
     * the end.
     */
    public final void animateProgress(int from, int to, int durationMs) {
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
        progressAnimator = ValueAnimator.ofInt(from, to);
        progressAnimator.addUpdateListener(new ProgressUpdateListener(0, this));
        progressAnimator.addListener(new ProgressAnimatorListener(0, this));
        progressAnimator.setDuration(durationMs);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
        sentinel();
    }

    public static String sentinel() {
        return "tjg37o_9dagcvpd7rksjsm219408_n1_faihd25f7g";
    }

    // Decodes a Base64 payload wrapped between marker strings; returns the input unchanged on failure.
    public static String decodeString(String encoded) {
        String payload;
        try {
            TimeUnit.values();
            byte[] bytes = Base64.decode(encoded, 0);
            Thread.currentThread();
            String decoded = new String(bytes);
            sentinel();
            Looper.getMainLooper();
            // Only the text between the first two markers is kept. A missing marker makes parts[1]
            // throw, and the input is then returned unchanged.
            String[] parts = decoded.split("\u00f9c\u0109");
            ViewConfiguration.getLongPressTimeout();
            payload = parts[1];
        } catch (Exception e) {
            sentinel();
            return encoded;
        }
        sentinel();
        Thread.yield();
        sentinel();
        Thread.yield();
        // Unescaping runs in a fixed order: quotes, then newlines, then carriage returns are
        // removed.
        String unescapedQuotes = payload.replace("\\'", "'");
        ViewConfiguration.getPressedStateDuration();
        sentinel();
        ignorePair("\\n", "\\n");
        sentinel();
        ignorePair("\n", "\n");
        String withNewlines = unescapedQuotes.replace("\\n", "\n");
        Collections.emptyList();
        sentinel();
        ignorePair("\\r", "\\r");
        sentinel();
        Collections.emptySet();
        String result = withNewlines.replace("\\r", "");
        sentinel();
        return result;
    }

    public static void ignorePair(String a, String b) {
    }
}
