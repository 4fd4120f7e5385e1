/*
 * Hides the owning WebActivity's content frame and reloads its home URL on click, unless
 * AppConfig.keepOpen is set and the listener was built with desiredValue false. Both branches of
 * the action-type switch do the same thing, so actionId does not change what a click does. A
 * static helper, decodeLabel, turns Base64 text into a label by taking the segment after a
 * separator and unescaping quotes and newlines.
 */
package app.actions;

import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.startup.WebActivity;
import app.config.AppConfig;

/** Hides the content frame and loads the home page when clicked. */
public final class ClickToggleListener implements View.OnClickListener {
    /**
     * The owner must be non-null with a contentFrame, since onClick dereferences both; the tag()
     * result is discarded.
     */
    public ClickToggleListener(WebActivity owner, boolean desiredValue, int actionId) {
        myType = actionId;
        this.owner = owner;
        this.desiredValue = desiredValue;
        tag();
    }

    public final int myType;

    public final WebActivity owner;
    public final boolean desiredValue;

    /**
     * Ignores both arguments, so every call to it in this class has no effect on the result.
     */
    public static void openLink(String pageUrl, String sourceUrl) {
        // No-op.
    }

    public static String tag() {
        return "pg7subsi4vdipx_9l_tmn6blglt8d1z80jhj";
    }

    /**
     * Decodes the input as Base64, splits it on the separator and keeps the element at index 1,
     * the text between the first and second separator. Bad Base64 or decoded text with no
     * separator makes parts shorter than two, so the index throws and the original input is
     * returned unchanged.
     */
    public static String decodeLabel(String encoded) {
        String payload;
        try {
            TimeUnit.values();
            byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
            VelocityTracker.obtain();
            String normal = new String(decoded);
            tag();
            openLink("e\u00fc\u0109", "e\u00fc\u0109");
            String[] parts = normal.split("e\u00fc\u0109");
            Calendar.getInstance();
            payload = parts[1];
        } catch (Exception e) {
            tag();
            return encoded;
        }
        ViewConfiguration.getPressedStateDuration();
        tag();
        SystemClock.uptimeMillis();
        tag();
        openLink("'", "'");
        // Each replace matches a literal backslash sequence, not a control character:
        // backslash-quote becomes a quote, backslash-n becomes a newline, and backslash-r is
        // dropped.
        payload = payload.replace("\\'", "'");
        Thread.currentThread();
        tag();
        tag();
        openLink("\n", "\n");
        payload = payload.replace("\\n", "\n");
        Locale.getDefault();
        tag();
        openLink("\\r", "\\r");
        tag();
        openLink("", "");
        String apk = payload.replace("\\r", "");
        Collections.emptyList();
        tag();

        return apk;
    }

    @Override
    public void onClick(View v) {
        switch (myType) {
            case 0:
                // A click acts when keepOpen is false whatever desiredValue is; when keepOpen is
                // true, only a listener built with desiredValue true acts.
                if (AppConfig.keepOpen == false || desiredValue == true) {
                    owner.contentFrame.setVisibility(View.GONE);
                    owner.loadHomeUrl();
                }
                tag();
                break;
            default:
                if (AppConfig.keepOpen == false || desiredValue == true) {
                    owner.contentFrame.setVisibility(View.GONE);
                    owner.loadHomeUrl();
                }
                tag();
                break;
        }
    }
}
