/*
 * Posts DispatchTask kind 12 for a saved file to the UI thread; the context must be an Activity,
 * or the cast throws ClassCastException.
 */
package app.util;

import android.app.Activity;
import android.content.Context;

import java.io.File;

import app.task.DispatchTask;

public final class Defaults {
    /** Shows the saved-file dialog on the UI thread. */
    public static void handleSavedFile(Context context, File file) {
        ((Activity) context).runOnUiThread(new DispatchTask(context, file, 12));
    }
}
