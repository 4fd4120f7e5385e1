/*
 * Turns the upload dialog's choice into a camera or file-picker request for
 * WebActivity.REQUEST_UPLOAD and records in owner.photoUri where a photo will be written.
 * WebActivity.onActivityResult answers the page later. Cancelling answers at once with null, which
 * releases the page's callback.
 */
package app.startup;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

/** The upload options of WebActivity: 0 camera (into a new MediaStore image), 1 files; cancel answers the page with no file. */
public final class UploadOptionListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    public final WebActivity owner;

    public UploadOptionListener(WebActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent;
        if (which == 0) {
            // The empty ContentValues creates a new image entry, and the camera app is told to
            // write to its Uri.
            owner.photoUri = owner.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, owner.photoUri);
        } else {
            // Cleared so that a file choice never falls back to an earlier photo's Uri.
            owner.photoUri = null;
            intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        }
        owner.startActivityForResult(intent, WebActivity.REQUEST_UPLOAD);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.answerUpload(null);
    }
}
