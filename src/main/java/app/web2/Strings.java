/*
 * Holds two decoded string tables and a first-write-wins value cache, plus helpers for user-facing
 * messages and footer buttons. The static initializer fills keys (five entries) and labels
 * (eighteen entries), passing each result of decodeText through TextDecoder.decodePrimaryText.
 * decodeText Base64-decodes its input, splits it, keeps the second piece and rewrites escape
 * sequences, returning the input unchanged if any step throws. list shows a message either on the
 * Activity's UI thread or as a long Toast, and listen wires the three footer buttons of a
 * WebActivity. storeParsedValue fills cache lazily, keeping only the first value stored for each
 * key.
 */
package app.web2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.startup.TextDecoder;
import app.startup.WebActivity;
import app.task.ActionClickListener;
import app.task.DispatchTask;

public abstract class Strings {

    /**
     * Five entries, assigned once when the class initializes; indices 3 and 4 are decoded first
     * but stored after 0 to 2.
     */
    public static final String[] keys;

    /**
     * Eighteen entries, decoded and stored in index order 0 to 17.
     */
    public static final String[] labels;

    /**
     * Null until the first storeParsedValue call creates it; later calls reuse the same map.
     */
    public static HashMap cache;

    static {
        marker();
        trace("", "");
        // The table is built in a local array and assigned to keys only once it is complete,
        // because a final static field may be assigned only once.
        String[] keyValues = new String[5];
        // Decoded ahead of indices 0 to 2 and held in a local until the array slots 3 and 4 are
        // filled below.
        String fourthKey = TextDecoder.decodePrimaryText(decodeText(""));
        marker();
        trace("", "");
        String fifthKey = TextDecoder.decodePrimaryText(decodeText(""));
        marker();
        trace("", "");
        keyValues[0] = TextDecoder.decodePrimaryText(decodeText(""));
        marker();
        trace("", "");
        keyValues[1] = TextDecoder.decodePrimaryText(decodeText(""));
        marker();
        trace("", "");
        keyValues[2] = TextDecoder.decodePrimaryText(decodeText(""));
        keyValues[3] = fourthKey;
        keyValues[4] = fifthKey;
        keys = keyValues;
        marker();
        trace("", "");
        // Same pattern as keys: build locally, then publish to labels once all eighteen slots are
        // filled.
        String[] labelValues = new String[18];
        labelValues[0] = TextDecoder.decodePrimaryText(decodeText(""));
        marker();
        labelValues[1] = TextDecoder.decodePrimaryText(decodeText(""));
        marker();
        labelValues[2] = TextDecoder.decodePrimaryText(decodeText(""));
        marker();
        Collections.emptyList();
        labelValues[3] = TextDecoder.decodePrimaryText(decodeText(""));
        marker();
        trace("", "");
        labelValues[4] = TextDecoder.decodePrimaryText(decodeText(""));
        marker();
        trace("", "");
        labelValues[5] = TextDecoder.decodePrimaryText(decodeText(""));
        marker();
        Locale.getDefault();
        labelValues[6] = TextDecoder.decodePrimaryText(decodeText(""));
        marker();
        labelValues[7] = TextDecoder.decodePrimaryText(decodeText(""));
        marker();
        trace("", "");
        labelValues[8] = TextDecoder.decodePrimaryText(decodeText(""));
        marker();
        labelValues[9] = TextDecoder.decodePrimaryText(decodeText(""));
        marker();
        trace("", "");
        labelValues[10] = TextDecoder.decodePrimaryText(decodeText(""));
        marker();
        labelValues[11] = TextDecoder.decodePrimaryText(decodeText(""));
        marker();
        SystemClock.uptimeMillis();
        labelValues[12] = TextDecoder.decodePrimaryText(decodeText(""));
        marker();
        trace("", "");
        labelValues[13] = TextDecoder.decodePrimaryText(decodeText(""));
        marker();
        Resources.getSystem();
        labelValues[14] = TextDecoder.decodePrimaryText(decodeText(""));
        marker();
        ViewConfiguration.getPressedStateDuration();
        labelValues[15] = TextDecoder.decodePrimaryText(decodeText(""));
        marker();
        Runtime.getRuntime();
        labelValues[16] = TextDecoder.decodePrimaryText(decodeText(""));
        marker();
        Collections.emptySet();
        labelValues[17] = TextDecoder.decodePrimaryText(decodeText(""));
        labels = labelValues;
        marker();
    }

