/*
 * Sends file-upload requests from pages in the X5 WebView to WebFileChooserActivity. The newer
 * onShowFileChooser path and the older openFileChooser path each store the page's callback on the
 * activity, in uploadCallbackArray or uploadCallback, and then call openChooser. The activity thus
 * holds the callback while its chooser is open. decodeText is an unrelated static helper for
 * Base64 text that carries a separator.
 */
package app.actions;

import android.os.Looper;
import android.util.Base64;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.startup.WebFileChooserActivity;

public final class FileChooserClient extends WebChromeClient {
    /**
     * Shared by both chooser paths, which write their callback into this activity's fields.
     */
    public final WebFileChooserActivity host;

    public FileChooserClient(WebFileChooserActivity host) {
        this.host = host;
        getMarker();
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes quotes and line breaks;
    // returns the input unchanged if that fails.
    public static String decodeText(String encoded) {
        String payload;
        try {
            byte[] raw = Base64.decode(encoded, Base64.DEFAULT);
            payload = new String(raw);
            getMarker();
            trace("\u01d8\u01dc\u010b", "\u01d8\u01dc\u010b");
            // A decoded string without the separator gives a single segment, so segments[1] throws
            // and the original input is returned.
            String[] segments = payload.split("\u01d8\u01dc\u010b");
            Calendar.getInstance();
            payload = segments[1];
        } catch (Exception e) {
            getMarker();
            return encoded;
        }

        getMarker();
        getMarker();
        trace("'", "'");
        // Unescaping follows a fixed order: quotes, then backslash-n to newline, then backslash-r
        // dropped. For example, a\'b\r\n becomes a'b followed by a newline.
        String unquoted = payload.replace("\\'", "'");
        Looper.getMainLooper();
        getMarker();
        trace("\\n", "\\n");
        getMarker();
        trace("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        TimeUnit.values();
        getMarker();
        trace("\\r", "\\r");
        getMarker();
        trace("", "");
        String result = withNewlines.replace("\\r", "");
        Collections.emptyList();
        getMarker();
        return result;
    }

    public static String getMarker() {
        return "od__b0yc2rorwk1";
    }

    public static void trace(String label, String marker) {
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, FileChooserParams fileChooserParams) {
        WebFileChooserActivity activity = this.host;
        // The callback is stored before openChooser runs, so the activity already holds it when
        // the chooser opens.
        activity.uploadCallbackArray = valueCallback;
        WebFileChooserActivity.openChooser(activity);
        // Returning true tells the WebView the request is handled and the callback will be called
        // later; false would make the WebView treat the upload as not handled.
        return true;
    }

    @Override
    public final void openFileChooser(ValueCallback valueCallback, String acceptType, String capture) {
        WebFileChooserActivity activity = this.host;
        // Older entry point with a single-value callback, stored in a separate field from the
        // array-style one.
        activity.uploadCallback = valueCallback;
        WebFileChooserActivity.openChooser(activity);
        getMarker();
    }
}
