/*
 * Button and cancel handler for the saved-file dialog. Mode 1 tries to open the File in
 * task.target with a matching viewer, started from the Context in task.argument. Every path ends
 * by dismissing the dialog.
 */
package listeners;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

import app.task.DispatchTask;

/** The saved-file dialog of DispatchTask kind 12: 1 opens the file, 0 closes. */
public final class DialogClickHandler implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    public final DispatchTask task;
    public final int mode;

    public DialogClickHandler(DispatchTask task, int mode) {
        this.task = task;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mode == 1) {
            Uri uri = Uri.fromFile((File) task.target);
            // The extension comes from the file: URI string; for example, a saved report.pdf gives
            // "pdf", which MimeTypeMap turns into application/pdf.
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, type == null ? "*/*" : type);
            // NEW_TASK lets the start work even from a Context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If no app handles the type, the failure is swallowed and only the dismissal below
            // happens.
            try {
                ((Context) task.argument).startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // no app opens this kind of file
            }
        }
        dialog.dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
