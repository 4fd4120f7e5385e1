/*
 * Same button logic as the X5 variant, but for the system WebView's JsResult: the kind alone
 * decides between confirm and cancel, whatever index was clicked.
 */
package app.web;

import android.content.DialogInterface;
import android.webkit.JsResult;

/** Answers a page's alert or confirm: kinds 1 and 3 confirm, 0 and 2 cancel. */
public final class JsResultHandler implements DialogInterface.OnClickListener {
    public final JsResult result;
    public final int kind;

    public JsResultHandler(JsResult result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 1 || kind == 3) {
            result.confirm();
        } else {
            result.cancel();
        }
    }
}
