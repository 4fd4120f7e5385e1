/*
 * Forwards a ConfirmDialog button click to the dialog's listener for that side, passing
 * BUTTON_NEGATIVE for index 0 and BUTTON_POSITIVE for anything else, then dismisses the dialog.
 */
package app.actions;

import android.content.DialogInterface;
import android.view.View;

/** A button of ConfirmDialog: 0 runs its dismissListener (left), 1 its buttonListener (right); then it closes. */
public final class ChoiceClickListener implements View.OnClickListener {
    public final ConfirmDialog dialog;
    public final int which;

    public ChoiceClickListener(ConfirmDialog dialog, int which) {
        this.dialog = dialog;
        this.which = which;
    }

    @Override
    public void onClick(View view) {
        DialogInterface.OnClickListener listener = which == 0 ? dialog.dismissListener : dialog.buttonListener;
        if (listener != null) {
            listener.onClick(dialog, which == 0 ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE);
        }
        // Runs even when no listener is set, and only after the listener, which can still use the
        // open dialog.
        dialog.dismiss();
    }
}
