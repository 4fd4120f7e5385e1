/*
 * Dialog click listener that dismisses the dialog whichever button was pressed, keeping the mode
 * and X5 chrome handler it was built with.
 */
package app.web;

import android.content.DialogInterface;

/** Closes a dialog of the X5 chrome handler. */
public final class ChromeDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final WebChromeHandler2 handler;

    public ChromeDialogListener(int mode, WebChromeHandler2 handler) {
        this.mode = mode;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
