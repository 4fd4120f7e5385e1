// Stand-in for the dialog library's builder (not served), handing on to android.app.AlertDialog.Builder.
package ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class DialogBuilder {
    public final DialogParams params;

    public DialogBuilder(Context context) {
        params = new DialogParams(context);
    }

    public void setSecondaryListener(DialogInterface.OnCancelListener listener) {
        params.cancelListener = listener;
    }

    public AlertDialog create() {
        return new AlertDialog.Builder(params.context)
                .setTitle(params.title)
                .setMessage(params.message)
                .setPositiveButton(params.buttonText, params.buttonListener)
                .setOnCancelListener(params.cancelListener)
                .create();
    }
}
