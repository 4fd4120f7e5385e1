/*
 * Configures an X5 WebView for a WebActivity and holds the state its page client, chrome client
 * and script bridge share with it. The constructor hands itself to a WebPageClient, a
 * WebChromeHandler2 and a JsBridge2. It then reads or repairs the stored text zoom, applies
 * script, storage, cache and layout settings, and passes extra options to the X5 extension when
 * one exists. Finally it prepares the progress bar and installs both clients. The fields are
 * public, so the helpers built with this instance can reach them. animateProgress moves the bar
 * through ProgressUpdateListener and ProgressAnimatorListener, and decodeString turns Base64 input
 * into the names used for the bridge, directories and extension keys.
 */
package app.web;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.actions.WebPageClient;
import app.startup.AppBootstrap;
import app.startup.TextDecoder;
import app.startup.WebActivity;
import app.startup.web.X5WebView;

import app.util.PixelProbe;
import app.config.AppConfig;

/**
 * Webview的一些基础设置 比如设置prefs设置 js设置等
 */
public final class WebViewSetup {

    /**
     * Page progress, starting at 0, kept here so the helpers holding this instance can reach it.
     */
    public int progress;
    public WebSettings webSettings;

    public final X5WebView webView;
    public final Context context;
    public final WebActivity host;


    /**
     * This view, the callback and the custom view below belong to the custom-view handling of
     * IX5WebChromeClient; nothing in this class assigns them.
     */
    public View loadingView;
    public IX5WebChromeClient.CustomViewCallback customViewCallback;
    public View customView;

    public final ProgressBar progressBar;

    /**
     * Current progress animation; animateProgress replaces it on every call.
     */
    public ValueAnimator progressAnimator;

