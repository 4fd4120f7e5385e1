/*
 * Reacts to focus changes in two modes. Mode 0 passes them from a SearchView to its query focus
 * listener, and any other mode updates a WebActivity's title text. For the WebActivity, the active
 * container decides whether the X5 or the system web view supplies the URL and title. Gaining
 * focus clears the title, while losing focus restores a shortened page title and hides the soft
 * keyboard. The encoded service name passes through decodeText and then
 * TextDecoder.decodePrimaryText.
 */
package app.task;

import android.content.res.Resources;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import app.startup.TextDecoder;
import app.startup.WebActivity;
import app.startup.web.X5WebView;

public final class FocusChangeListener implements View.OnFocusChangeListener {
    /**
     * 0 selects the SearchView branch; any other value casts target to WebActivity.
     */
    public final int mode;

    public final KeyEvent.Callback target;

    /**
     * The mode and target must match: a non-zero mode with a target that is not a WebActivity
     * throws ClassCastException on the first focus change.
     */
    public FocusChangeListener(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;
        marker();
    }

    @Override
    public final void onFocusChange(View view, boolean b) {
        switch (mode) {
            case 0:
                SearchView searchView = (SearchView) target;
                // Focus changes are forwarded only when a listener is set.
                if (searchView.onQueryTextFocusChangeListener != null) {
                    searchView.onQueryTextFocusChangeListener.onFocusChange(searchView, b);
                }
                marker();
                return;
            default:
                WebActivity webActivity = (WebActivity) target;
                // With no active container, focus changes in both directions leave the title and
                // keyboard untouched.
                if (webActivity.activeContainer != null) {
                    if (b) {
                        // An X5WebView as the active container selects the X5 web view; anything
                        // else selects the system one. The title is cleared on focus only when
                        // that view has a URL.
                        if (!(webActivity.activeContainer instanceof X5WebView) ? webActivity.systemWebView.getUrl() != null : webActivity.x5WebView.getUrl() != null) {
                            marker();
                            Locale.getDefault();
                            webActivity.titleText.setText("");
                        }
                    }
                    else {
                        // The title comes from the same web view that the URL check above uses.
                        String title = !(webActivity.activeContainer instanceof X5WebView) ? webActivity.systemWebView.getTitle() : webActivity.x5WebView.getTitle();
                        // Titles longer than 14 characters are cut to 14 and given three dots, so
                        // a 20-character title becomes 17 characters. A null title is passed to
                        // setText as is.
                        if (title != null && title.length() > 14) {
                            String prefix = String.valueOf(title.subSequence(0, 14));
                            marker();
                            title = prefix + "...";
                        }
                        webActivity.titleText.setText(title);
                        marker();
                        trace("YsecxI3HlsecxI14NXp1bjRqRWk4ZWN4YXZFZzJsdWNIVjBYMjFsZEdodlpNZWN4YXZFZzhlYVpzU0zHlsecxI3Fq2PEjw==",
                                "YsecxI3HlsecxI14NXp1bjRqRWk4ZWN4YXZFZzJsdWNIVjBYMjFsZEdodlpNZWN4YXZFZzhlYVpzU0zHlsecxI3Fq2PEjw==");
                        ((InputMethodManager) webActivity.getSystemService(TextDecoder.decodePrimaryText(decodeText("YsecxI3HlsecxI14NXp1bjRqRWk4ZWN4YXZFZzJsdWNIVjBYMjFsZEdodlpNZWN4YXZFZzhlYVpzU0zHlsecxI3Fq2PEjw=="))))
                                .hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                marker();
                return;
        }
    }

    /**
     * Separator used by decodeText. split reads it as a regex, and none of its characters are
     * metacharacters, so it matches literally.
     */
    private static final String DELIMITER = "\u01d6\u01dc\u010d";

    // Does nothing.
    public static void trace(String text, String other) {}

    public static String marker() { return "pz0y857c5xnl_uwza73n0zm25"; }

    // Base64-decodes the text and returns the part after the delimiter, unescaped; returns the input if that fails.
    public static String decodeText(String text) {
        String payload;
        try {
            ViewConfiguration.getLongPressTimeout();
            // Bad Base64, or decoded text without the delimiter (which puts parts[1] out of
            // range), ends in the catch and returns the input as given.
            byte[] bytes = Base64.decode(text, Base64.DEFAULT);
            Parcel.obtain();
            String decoded = new String(bytes);
            marker();
            ViewConfiguration.getPressedStateDuration();
            String[] parts = decoded.split(DELIMITER);
            Looper.getMainLooper();
            // Only the text between the first and second delimiter is kept.
            payload = parts[1];
        }
        catch (Exception e) {
            marker();
            return text;
        }
        Resources.getSystem();
        marker();
        Collections.emptyList();
        marker();
        trace("'", "'");
        // The replacements run in order: escaped quotes first, then a literal backslash-n becomes
        // a line break, then a literal backslash-r is removed. So an escaped CR-LF pair ends up as
        // a single line break.
        String unquoted = payload.replace("\\'", "'");
        Calendar.getInstance();
        marker();
        trace("\\n", "\\n");
        marker();
        Resources.getSystem();
        String withNewlines = unquoted.replace("\\n", "\n");
        marker();
        trace("\\r", "\\r");
        marker();
        trace("", "");
        String result = withNewlines.replace("\\r", "");
        Collections.emptySet();
        marker();
        return result;
    }
}
