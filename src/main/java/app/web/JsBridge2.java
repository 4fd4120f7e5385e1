/*
 * Exposes three methods to page JavaScript: a download request that is handed to the activity's UI
 * thread, a source check that can set the global AppBootstrap.ready flag, and an image hook with
 * no effect beyond a helper call. decodeString unwraps Base64 text cut out between two marker
 * strings and turns escaped quotes and newlines back into real ones; getSource relies on it for
 * the values it compares against.
 */
package app.web;

import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;

import java.io.File;
import java.util.Collections;

import app.startup.AppBootstrap;
import app.startup.WebActivity;

public final class JsBridge2 {

    public final WebViewSetup holder;

    public JsBridge2(WebViewSetup holder) {
        this.holder = holder;
        sentinel();
    }

    /**
     * JavaScript calls this on a WebView background thread, so the download is posted with
     * runOnUiThread. The holder's context must be a WebActivity, or the cast throws
     * ClassCastException.
     */
    @JavascriptInterface
    public void down(final String url, final String fileName) {
        Context context = holder.context;
        ((WebActivity) context).runOnUiThread(new DownloadTask(context, baseFileName(fileName, url), url, 1));
        sentinel();
    }

    /**
     * Keeps only the last path segment, so "a/b/report.pdf" becomes "report.pdf". If the last
     * segment is "." or "..", a name is guessed from the URL instead. A null fileName stays null.
     */
    private static String baseFileName(String fileName, String url) {
        if (fileName == null) {
            return null;
        }
        String name = new File(fileName).getName();
        if (name.equals(".") || name.equals("..")) {
            return URLUtil.guessFileName(url, null, null);
        }
        return name;
    }

    /**
     * On an exact match with the first decoded value, ready is set to true. Otherwise a second
     * value is decoded and compared.
     */
    @JavascriptInterface
    public void getSource(String source) {
        sentinel();
        ignorePair("ZcecxI/HnGPEj3RydWXHnGPEj8O8xavEkQ==", "ZcecxI/HnGPEj3RydWXHnGPEj8O8xavEkQ==");
        String primary = decodeString("ZcecxI/HnGPEj3RydWXHnGPEj8O8xavEkQ==");

        if (primary.equals(source)) {
            AppBootstrap.ready = primary.equals(source);
        } else {
            sentinel();
            ignorePair("w7razTHSqEXGk9QerQBuc9ldsT1cUbSQ", "w7razTHSqEXGk9QerQBuc9ldsT1cUbSQ");
            String secondary = decodeString("w7razTHSqEXGk9QerQBuc9ldsT1cUbSQ");
            if (secondary.equals(source)) {
                AppBootstrap.ready = primary.equals(source);
            }
        }
        sentinel();
    }

    @JavascriptInterface
    public void openImage(String imgUrl) {
        sentinel();
    }

    public static String sentinel() {
        return "t1fxpp65ku7yl1b9w6edsy4t4jpks4oox4igc";
    }

    // Decodes a Base64 payload wrapped between marker strings; returns the input unchanged on failure.
    public static String decodeString(String encoded) {
        String payload;
        try {
            System.nanoTime();
            byte[] bytes = Base64.decode(encoded, 0);
            // The String constructor uses the platform default charset here, which is UTF-8 on
            // Android.
            String decoded = new String(bytes);
            sentinel();
            SystemClock.uptimeMillis();
            // With decoded text "XmYmZ" and marker "m", parts is [X, Y, Z] and the payload is "Y".
            // If the marker is missing, parts has one element and parts[1] throws. Base64.decode
            // throws on malformed input. Both cases land in the catch, which returns the input
            // unchanged.
            String[] parts = decoded.split("\u01dcc\u010f");
            ViewConfiguration.getPressedStateDuration();
            payload = parts[1];
        } catch (Exception e) {
            sentinel();
            return encoded;
        }
        SystemClock.elapsedRealtime();
        sentinel();
        Collections.emptyList();
        sentinel();
        ignorePair("'", "'");
        // Three steps run in order: \' becomes a quote, a literal backslash-n becomes a real
        // newline, and a literal backslash-r is dropped. "it\'s\nok" becomes "it's", a newline,
        // then "ok".
        String unescapedQuotes = payload.replace("\\'", "'");
        sentinel();
        SystemClock.uptimeMillis();
        sentinel();
        ignorePair("\n", "\n");
        String withNewlines = unescapedQuotes.replace("\\n", "\n");
        SystemClock.uptimeMillis();
        sentinel();
        ignorePair("\\r", "\\r");
        sentinel();
        ignorePair("", "");
        String result = withNewlines.replace("\\r", "");
        Thread.yield();
        sentinel();
        return result;
    }

    public static void ignorePair(String a, String b) {
    }
}
