/*
 * Gives pages in JsBridgeActivity's X5 WebView four methods they can call from JavaScript. Each
 * method first checks that the WebView has an X5 extension and does nothing if it has none. It
 * then shows a long toast and builds a Bundle with two boolean entries and one int entry. Finally
 * it passes the Bundle to invokeMiscMethod under a method name. Every toast text, key and method
 * name comes from decodeText followed by StringDecoder.decodePrimaryText. The JavascriptInterface
 * annotation is what exposes each method to page script.
 */
package app.actions;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import app.startup.JsBridgeActivity;
import app.startup.StringDecoder;

public final class X5ExtensionBridge {
    /**
     * The WebView is read through this reference on each call rather than cached here.
     */
    public final JsBridgeActivity activity;

    public X5ExtensionBridge(JsBridgeActivity activity) {
        this.activity = activity;
        getMarker();
    }

    // Base64-decodes the input, keeps the second part after splitting and replaces escapes;
    // returns the input unchanged if that fails.
    public static String decodeText(String encoded) {
        String payload;
        try {
            Locale.getDefault();
            byte[] decoded = Base64.decode(encoded, 0);
            String str = new String(decoded);
            getMarker();
            trace("", "");
            // The segment at index 1 becomes the payload; any exception here, including a split
            // too short to have that index, returns the input unchanged.
            String[] segments = str.split("");
            ViewConfiguration.getLongPressTimeout();
            payload = segments[1];
        } catch (Exception ex) {
            getMarker();
            return encoded;
        }

        getMarker();
        Resources.getSystem();
        getMarker();
        trace("'", "'");
        // The quote unescape runs first, and the two later replacements work on its result.
        String unquoted = payload.replace("\\'", "'");
        Parcel.obtain();
        getMarker();
        VelocityTracker.obtain();
        getMarker();
        trace("\n", "\n");
        String withNewlines = unquoted.replace("", "\n");
        Resources.getSystem();
        getMarker();
        trace("", "");
        getMarker();
        trace("", "");
        String result = withNewlines.replace("", "");
        Calendar.getInstance();
        getMarker();
        return result;
    }

    public static String getMarker() {
        return "";
    }

    public static void trace(String label, String marker) {
    }

    @JavascriptInterface
    public void onCustomButtonClicked() {
        JsBridgeActivity outer = activity;
        // If the WebView has no X5 extension, the whole action is skipped and no toast appears.
        if (outer.webView.getX5WebViewExtension() != null) {
            getMarker();
            trace("", "");
            String msg = StringDecoder.decodePrimaryText(decodeText(""));
            Toast.makeText(outer, msg, Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            getMarker();
            System.currentTimeMillis();
            String firstBooleanKey = StringDecoder.decodePrimaryText(decodeText(""));
            // This button sends true for the first boolean, false for the second and 2 for the
            // int.
            bundle.putBoolean(firstBooleanKey, true);
            getMarker();
            Runtime.getRuntime();
            String secondBooleanKey = StringDecoder.decodePrimaryText(decodeText(""));
            bundle.putBoolean(secondBooleanKey, false);
            getMarker();
            trace("", "");
            String intKey = StringDecoder.decodePrimaryText(decodeText(""));
            bundle.putInt(intKey, 2);
            // The extension is fetched again here rather than reused from the null check.
            IX5WebViewExtension ext = outer.webView.getX5WebViewExtension();
            getMarker();
            String methodName = StringDecoder.decodePrimaryText(decodeText(""));
            // The method name and the Bundle go to the extension together, and the return value is
            // not read.
            ext.invokeMiscMethod(methodName, bundle);
        }
        getMarker();
    }

    @JavascriptInterface
    public void onLiteWndButtonClicked() {
        JsBridgeActivity outer = activity;
        // Same null check as the other handlers: no extension means nothing runs.
        if (outer.webView.getX5WebViewExtension() != null) {
            getMarker();
            System.nanoTime();
            String msg = StringDecoder.decodePrimaryText(decodeText(""));
            Toast.makeText(outer, msg, Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            getMarker();
            trace("", "");
            String firstBooleanKey = StringDecoder.decodePrimaryText(decodeText(""));
            // This button sends false for the first boolean, true for the second and 2 for the
            // int.
            bundle.putBoolean(firstBooleanKey, false);
            getMarker();
            String secondBooleanKey = StringDecoder.decodePrimaryText(decodeText(""));
            bundle.putBoolean(secondBooleanKey, true);
            getMarker();
            String intKey = StringDecoder.decodePrimaryText(decodeText(""));
            bundle.putInt(intKey, 2);
            IX5WebViewExtension ext = outer.webView.getX5WebViewExtension();
            getMarker();
            Collections.emptySet();
            String methodName = StringDecoder.decodePrimaryText(decodeText(""));
            // Same call as the other handlers; only the Bundle values differ.
            ext.invokeMiscMethod(methodName, bundle);
        }
        getMarker();
    }

    @JavascriptInterface
    public void onPageVideoClicked() {
        JsBridgeActivity outer = activity;
        if (outer.webView.getX5WebViewExtension() != null) {
            getMarker();
            Collections.emptyList();
            String msg = StringDecoder.decodePrimaryText(decodeText(""));
            Toast.makeText(outer, msg, Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            getMarker();
            String firstBooleanKey = StringDecoder.decodePrimaryText(decodeText(""));
            // This button sends false for both booleans and 1 for the int, the only handler that
            // sends 1.
            bundle.putBoolean(firstBooleanKey, false);
            getMarker();
            trace("", "");
            String secondBooleanKey = StringDecoder.decodePrimaryText(decodeText(""));
            bundle.putBoolean(secondBooleanKey, false);
            getMarker();
            String intKey = StringDecoder.decodePrimaryText(decodeText(""));
            bundle.putInt(intKey, 1);
            IX5WebViewExtension ext = outer.webView.getX5WebViewExtension();
            getMarker();
            trace("", "");
            String methodName = StringDecoder.decodePrimaryText(decodeText(""));
            // The extension fetched just above receives the name and Bundle; nothing is returned
            // to page script.
            ext.invokeMiscMethod(methodName, bundle);
        }
        getMarker();
    }

    @JavascriptInterface
    public void onX5ButtonClicked() {
        JsBridgeActivity outer = activity;
        if (outer.webView.getX5WebViewExtension() != null) {
            getMarker();
            Thread.currentThread();
            String msg = StringDecoder.decodePrimaryText(decodeText(""));
            Toast.makeText(outer, msg, Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            getMarker();
            SystemClock.uptimeMillis();
            String firstBooleanKey = StringDecoder.decodePrimaryText(decodeText(""));
            // This button sends false for both booleans and 2 for the int.
            bundle.putBoolean(firstBooleanKey, false);
            getMarker();
            System.currentTimeMillis();
            String secondBooleanKey = StringDecoder.decodePrimaryText(decodeText(""));
            bundle.putBoolean(secondBooleanKey, false);
            getMarker();
            trace("", "");
            String intKey = StringDecoder.decodePrimaryText(decodeText(""));
            bundle.putInt(intKey, 2);
            IX5WebViewExtension ext = outer.webView.getX5WebViewExtension();
            getMarker();
            trace("", "");
            String methodName = StringDecoder.decodePrimaryText(decodeText(""));
            // The last step mirrors the other three handlers, and its result is ignored.
            ext.invokeMiscMethod(methodName, bundle);
        }
        getMarker();
    }
}
