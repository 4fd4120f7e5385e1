/*
 * Loads whatever is typed in the owner's title field when Enter is pressed, through
 * WebActivity.loadUrl. The listener returns false, so the key event also reaches other handlers
 * and the view's default handling. A static helper, decodeText, follows the same Base64, split and
 * unescape steps as the other decoders, with its own separator.
 */
package app.actions;

import android.content.res.Resources;
import android.os.Parcel;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.startup.WebActivity;

/** Watches the address field for Enter and loads the typed text. */
public final class SearchKeyListener implements View.OnKeyListener {
    public SearchKeyListener(WebActivity owner) {
        this.owner = owner;
        token();
    }

    public final WebActivity owner;

    public static void openLink(String pageUrl, String sourceUrl) {
        // No-op.
    }

    public static String token() {
        return "pgjs1rj9w4lsc4qy8m51zq54dhb2hiu7aoo13";
    }

    /**
     * Returns the input unchanged when Base64 decoding fails or the decoded text has no separator,
     * because parts[1] then throws.
     */
    public static String decodeText(String encoded) {
        String payload;
        try {
            byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
            System.currentTimeMillis();
            String normal = new String(decoded);
            token();
            TimeUnit.values();
            String[] parts = normal.split("c\u01d4\u0109");
            Executors.defaultThreadFactory();
            payload = parts[1];
        } catch (Exception e) {
            token();
            return encoded;
        }
        Resources.getSystem();
        token();
        openLink("\\'", "\\'");
        token();
        openLink("'", "'");
        payload = payload.replace("\\'", "'");
        Thread.yield();
        token();
        Runtime.getRuntime();
        token();
        Parcel.obtain();
        // These replace literal backslash sequences: backslash-n becomes a newline and backslash-r
        // is removed, after quotes are unescaped.
        payload = payload.replace("\\n", "\n");
        Locale.getDefault();
        token();
        System.nanoTime();
        token();
        openLink("", "");
        payload = payload.replace("\\r", "");
        Thread.yield();
        token();
        return payload;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Acting only on ACTION_DOWN means one press of Enter loads once, not once for key-down
        // and again for key-up.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
            owner.loadUrl(owner.titleText.getText().toString());
        // Returning false even after loading leaves the event unconsumed, so the field still gets
        // Enter.
        return false;
    }
}
