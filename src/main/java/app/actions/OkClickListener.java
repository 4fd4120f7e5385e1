/*
 * Dismisses whichever dialog it is attached to, for any button index.
 */
package app.actions;

import android.content.DialogInterface;

/** Closes the error dialog. */
public final class OkClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
