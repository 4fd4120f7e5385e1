/*
 * Reflects one transfer in WebActivity's footer buttons and reaches the activity through the
 * starter listener's target. Progress updates the left button's text. Completion, failure and
 * pause all restore the buttons, and completion and failure also show a message through
 * Strings.list.
 */
package app.actions;

import android.widget.Button;

import java.io.File;

import app.startup.WebActivity;
import app.task.ActionClickListener;
import app.web2.Strings;
import cashier.server.R;
import transfer.TransferListener;
import transfer.TransferTask;

/** Shows a download bar transfer in WebActivity's footer; called on the UI thread. */
public final class TransferProgressListener extends TransferListener {
    public final ActionClickListener starter;

    public TransferProgressListener(ActionClickListener starter) {
        this.starter = starter;
    }

    private WebActivity activity() {
        // The starter's target must be the WebActivity, or this cast throws.
        return (WebActivity) starter.target;
    }

    @Override
    public void onProgress(TransferTask task, int percent) {
        // For example, 42 shows as "42%".
        activity().leftButton.setText(percent + "%");
    }

    @Override
    public void onComplete(TransferTask task, File file) {
        WebActivity activity = activity();
        restoreButtons(activity);
        Strings.list(activity, activity.getString(R.string.ar, file.getPath()));
    }

    @Override
    public void onFail(TransferTask task, Exception error) {
        WebActivity activity = activity();
        restoreButtons(activity);
        Strings.list(activity, activity.getString(R.string.download_failed, error.getMessage()));
    }

    @Override
    public void onPause(TransferTask task) {
        restoreButtons(activity());
    }

    /**
     * Leaves the left button enabled with the download label and the right one disabled, the same
     * state after every finish, failure or pause.
     */
    private static void restoreButtons(WebActivity activity) {
        Button left = activity.leftButton;
        left.setText(R.string.download);
        left.setEnabled(true);
        activity.rightButton.setEnabled(false);
    }
}
