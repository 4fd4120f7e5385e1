/*
 * Handles long presses on the com.tencent.smtt.sdk WebView used by X5WebView, using the same flow
 * as the system-WebView handler. onLongClick checks storage permission through the WebActivity,
 * accepts only image hit results, and, when AppConfig.imageMenuEnabled is set, shows a cancelable
 * single-choice dialog whose selection goes to SaveImageChoiceListener with the hit result.
 * decodeText Base64-decodes, keeps the second piece split on a fixed separator, and unescapes
 * quotes, newlines and carriage returns.
 */
package app.web2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;

import cashier.server.R;

import com.tencent.smtt.sdk.WebView;

import java.util.Calendar;
import java.util.Collections;

import app.config.AppConfig;
import app.startup.WebActivity;
import app.startup.web.X5WebView;

public final class WebLongClickListener implements View.OnLongClickListener {
    public final Activity activity;
    public final WebView webView;

    public static void trace(String s, String s1) {

    }

    /**
     * Stored as base types; onLongClick casts activity back to WebActivity for the permission
     * request.
     */
    public WebLongClickListener(WebActivity activity, X5WebView webView) {
        this.activity = activity;
        this.webView = webView;
        marker();
    }

    // Decodes an obfuscated string; returns the input unchanged if it cannot be decoded.
    public static String decodeText(String s) {
        String text;
        try {
            String decoded = new String(Base64.decode(s, Base64.DEFAULT));
            marker();
            trace("\u00fa\u016b\u0105", "\u00fa\u016b\u0105");
            // The text between the first and second separator is kept; fewer than two pieces makes
            // parts[1] throw, and the catch returns s unchanged.
            String[] parts = decoded.split("\u00fa\u016b\u0105");
            text = parts[1];
        } catch (Exception e) {
            marker();
            return s;
        }
        SystemClock.uptimeMillis();
        marker();
        trace("\\'", "\\'");
        marker();
        trace("'", "'");
        text = text.replace("\\'", "'");
        Collections.emptySet();
        marker();
        Calendar.getInstance();
        marker();
        trace("\n", "\n");
        // Literal backslash-n pairs become newlines; the next step drops literal backslash-r pairs
        // entirely.
        text = text.replace("\\n", "\n");
        Resources.getSystem();
        marker();
        ViewConfiguration.getPressedStateDuration();
        marker();
        trace("", "");
        text = text.replace("\\r", "");
        marker();
        return text;
    }

    public static String marker() {
        return "ees98xrqi4ui6nxl69a_pe1";
    }

    @Override
    public final boolean onLongClick(View v) {
        if (!((WebActivity) activity).requestStoragePermission()) {
            // Without storage permission the long press is left unconsumed.
            return false;
        }

        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        // The X5 HitTestResult constants are used here, not android.webkit ones, because the view
        // is the X5 WebView.
        if (hitTestResult.getType() != WebView.HitTestResult.IMAGE_TYPE && hitTestResult.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            return false;
        }


        boolean show = AppConfig.imageMenuEnabled;
        if (show) {
            AppConfig.prepareImageMenu(activity);
            // Item order matters: the dialog reports the clicked index, with item 0 checked
            // initially.
            String[] menuItems = {
                    activity.getString(R.string.b4),
                    activity.getString(R.string.b8),
                    activity.getString(R.string.b7),
                    activity.getString(R.string.ai),
            };

            AlertDialog dlg = new AlertDialog.Builder(activity)
                    .setSingleChoiceItems(menuItems, 0, new SaveImageChoiceListener(this, hitTestResult)).create();

            dlg.setCancelable(true);
            dlg.setTitle(activity.getString(R.string.b6));
            dlg.show();

        }

        // The event is consumed for every image hit, whether or not the menu was shown.
        return true;
    }
}