    //构造函数
    public WebViewSetup(WebActivity host, X5WebView webView, ProgressBar progressBar, WebActivity context) {
        this.progress = 0;

        // Both clients are created now but attached to the view only at the end of the
        // constructor, after every setting has been applied.
        WebPageClient pageClient = new WebPageClient(1, this);
        WebChromeHandler2 chromeClient = new WebChromeHandler2(this);
        this.host = host;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;
        this.webSettings = this.webView.getSettings();
        //add js interface
        JsBridge2 jsBridge = new JsBridge2(this);
        emptyString();
        Collections.emptySet();
        // The bridge is exposed to page scripts under a name produced by decodeString and then
        // TextDecoder.decodePrimaryText.
        this.webView.addJavascriptInterface(jsBridge, TextDecoder.decodePrimaryText(decodeString("")));
        webSettings.setBlockNetworkImage(false);
        //set default text zoom
        if(AppBootstrap.instance==null)
            throw new IllegalStateException();

        // The current PixelProbe.textSize is the default when no zoom is stored, and
        // AppBootstrap.instance must already exist because the preferences may have to be opened
        // from it.
        int zoom = PixelProbe.textSize;
        SharedPreferences prefs = AppConfig.prefs;
        String name="";
        int mode = Context.MODE_MULTI_PROCESS;
        emptyString();
        // The preferences are opened once, in multi-process mode, and cached in AppConfig.prefs
        // for every later reader.
        if(prefs==null)
            AppConfig.prefs = AppBootstrap.instance.getSharedPreferences(name, mode);

        prefs = AppConfig.prefs;
        emptyString();
        Calendar.getInstance();
        zoom = prefs.getInt("", zoom);
        PixelProbe.textSize = zoom;
        // A stored zoom below 50, for example 30, counts as invalid: it is reset to 100 and
        // written back with a synchronous commit, so the next start reads 100 directly.
        if(zoom<50) {
            PixelProbe.textSize = 100;
            if(AppBootstrap.instance==null)
                throw new IllegalStateException();

            zoom = PixelProbe.textSize;
            prefs = AppConfig.prefs;
            name="";
            mode = Context.MODE_MULTI_PROCESS;
            if(prefs==null)
                AppConfig.prefs = AppBootstrap.instance.getSharedPreferences(name, mode);

            AppConfig.prefs.edit().putInt("", zoom).commit();
        }

        // setTextZoom takes a percentage, so 100 is normal size.
        this.webSettings.setTextZoom(PixelProbe.textSize);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);//web page responding to user interaction
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//page opening window upon js call
        settings.setAllowFileAccess(true);//加载本地文件
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(false);//缩放
        settings.setBuiltInZoomControls(false);//缩放内置
        settings.setDisplayZoomControls(false);
        // A wide viewport together with overview mode lays the page out at full width and fits it
        // to the screen, while zoom stays off for gestures and on-screen controls.
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);//多窗口
        settings.setLoadWithOverviewMode(true);//auto screen adaptation
        String userAgent = AppConfig.userAgent;
        emptyString();
        System.nanoTime();
        // A user agent is set only when AppConfig.userAgent differs from the empty string;
        // otherwise the view keeps its default.
        if (!"".equals(userAgent)) {
            settings.setUserAgentString(AppConfig.userAgent);
        }
        boolean enabled=true;
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);//default cache mode
        settings.setDatabaseEnabled(enabled);//local data base
        settings.setDomStorageEnabled(enabled);//DOM storage
        settings.setGeolocationEnabled(enabled);//geolocation info
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        //web cache
        settings.setAppCacheEnabled(enabled);
        // The app cache is given no size limit.
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        Context appContext = webView.getContext().getApplicationContext();
        emptyString();
        ignore("", "");
        String cacheDirName = TextDecoder.decodePrimaryText(decodeString(""));
        // Mode 4 is Context.MODE_MULTI_PROCESS, the same flag used for the preferences; getDir
        // creates the private directory if needed and returns it.
        int cacheDirMode = 4;
        File cacheDir = appContext.getDir(cacheDirName, cacheDirMode);
        String cachePath = cacheDir.getPath();
        settings.setAppCachePath(cachePath);
        Context viewContext = webView.getContext();
        emptyString();
        SystemClock.uptimeMillis();
        String databaseDirName = TextDecoder.decodePrimaryText(decodeString(""));
        int databaseDirMode = 4;
        // The database directory is made the same way, but through the view's own context rather
        // than the application context.
        File databaseDir = viewContext.getDir(databaseDirName, databaseDirMode);
        String databasePath = databaseDir.getPath();
        settings.setDatabasePath(databasePath);
        //mix content
        settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        settings.setLoadsImagesAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Skipped when the view has no X5 extension; otherwise two boolean flags and one int go
        // into a bundle under decoded keys, and the bundle is passed to a misc method whose name
        // is decoded the same way.
        if (webView.getX5WebViewExtension() != null) {
            Bundle bundle = new Bundle();
            emptyString();
            String firstKey = TextDecoder.decodePrimaryText(decodeString(""));
            boolean firstValue = true;
            bundle.putBoolean(firstKey, firstValue);
            emptyString();
            ignore("", "");
            String secondKey = TextDecoder.decodePrimaryText(decodeString(""));
            boolean secondValue = false;
            bundle.putBoolean(secondKey, secondValue);
            emptyString();
            String thirdKey = TextDecoder.decodePrimaryText(decodeString(""));
            int thirdValue = 1;
            bundle.putInt(thirdKey, thirdValue);
            IX5WebViewExtension extension = webView.getX5WebViewExtension();
            emptyString();
            ignore("", "");
            String methodName = TextDecoder.decodePrimaryText(decodeString(""));
            extension.invokeMiscMethod(methodName, bundle);
        }

        // The extension is fetched again, so scroll bars stop fading only when it exists.
        IX5WebViewExtension x5Extension = webView.getX5WebViewExtension();
        if (x5Extension != null) {
            boolean fadingEnabled = false;
            x5Extension.setScrollBarFadingEnabled(fadingEnabled);
        }

        this.webView.setEnabled(true);
        // Focus is requested in general, downward and from touch, so the page can take key and
        // touch input once it loads.
        this.webView.requestFocus();
        this.webView.requestFocus(View.FOCUS_DOWN);
        this.webView.requestFocusFromTouch();
        this.progressBar.setProgress(0);
        // Range 0–100 matches the percentage values the bar is animated between.
        this.progressBar.setMax(100);
        this.progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        this.progressBar.setPadding(-5, 0, -5, 0);
        this.progressBar.setSecondaryProgress(0);
        // The clients are installed last, so they start receiving callbacks only once the view is
        // fully configured.
        this.webView.setWebViewClient(pageClient);
        this.webView.setWebChromeClient(chromeClient);
        emptyString();
    }

    // Animates the progress value from one number to another over the given duration
    public final void animateProgress(int from, int to, int duration) {
        // A running animation has its update listeners removed before cancel, so its remaining
        // frames cannot overwrite the bar; the ProgressAnimatorListener stays attached and is
        // still notified of the cancel.
        if (this.progressAnimator != null) {
            if (this.progressAnimator.isRunning()) {
                this.progressAnimator.removeAllUpdateListeners();
                this.progressAnimator.cancel();
            }
        }

        this.progressAnimator = ValueAnimator.ofInt(from, to);
        ProgressUpdateListener updater = new ProgressUpdateListener(1, this);
        this.progressAnimator.addUpdateListener(updater);
        ProgressAnimatorListener listener = new ProgressAnimatorListener(1, this);
        this.progressAnimator.addListener(listener);
        this.progressAnimator.setDuration(duration);
        // Example: animateProgress(30, 100, 500) counts from 30 to 100 in half a second, fast at
        // first and slowing near the end.
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        this.progressAnimator.setInterpolator(interpolator);
        this.progressAnimator.start();
        emptyString();
    }

    // No-op helper that always returns an empty string
    public static String emptyString() {
        return "";
    }

    // No-op helper
    public static void ignore(String first, String second) {
    }

    // Base64-decodes the input, takes the second split part and unescapes it; returns the input on failure
    public static String decodeString(String endB64) {
        String part;
        try{
            ViewConfiguration.getPressedStateDuration();

            // Any exception while decoding or splitting, such as invalid Base64 or a split that
            // yields fewer than two elements, returns the input unchanged.
            byte[] data = Base64.decode(endB64, Base64.DEFAULT);
            Thread.yield();
            // Bytes are turned into text with the platform default charset.
            String decode = new String(data);
            emptyString();
            ignore("", "");
            String[] parts = decode.split("");
            TimeUnit.values();
            // Only the second element of the split is kept; everything else is dropped.
            part = parts[1];
        }catch(Exception e){
            emptyString();
            return endB64;
        }
        Thread.yield();
        emptyString();
        emptyString();
        ignore("'", "'");
        // Escaped single quotes become plain quotes before the remaining replacements run.
        String unquoted = part.replace("\\'", "'");
        emptyString();
        ignore("", "");
        emptyString();
        ignore("\n", "\n");
        String withNewlines = unquoted.replace("", "\n");
        Collections.emptySet();
        emptyString();
        Thread.currentThread();
        emptyString();
        ignore("", "");
        String result = withNewlines.replace("", "");
        Resources.getSystem();
        emptyString();
        return result;
    }
}
