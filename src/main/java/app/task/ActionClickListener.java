/*
 * Handles clicks in four ways, chosen by an int mode fixed at construction: running a ClickAction,
 * passing a toolbar menu item to the window callback, starting a configured TransferTask from a
 * WebActivity, or copying an EditText's text to the clipboard and showing a toast. The mode also
 * fixes what the holder and target fields must hold, because onClick casts them without checks.
 * The strings used for the transfer path, the error message, the clipboard service name and the
 * toast are stored encoded. Each one passes through decodeText and then
 * TextDecoder.decodePrimaryText before use.
 */
package app.task;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import action.ClickAction;
import app.startup.TextDecoder;
import app.startup.WebActivity;
import menu.ToolbarMenuItem;
import app.actions.TransferProgressListener;
import transfer.TransferTask;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 runs a ClickAction, 1 handles a toolbar item, 2 starts a
     * transfer, and any other value copies to the clipboard.
     */
    public final int mode;
    public final Object holder;
    public final Object target;

    /**
     * The caller must pair the mode with matching objects. For example, mode 0 needs a ClickAction
     * holder, and mode 2 needs a String holder and a WebActivity target. Otherwise onClick throws
     * ClassCastException.
     */
    public ActionClickListener(KeyEvent.Callback target, Object holder, int mode) {
        this.mode = mode;
        this.target = target;
        this.holder = holder;
        marker();
    }

    /**
     * Fixes mode 1 and builds the menu item once, from the toolbar view's context and title, so
     * every click reports the same item object.
     */
    public ActionClickListener(ToolbarWrapper toolbar) {
        this.mode = 1;
        this.target = toolbar;
        this.holder = new ToolbarMenuItem(toolbar.toolbarView.getContext(), toolbar.title);
        marker();
    }

    /**
     * Fixes mode 3, which onClick handles in its default branch.
     */
    public ActionClickListener(Activity activity, EditText editText) {
        this.mode = 3;
        this.holder = activity;
        this.target = editText;
        marker();
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                ((ClickAction) holder).perform();
                marker();
                return;
            case 1:
                ToolbarWrapper toolbar = (ToolbarWrapper) target;
                Window.Callback windowCallback = toolbar.windowCallback;
                // The selection is reported only when a window callback is set and the menu has
                // been prepared; otherwise the click has no effect.
                if (windowCallback != null && toolbar.menuPrepared) {
                    windowCallback.onMenuItemSelected(0, (ToolbarMenuItem) holder);
                }
                marker();
                return;
            case 2:
                // A new task is built from the holder string on every click, and all of its
                // settings are applied before start() is called.
                TransferTask task = new TransferTask((String) holder);
                marker();
                trace("ZcWrxIPun4hjxIE3cCtJWmNTTng1ekZxOFNETDNOa1kyRnlaQzlRYVdOMGRYSmxjOGVjeGF2RWc4ZVl3N3pFanc9Pe6fiGPEgWXDucSD",
                        "ZcWrxIPun4hjxIE3cCtJWmNTTng1ekZxOFNETDNOa1kyRnlaQzlRYVdOMGRYSmxjOGVjeGF2RWc4ZVl3N3pFanc9Pe6fiGPEgWXDucSD");
                task.path = TextDecoder.decodePrimaryText(decodeText("ZcWrxIPun4hjxIE3cCtJWmNTTng1ekZxOFNETDNOa1kyRnlaQzlRYVdOMGRYSmxjOGVjeGF2RWc4ZVl3N3pFanc9Pe6fiGPEgWXDucSD"));
                task.overwrite = true;
                task.tag = null;
                // Two separate intervals are set: 300 for progress reports and 400 for the
                // controller's config.
                task.progressInterval = 300;
                task.controller.config.interval = 400;
                task.listener = new TransferProgressListener(this);
                // start() must not run on a task already marked as started; in that case this
                // branch throws instead, and the buttons stay unchanged.
                if (task.started) {
                    marker();
                    throw new IllegalStateException(TextDecoder.decodePrimaryText(decodeText("ZseUxIXun4hjxIFac1dyeEkvSG5NV3J4SU5KWmlCNWIzVWdjM1JoY25RZ2RHaGxJSFJoYzJzZ2JXRnVkV0ZzYkhrc0lHbDBJRzFsWVc1eklIUm9hWE1nZEdGemF5QmtiMlZ6Ymx3bmRDQmlaV3h2Ym1jZ2RHOGdZU0J4ZFdWMVpTd2djMjhnZVc5MUlHMTFjM1FnYm05MElHbHVkbTlyWlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNKbFlXUjVLQ2tnYjNJZ1NXNVJkV1YxWlZSaGMyc2paVzV4ZFdWMVpTZ3BJR0psWm05eVpTQjViM1VnYzNSaGNuUW9LU0IwYUdseklHMWxkR2h2WkM0Z1JtOXlJR1JsZEdGcGJEb2dTV1lnZEdocGN5QjBZWE5ySUdSdlpYTnVYQ2QwSUdKbGJHOXVaeUIwYnlCaElIRjFaWFZsTENCM2FHRjBJR2x6SUdwMWMzUWdZVzRnYVhOdmJHRjBaV1FnZEdGemF5d2dlVzkxSUdwMWMzUWdibVZsWkNCMGJ5QnBiblp2YTJVZ1FtRnpaVVJ2ZDI1c2IyRmtWR0Z6YXlOemRHRnlkQ2dwSUhSdklITjBZWEowSUhSb2FYTWdkR0Z6YXl3Z2RHaGhkRnduY3lCaGJHd3VJRWx1SUc5MGFHVnlJSGR2Y21SekxDQkpaaUIwYUdseklIUmhjMnNnWkc5bGMyNWNKM1FnWW1Wc2IyNW5JSFJ2SUdFZ2NYVmxkV1VzSUhsdmRTQnRkWE4wSUc1dmRDQnBiblp2YTJVZ1FtRnpaVVJ2ZDI1c2IyRmtWR0Z6YXlOeVpXRmtlU2dwSUcxbGRHaHZaQ0J2Y2lCSmJsRjFaWFZsVkdGemF5TmxibkYxWlhWbEtDa2diV1YwYUc5a0lHSmxabTl5WlNCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU56ZEdGeWRDZ3BMQ0JKWmlCNWIzVWdaRzhnZEdoaGRDQmhibVFnYVdZZ2RHaGxjbVVnYVhNZ2RHaGxJSE5oYldVZ2JHbHpkR1Z1WlhJZ2IySnFaV04wSUhSdklITjBZWEowSUdFZ2NYVmxkV1VnYVc0Z1lXNXZkR2hsY2lCMGFISmxZV1FzSUhSb2FYTWdkR0Z6YXlCdFlYa2dZbVVnWVhOelpXMWliR1ZrSUdKNUlIUm9aU0J4ZFdWMVpTd2dhVzRnZEdoaGRDQmpZWE5sTENCM2FHVnVJSGx2ZFNCcGJuWnZhMlVnUW1GelpVUnZkMjVzYjJGa1ZHRnpheU56ZEdGeWRDZ3BJRzFoYm5WaGJHeDVJSFJ2SUhOMFlYSjBJSFJvYVhNZ2RHRnpheUJ2Y2lCMGFHbHpJSFJoYzJzZ2FYTWdjM1JoY25SbFpDQmllU0IwYUdVZ2NYVmxkV1VzSUhSb1pYSmxJR2x6SUdGdUlHVjRZMlZ3ZEdsdmJpQmlkWEpwWldRZ2FXNGdkR2hsY21Vc0lHSmxZMkYxYzJVZ2RHaHBjeUIwWVhOcklHOWlhbVZqZENCcGN5QnpkR0Z5ZEdWa0lIUjNieUIwYVcxbGN5QjNhWFJvYjNWMElHUmxZMnhoY21VZ1FtRnpaVVJ2ZDI1c2IyRmtWR0Z6YXlOeVpYVnpaU2dwSURvZ01TNGdlVzkxSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM04wWVhKMEtDa2diV0Z1ZFdGc2JIazdJQ0F5TGlCMGFHVWdjWFZsZFdVZ2MzUmhjblFnZEdocGN5QjBZWE5ySUdGMWRHOXRZWFJwWTJGc2JIa3V4NXpGcThTRFljZWF4SkU97p+IY8SBYWPEhQ==")));
                }
                task.start();
                WebActivity webActivity = (WebActivity) target;
                // The button states swap only after start() returns: the left button is disabled
                // and the right one enabled.
                webActivity.leftButton.setEnabled(false);
                webActivity.rightButton.setEnabled(true);
                marker();
                return;
            default:
                Activity activity = (Activity) holder;
                marker();
                Runtime.getRuntime();
                // The service name is decoded at runtime, and the result is cast to
                // ClipboardManager, so the decoded name must name the clipboard service.
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(TextDecoder.decodePrimaryText(decodeText("ZseaxIfun4hjxIFaY1dyeEpISG5NV3J4SU5qYkdsd1ltOWhjbVRIbk1XcnhJUER1Y084eEpNPe6fiGPEgWFixIc=")));
                EditText editText = (EditText) target;
                // The field's current text serves as both the label and the content of a
                // plain-text clip, which replaces the primary clip.
                clipboard.setPrimaryClip(ClipData.newPlainText(editText.getText(), editText.getText()));
                marker();
                trace("x5jHmsSJ7p+IY8SBdzdySGxNU1R4NXpGcThTRDVweTY1Wm1vNTZDQjViZXk1N3VQNW91MzZMU2Q1WWl3NVltcTVZaUg1cDIveDV6RnE4U0R4YXZIbXNTVu6fiGPEge6fiMeYxIk=",
                        "x5jHmsSJ7p+IY8SBdzdySGxNU1R4NXpGcThTRDVweTY1Wm1vNTZDQjViZXk1N3VQNW91MzZMU2Q1WWl3NVltcTVZaUg1cDIveDV6RnE4U0R4YXZIbXNTVu6fiGPEge6fiMeYxIk=");
                // A short toast confirms the copy, with a message decoded the same way.
                Toast.makeText(activity, TextDecoder.decodePrimaryText(decodeText("x5jHmsSJ7p+IY8SBdzdySGxNU1R4NXpGcThTRDVweTY1Wm1vNTZDQjViZXk1N3VQNW91MzZMU2Q1WWl3NVltcTVZaUg1cDIveDV6RnE4U0R4YXZIbXNTVu6fiGPEge6fiMeYxIk=")), Toast.LENGTH_SHORT).show();
                marker();
                return;
        }
    }

    /**
     * Separator looked for by decodeText. split reads it as a regex, and none of its characters
     * are regex metacharacters, so it matches literally.
     */
    private static final String DELIMITER = "\ue7c8c\u0101";

    public static String marker() { return "gtrt1siap7jbm5532q0g"; }

    // Does nothing.
    public static void trace(String text, String other) {}

    // Base64-decodes the text and returns the part after the delimiter, unescaped; returns the input if that fails.
    public static String decodeText(String text) {
        String payload;
        try {
            System.currentTimeMillis();
            // Invalid Base64 throws IllegalArgumentException, which the catch turns into returning
            // the input unchanged.
            byte[] bytes = Base64.decode(text, Base64.DEFAULT);
            Thread.yield();
            // The bytes become a String in the platform default charset, which is UTF-8 on
            // Android.
            String decoded = new String(bytes);
            marker();
            trace(DELIMITER, DELIMITER);
            String[] parts = decoded.split(DELIMITER);
            Calendar.getInstance();
            // Only the segment between the first and second delimiter is kept. Text with no
            // delimiter splits into one element, so parts[1] throws and the catch returns the
            // input. If the text starts with the delimiter, parts[0] is empty and parts[1] holds
            // the payload.
            payload = parts[1];
        }
        catch (Exception e) {
            marker();
            return text;
        }
        VelocityTracker.obtain();
        marker();
        Parcel.obtain();
        marker();
        trace("'", "'");
        // The unescaping runs in a fixed order: backslash-quote becomes a quote, then a literal
        // backslash-n becomes a line break, then a literal backslash-r is removed. So a payload of
        // a, backslash-quote, b, backslash-r, backslash-n, c becomes a'b, a line break, and c.
        String unquoted = payload.replace("\\'", "'");
        SystemClock.uptimeMillis();
        marker();
        trace("\\n", "\\n");
        marker();
        Locale.getDefault();
        String withNewlines = unquoted.replace("\\n", "\n");
        Collections.emptyList();
        marker();
        Collections.emptySet();
        marker();
        trace("", "");
        String result = withNewlines.replace("\\r", "");
        Parcel.obtain();
        marker();
        return result;
    }
}
