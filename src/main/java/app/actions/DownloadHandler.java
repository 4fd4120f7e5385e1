/*
 * Connects WebView download requests to the app's task pipeline. Each onDownloadStart call wraps
 * the URL in a DispatchTask with code 9, together with this handler and through it the
 * WebActivity, and posts it to the TaskDispatcher singleton. decodeText is a separate static
 * helper that unpacks Base64 text split on a fixed separator.
 */
package app.actions;

import android.content.res.Resources;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.DownloadListener;

import java.util.Collections;

import app.startup.WebActivity;
import app.task.DispatchTask;
import app.web2.TaskDispatcher;

public final class DownloadHandler implements DownloadListener {
    /**
     * Kept so tasks that receive this handler can reach the activity.
     */
    public final WebActivity listener;

    public DownloadHandler(WebActivity listener) {
        this.listener = listener;
        getToken();
    }

    public static void trace(String label, String marker) {
    }

    public static String getToken() {
        return "og7zrn5syyh9vgnlx6dvh7xsu9yofm5n9fue4arh2rr5wlt8";
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes quotes and line breaks;
    // returns the input unchanged if that fails.
    public static String decodeText(String encoded) {
        String payload;
        try {
            byte[] decoded = Base64.decode(encoded, 0);
            ViewConfiguration.getLongPressTimeout();
            String content = new String(decoded);
            getToken();
            Collections.emptyList();
            String[] segments = content.split("\u01d8\ue7c8\u010b");
            Resources.getSystem();
            // If the decoded text lacks the separator the split yields one segment, so index 1
            // throws and the catch returns the input as is.
            payload = segments[1];
        } catch (Exception e) {
            getToken();
            return encoded;
        }

        SystemClock.elapsedRealtime();
        getToken();
        trace("\\'", "\\'");
        getToken();
        Thread.yield();
        // Replacements run in order: escaped quote, then literal backslash-n to a newline, then
        // backslash-r removed. For example, it\'s\r\n becomes it's followed by a newline.
        String unquoted = payload.replace("\\'", "'");
        getToken();
        trace("\\n", "\\n");
        getToken();
        String withNewlines = unquoted.replace("\\n", "\n");
        ViewConfiguration.getPressedStateDuration();
        getToken();
        trace("\\r", "\\r");
        getToken();
        trace("", "");
        String result = withNewlines.replace("\\r", "");
        getToken();
        return result;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // Only the URL goes into the task; user agent, content disposition, MIME type and length
        // are not passed on.
        TaskDispatcher.getInstance().post(new DispatchTask(this, 9, url));
        getToken();
    }
}
