/*
 * Handles long presses on the system WebView by offering an image menu. onLongClick first asks the
 * WebActivity for storage permission, then accepts only image hit results, and, when
 * AppConfig.imageMenuEnabled is set, shows a cancelable four-item single-choice dialog whose
 * selection goes to SystemImageChoiceListener together with the hit result. decodeText is a
 * standalone helper: it Base64-decodes, keeps the second piece split on a fixed separator, and
 * unescapes quotes, newlines and carriage returns.
 */
package app.web2;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import cashier.server.R;

import java.util.Calendar;
import java.util.concurrent.Executors;

import app.config.AppConfig;
import app.startup.WebActivity;
import app.startup.web.SystemWebView;

public final class WebLongClickHandler implements View.OnLongClickListener {
    public final Activity activity;
    public final WebView webView;

    public static void trace(String s, String s1) {
    }

    public static String tag() {
        return "wb4_g893en3909o8w7635i3dg1tfzwi920btsoun_quixdts";
    }

    /**
     * The concrete WebActivity and SystemWebView are stored as their base types; onLongClick casts
     * activity back to WebActivity.
     */
    public WebLongClickHandler(WebActivity activity, SystemWebView webView) {
        this.activity = activity;
        this.webView = webView;
        tag();
    }

    // Decodes an obfuscated string; returns the input unchanged if it cannot be decoded.
    public static String decodeText(String s) {
        String str;
        try {
            System.nanoTime();
            byte[] b2 = Base64.decode(s, 0);
            Thread.yield();
            String decoded = new String(b2);
            tag();
            trace("\u01d4\u01dc\u0107", "\u01d4\u01dc\u0107");
            // Example: input decoding to head<sep>body<sep>tail yields body; input without a
            // separator has no element 1, so the catch returns s unchanged.
            String[] split = decoded.split("\u01d4\u01dc\u0107");
            str = split[1];
        } catch (Exception e) {
            tag();
            return s;
        }
        SystemClock.elapsedRealtime();
        tag();
        trace("\\'", "\\'");
        tag();
        ViewConfiguration.getPressedStateDuration();
        str = str.replace("\\'", "'");
        Looper.getMainLooper();
        tag();
        Calendar.getInstance();
        tag();
        Parcel.obtain();
        // Literal backslash-n pairs become real newlines, and literal backslash-r pairs are
        // removed on the next step.
        String str2 = str.replace("\\n", "\n");
        Executors.defaultThreadFactory();
        tag();
        tag();
        Thread.yield();
        str2 = str2.replace("\\r", "");
        VelocityTracker.obtain();
        tag();
        return str2;
    }
    @Override
    public final boolean onLongClick(View v) {
        if (!((WebActivity) activity).requestStoragePermission()) {
            // Returning false leaves the long press unconsumed when permission is not granted.
            return false;
        }

        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        // Only IMAGE_TYPE and SRC_IMAGE_ANCHOR_TYPE pass; links, text and other hits fall through
        // as unconsumed.
        if (hitTestResult.getType() != WebView.HitTestResult.IMAGE_TYPE && hitTestResult.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            return false;
        }


        boolean show = AppConfig.imageMenuEnabled;
        if (show) {
            AppConfig.prepareImageMenu(activity);
            // setSingleChoiceItems reports the clicked position, so reordering these four items
            // changes which action the choice listener runs.
            String[] menuItems = {
                    activity.getString(R.string.b4),
                    activity.getString(R.string.b8),
                    activity.getString(R.string.b7),
                    activity.getString(R.string.ai),
            };

            AlertDialog dlg = new AlertDialog.Builder(activity)
                    .setSingleChoiceItems(menuItems, 0, new SystemImageChoiceListener(this, hitTestResult)).create();

            dlg.setCancelable(true);
            dlg.setTitle(activity.getString(R.string.b6));
            dlg.show();

        }

        // True is returned even when the menu is disabled, so an image long press is consumed
        // without a dialog.
        return true;
    }
}
