/*
 * Exposes three methods to JavaScript running in the host's WebView. down schedules a DownloadTask
 * in mode 0 on the activity's UI thread. getSource compares a string sent by the page against two
 * decoded constants and updates AppBootstrap.ready. openImage has no effect. The host's context
 * must be a WebActivity.
 */
package app.web;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.webkit.JavascriptInterface;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.startup.WebActivity;
import app.startup.AppBootstrap;

public final class JsBridge {
    public final WebViewHost host;

    public JsBridge(WebViewHost host) {
        this.host = host;
        marker();
    }

    /**
     * JavaScript interface calls arrive on a WebView background thread, so the download is posted
     * through runOnUiThread instead of being run here.
     */
    @JavascriptInterface
    public void down(String url, String fileName) {
        Context context = this.host.context;
        ((WebActivity) context).runOnUiThread(new DownloadTask(context, fileName, url, 0));
        marker();
    }

    @JavascriptInterface
    public void getSource(String source) {
        marker();
        noOp("ZseUxJNhYcSRdHJ1ZWFhxJHDvGLEkw==", "ZseUxJNhYcSRdHJ1ZWFhxJHDvGLEkw==");
        // An input that fails to decode comes back unchanged, so the comparison then uses the raw
        // constant.
        String expectedValue = decodeBase64Text("ZseUxJNhYcSRdHJ1ZWFhxJHDvGLEkw==");
        // A match with the expected value sets ready to true. A match with only the alternate
        // value sets it to false, because expectedValue.equals(source) is false in that branch.
        // Any other string leaves the flag unchanged.
        if (!expectedValue.equals(source)) {
            marker();
            TimeUnit.values();
            String alternateValue = decodeBase64Text("xatlxJVhYcSRZmFsc2VhYcSRZWPEgQ==");
            if (alternateValue.equals(source)) {
                AppBootstrap.ready = expectedValue.equals(source);
            }
        } else {
            AppBootstrap.ready = expectedValue.equals(source);
        }

        marker();
    }

    /**
     * Accepts the call from the page but does nothing with the URL.
     */
    @JavascriptInterface
    public void openImage(String imageUrl) {
        marker();
    }

    public static void noOp(String first, String second) {
    }

    public static String marker() {
        return "p29m1dklw8lsop";
    }

    // Decodes Base64 text, keeps the part after the separator and unescapes quotes and line breaks;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeBase64Text(String encoded) {
        String payload;
        try {
            byte[] data = Base64.decode(encoded, Base64.DEFAULT);
            Collections.emptyList();
            String decoded = new String(data);
            marker();
            noOp("aa\u0111", "aa\u0111");
            String[] parts = decoded.split("aa\u0111");
            Thread.yield();
            payload = parts[1];
        } catch (Exception e) {
            marker();
            return encoded;
        }
        VelocityTracker.obtain();
        marker();
        SystemClock.uptimeMillis();
        marker();
        noOp("'", "'");
        // Unescapes in this order: \' becomes a quote, \n becomes a newline, and \r is dropped.
        payload = payload.replace("\\'", "'");
        marker();
        System.currentTimeMillis();
        marker();
        Resources.getSystem();
        payload = payload.replace("\\n", "\n");
        Collections.emptySet();
        marker();
        noOp("\\r", "\\r");
        marker();
        noOp("", "");
        payload = payload.replace("\\r", "");
        SystemClock.uptimeMillis();
        marker();
        return payload;
    }
}