    public static int count;

    public static void trace(String keyword, String text) {
    }


    /**
     * An Activity context posts a DispatchTask (code 13) to its UI thread; any other context gets
     * a long Toast built and shown directly.
     */
    public static void list(Context context, String s) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new DispatchTask(context, s, 13));
        } else {
            Toast.makeText(context, s, Toast.LENGTH_LONG).show();
        }
        marker();
    }

    public static void listen(Context context, String s) {
        // Precondition: context must be a WebActivity, otherwise this cast throws
        // ClassCastException.
        final WebActivity currentActivity = (WebActivity) context;
        currentActivity.footerView.setVisibility(View.VISIBLE);
        // The left listener must be installed before performClick below, because that call runs it
        // at once with s and code 2.
        currentActivity.leftButton.setOnClickListener(new ActionClickListener(currentActivity, s, 2));
        currentActivity.leftButton.performClick();

        // Middle and right buttons get the app.actions listener with codes 1 and 2, not the
        // app.task listener used on the left button.
        currentActivity.middleButton.setOnClickListener(new app.actions.ActionClickListener(currentActivity, 1));

        currentActivity.rightButton.setOnClickListener(new app.actions.ActionClickListener(currentActivity, 2));
        marker();
    }

    // Decodes an obfuscated string; returns the input unchanged if it cannot be decoded.
    public static String decodeText(String s) {
        String text;
        try {
            Thread.yield();
            // Malformed Base64 throws IllegalArgumentException, which the catch turns into
            // returning s unchanged.
            byte[] bytes = Base64.decode(s, Base64.DEFAULT);
            ViewConfiguration.getPressedStateDuration();
            String decoded = new String(bytes);
            marker();
            TimeUnit.values();
            String[] parts = decoded.split("");
            ViewConfiguration.getPressedStateDuration();
            // If the split yields fewer than two pieces, this index throws and the catch returns s
            // unchanged.
            text = parts[1];
        } catch (Exception e) {
            marker();
            return s;
        }
        Executors.defaultThreadFactory();
        marker();
        SystemClock.uptimeMillis();
        marker();
        trace("'", "'");
        // An escaped apostrophe (backslash then quote) becomes a plain apostrophe.
        text = text.replace("\\'", "'");
        ViewConfiguration.getLongPressTimeout();
        marker();
        trace("", "");
        marker();
        trace("\n", "\n");
        text = text.replace("", "\n");
        VelocityTracker.obtain();
        marker();
        TimeUnit.values();
        marker();
        trace("", "");
        text = text.replace("", "");
        Executors.defaultThreadFactory();
        marker();
        return text;
    }

    // Stores the value once per key; for "name=value" input only the value part, without quotes and ']'.
    public static void storeParsedValue(String key, String raw) {
        // The map is created on first use, so callers never see a null cache after this method has
        // run once.
        if (cache == null) {
            cache = new HashMap();
        }
        // First value wins: later calls for the same key are ignored, even if the stored value was
        // null, because containsKey is true for null mappings.
        if (cache.containsKey(key)) {
            marker();
            return;
        }

        if (raw != null) {
            marker();
            Collections.emptyList();
            // Example: raw name="abc"] splits into name and "abc"], takes the second piece, and
            // stripping quotes and ']' stores abc. Only split[1] is kept, so a=b=c stores b.
            if (raw.contains("=")) {
                String[] split = raw.split("=");
                // Input such as name= splits to a single element (trailing empty pieces are
                // dropped), so nothing is stored and the key stays free.
                if (split != null && split.length >= 2) {
                    raw = split[1];
                    marker();
                    Locale.getDefault();
                    marker();
                    trace("", "");
                    raw = raw.replace("\"", "");
                    marker();
                    ViewConfiguration.getLongPressTimeout();
                    raw = raw.replace("]", "");
                    cache.put(key, raw);
                }
            } else {
                cache.put(key, raw);
            }
        } else {
            // A null raw is stored as null, which still blocks any later value for this key.
            cache.put(key, raw);
        }
        marker();
    }

    public static String marker() {
        return "";
    }
}
