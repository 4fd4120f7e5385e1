/*
 * Collects a title, a message, button texts and listeners, and show copies them into a new
 * ConfirmDialog and displays it.
 */
package app.actions;

import android.content.Context;
import android.content.DialogInterface;

/** Builds a ConfirmDialog: positive is its right button, negative its left. */
public final class DialogBuilder {
    public final Context context;
    public String title;
    public String message;
    public String positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public String negativeText;
    public DialogInterface.OnClickListener negativeListener;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * Each call builds and shows a fresh dialog; null listeners are allowed, because
     * ChoiceClickListener skips a null listener and only dismisses.
     */
    public ConfirmDialog show() {
        ConfirmDialog dialog = new ConfirmDialog(context);
        // The title goes into the dialog's message field and the message into its htmlMessage, so
        // the names do not line up one to one.
        dialog.message = title;
        dialog.htmlMessage = message;
        dialog.rightButtonText = positiveText;
        dialog.buttonListener = positiveListener;
        dialog.leftButtonText = negativeText;
        dialog.dismissListener = negativeListener;
        dialog.show();
        return dialog;
    }
}
